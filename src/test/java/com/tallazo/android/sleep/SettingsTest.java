/*
 * Robolectric tests that open Settings from the home screen's button bar and tap its list rows by
 * position, checking the dialog or activity each row opens and what it writes to Preferences or to
 * StatsProvider. openSettings keeps the home activity in a field, so a test can look at the home
 * screen again after changing a setting. tap and row read the list by position, so the tests
 * depend on the rows keeping their order from 1 to 9. After each click the main looper is idled so
 * that posted work runs before the test reads a dialog or a stored value.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.count;
import static com.tallazo.android.sleep.TestSupport.startApp;
import static com.tallazo.android.sleep.TestSupport.startNext;
import static com.tallazo.android.sleep.TestSupport.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallazo.android.sleep.activity.AboutActivity;
import com.tallazo.android.sleep.activity.RemindersActivity;
import com.tallazo.android.sleep.activity.SettingsActivity;
import com.tallazo.android.sleep.provider.StatsProvider;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.stats.StatMusic;
import com.tallazo.android.sleep.utilility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Each row of Settings, opened through the button bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * JUnit builds a new instance for every test, so these fields always point at that test's
     * fresh Robolectric application and its preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(app);
    /**
     * Set by openSettings and null until it runs; the background test reads the home screen's
     * ImageView through it after the pick.
     */
    private Activity home;

    /**
     * Starts the launcher activity, clicks the bar's settings button and then starts the intent
     * that click fired. It fails unless that intent named SettingsActivity. It must run before tap
     * or row, since both read the list from the activity it returns.
     */
    private Activity openSettings() throws Exception {
        home = startApp();
        home.findViewById(R.id.button_bar_settings).performClick();
        Activity settings = startNext();
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    /** Taps the Settings row and gives the dialog it opens, if any. */
    private static AlertDialog tap(Activity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.settings_list_view);
        // No view is passed, and the position doubles as the id, so the Settings click handler has
        // to work from the position alone.
        list.performItemClick(null, position, position);
        idle();
        // Gives the last dialog shown; callers whose row starts an activity rather than a dialog
        // ignore what it returns.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View row(Activity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.settings_list_view);
        // Builds a fresh view from the adapter instead of reading a laid-out child, so calling it
        // again after a change shows the row's new text.
        return list.getAdapter().getView(position, null, list);
    }

    private static void idle() {
        // Under Robolectric's paused looper, runs everything queued on the main thread, such as
        // dialogs and listeners that clicks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the dialog's seek bar by touch, from its start to the given share of its width; lets go unless told not to. */
    private static SeekBar drag(AlertDialog dialog, float share, boolean release) {
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbar_dialog_seekbar);
        // Pixel x of the target: left padding plus the share of the track between the paddings.
        // For example, width 200, paddings 10 and share 0.5 give 10 + 0.5 × 180 = 100. A share of
        // 0 lands on the track's start.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down and move share the down time t, as one gesture, and y = 5 keeps the touch inside
        // the bar's height.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
        // Leaving the finger down lets the dimmer test see the live preview before anything is
        // stored.
        if (release) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5, 0));
        }
        return bar;
    }

    private float brightness(Activity activity) {
        // Reads the window's brightness override, which the dimmer's preview sets and its release
        // resets.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * Row 1's chooser must list exactly these ten backgrounds, each with a thumbnail. Picking
     * Night Sky stores its drawable id, and the still-running home activity must redraw with it.
     * The centre pixel only has to be close to the colour, with the three channel differences
     * summing to under 20.
     */
    @Test
    public void backgroundChooserListsEveryBackgroundAndThePickShowsAtHome() throws Exception {
        Activity settings = openSettings();
        AlertDialog dialog = tap(settings, 1);

        // Items are built with no parent, outside any list, so each is checked on its own.
        Adapter adapter = shadowOf(dialog).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, null);
            assertNotNull(((ImageView) item.findViewById(R.id.background_chooser_dialog_thumbnail)).getDrawable());
            names.add(((TextView) item.findViewById(R.id.background_chooser_dialog_title)).getText().toString().trim());
        }
        assertEquals(asList("Dandelion", "Distant Light", "Flower Petals", "Morning Leaf", "Night Sky", "Ocean Sunrise",
                "Rolling Hills", "Tranquil Water", "Wave", "Zen Stone"), names);

        // Looks up the item's index by its title, so the click follows the label.
        shadowOf(dialog).clickOnItem(names.indexOf("Night Sky"));
        idle();
        assertEquals(R.drawable.background_night_sky, preferences.getHomeScreenBackground());
        ImageView background = (ImageView) home.findViewById(R.id.imgBackground);
        Bitmap bitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The centre is sampled so that scaling or cropping at the edges cannot affect the colour.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // background_night_sky is #101A40.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0x10) + Math.abs(Color.green(pixel) - 0x1A)
                + Math.abs(Color.blue(pixel) - 0x40) < 20);
    }

    @Test
    public void manageRemindersOpensTheRemindersInEditMode() throws Exception {
        // Row 2 starts an activity instead of opening a dialog. Its intent is taken from the
        // application's queue of started activities without being launched.
        tap(openSettings(), 2);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RemindersActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(RemindersActivity.MODE_EDIT, intent.getIntExtra(RemindersActivity.MODE, -1));
    }

    @Test
    public void gentleWakeDurationIsStoredAsMinutesAndShownOnItsRow() throws Exception {
        Activity settings = openSettings();
        // Before any duration is chosen, the row's second line reads "Off".
        assertEquals("Off", ((TextView) row(settings, 3).findViewById(R.id.table_row_secondary_text_view)).getText().toString());

        AlertDialog dialog = tap(settings, 3);
        // In this dialog, item 3 is both labelled "3 minutes" and stored as 3.
        assertEquals("3 minutes", shadowOf(dialog).getItems()[3].toString());
        shadowOf(dialog).clickOnItem(3);

        assertEquals(3, preferences.getGentleWakeDuration());
        // Rebuilding the row shows the new text right after the pick, with no reload of the
        // screen.
        assertEquals("3 minutes", ((TextView) row(settings, 3).findViewById(R.id.table_row_secondary_text_view)).getText().toString());
    }

    /**
     * Rows 4 and 5 store the volume when the finger lifts. Dragging to the start stores 0, and to
     * the middle stores a mid value, checked as a range because padding and rounding move the
     * exact progress. Row 6 previews brightness while it is held and stores only on release.
     */
    @Test
    public void volumesAndDimmerStoreTheSeekBarsValuesAndTheDimmerPreviews() throws Exception {
        Activity settings = openSettings();

        drag(tap(settings, 4), 0, true);
        assertEquals(0, preferences.getSleepVolume());

        SeekBar wake = drag(tap(settings, 5), 0.5f, true);
        assertTrue(wake.getProgress() > 30 && wake.getProgress() < 70);
        assertEquals(wake.getProgress(), preferences.getWakeVolume());

        SeekBar dimmer = drag(tap(settings, 6), 0.5f, false);
        // While the finger is down, the window brightness is the progress as a fraction: progress
        // 50 gives 0.5.
        assertEquals(dimmer.getProgress() / 100f, brightness(settings), 0.001f);
        // Nothing has been stored yet, so the dimmer still holds its earlier value of 100.
        assertEquals(100, preferences.getBedtimeDimmer());
        // Ends the gesture that drag left open. Calling drag again would start a new touch
        // instead.
        dimmer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dimmer.getWidth() / 2f, 5, 0));
        assertEquals(dimmer.getProgress(), preferences.getBedtimeDimmer());
        // On release the override is cleared, so the window goes back to the system brightness.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(settings), 0f);
    }

    @Test
    public void alarmStreamCheckboxStoresTheStream() throws Exception {
        CheckBox checkbox = (CheckBox) row(openSettings(), 7).findViewById(R.id.table_row_checkbox);
        assertEquals(View.VISIBLE, checkbox.getVisibility());

        // Each click flips the stored stream, and both directions are checked so a one-way write
        // would fail.
        checkbox.performClick();
        assertEquals(AudioManager.STREAM_ALARM, preferences.getAlarmStream());
        checkbox.performClick();
        assertEquals(AudioManager.STREAM_MUSIC, preferences.getAlarmStream());
    }

    @Test
    public void clearStatsEmptiesBothTablesAfterTheConfirmDialog() throws Exception {
        // One row is seeded in each stats table so that emptying them can be observed.
        app.getContentResolver().insert(StatsProvider.EVENTS_CONTENT_URI,
                StatsProvider.createContentValues(new StatEvent(Calendar.getInstance(), StatEvent.Type.Sleep)));
        app.getContentResolver().insert(StatsProvider.MUSIC_CONTENT_URI,
                StatsProvider.createContentValues(new StatMusic(Calendar.getInstance(), StatEvent.Type.Sleep, "Band", "Album", null)));

        AlertDialog dialog = tap(openSettings(), 8);
        assertEquals(app.getString(R.string.settings_confirm_clear_stats), shadowOf(dialog).getMessage().toString());
        // The events row is still there while the dialog is open, so nothing is cleared until the
        // user confirms.
        assertEquals(1, count(StatsProvider.EVENTS_CONTENT_URI));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, count(StatsProvider.EVENTS_CONTENT_URI));
        assertEquals(0, count(StatsProvider.MUSIC_CONTENT_URI));
    }

    @Test
    public void aboutShowsTheAppAndItsRowsAndSendsFeedbackByEmail() throws Exception {
        tap(openSettings(), 9);
        Activity about = startNext();
        assertEquals(AboutActivity.class, about.getClass());
        ListView list = (ListView) about.findViewById(R.id.about_list_view);
        // The About list fills in after its rows are created, so the test waits until every item
        // has a child view.
        waitUntil(() -> list.getChildCount() == list.getCount());

        assertEquals("About", ((TextView) about.findViewById(R.id.activity_title_label)).getText().toString());
        assertNotNull(((ImageView) about.findViewById(R.id.about_icon_image_view)).getDrawable());
        assertEquals(app.getString(R.string.full_app_name), ((TextView) about.findViewById(R.id.about_app_name_text_view)).getText().toString());
        List<Object> rows = new ArrayList<Object>();
        // Header and footer views are skipped, so only the adapter's own row items are compared.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        assertEquals(asList("Send feedback", "Privacy policy", "Disclaimer"), rows);
        assertEquals(app.getString(R.string.about_copyright),
                ((TextView) about.findViewById(R.id.about_app_copyright_text_view)).getText().toString());

        // Position 1 is the first row after the single header, "Send feedback"; the id argument is
        // not used.
        list.performItemClick(null, 1, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and it is that inner intent
        // whose action and type are checked.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
    }

    @Test
    public void aboutsPrivacyPolicyAndDisclaimerRowsShowTheirText() throws Exception {
        tap(openSettings(), 9);
        ListView list = (ListView) startNext().findViewById(R.id.about_list_view);
        waitUntil(() -> list.getChildCount() == list.getCount());
        // Indexed by row − 2, because positions 2 and 3 are the privacy policy and the disclaimer
        // after the header and the feedback row.
        int[] texts = { R.string.about_privacy_policy_text, R.string.about_disclaimer_text };
        for (int row = 2; row <= 3; row++) {
            list.performItemClick(null, row, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Each dialog's title must be the row's own list item, and its message the matching
            // string resource.
            assertEquals(list.getItemAtPosition(row), shadowOf(dialog).getTitle().toString());
            assertEquals(app.getString(texts[row - 2]), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
    }
}
