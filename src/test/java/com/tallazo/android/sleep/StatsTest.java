/*
 * Robolectric tests for the stats summary and the sleep log. Each test inserts events and music
 * plays straight into StatsProvider before opening the screens. The helper at builds times
 * relative to today, and night builds a whole night of bedtime, snoozes and wake-up. Values are
 * read by building adapter views at fixed positions, and because both screens load on background
 * threads, every check waits with waitUntil. The log's dialogs go through Android's own
 * managed-dialog code, reached through the shadow below. Edits are checked twice: in the provider,
 * through stored, and in the log's rows, through logRows.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.contextItem;
import static com.tallazo.android.sleep.TestSupport.startApp;
import static com.tallazo.android.sleep.TestSupport.startNext;
import static com.tallazo.android.sleep.TestSupport.waitUntil;
import static com.tallazo.android.sleep.stats.StatEvent.Type.Sleep;
import static com.tallazo.android.sleep.stats.StatEvent.Type.Snooze;
import static com.tallazo.android.sleep.stats.StatEvent.Type.Wake;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tallazo.android.sleep.activity.StatsActivity;
import com.tallazo.android.sleep.activity.StatsLogActivity;
import com.tallazo.android.sleep.provider.StatsProvider;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.stats.StatMusic;
import com.tallazo.android.sleep.stats.StatProviderHelper;
import com.tallazo.android.sleep.widget.StatsLogListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The stats summary and the sleep log, opened through the button bar, over events recorded through StatsProvider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatsTest.ShadowManagedDialogs.class, instrumentedPackages = "com.tallazo.android.sleep.no_classes")
public class StatsTest {

    /**
     * Robolectric's showDialog(int, Bundle) calls onCreateDialog(int) and drops the arguments, where Android calls
     * onCreateDialog(int, Bundle), the one the log overrides: Android's own showDialog and removeDialog run here.
     * An Activity made in a sandbox that earlier tests used keeps their shadow, so an instrumented package that holds
     * no classes gives these tests a sandbox of their own.
     */
    @Implements(Activity.class)
    public static class ShadowManagedDialogs extends ShadowActivity {
        /**
         * Robolectric injects the activity this shadow belongs to, so the calls below can be made
         * on it.
         */
        @RealObject private Activity activity;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // A @Direct reflector call runs the framework's own Activity.showDialog and skips this
            // shadow, so the call does not come back here.
            return reflector(ManagedDialogs.class, activity).showDialog(id, args);
        }

        @Implementation
        protected void removeDialog(int id) {
            // Removal goes to the framework as well, so the dialogs it caches for showDialog are
            // dropped. Otherwise a dialog built for one row could be shown again for the next.
            reflector(ManagedDialogs.class, activity).removeDialog(id);
        }
    }

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Today moved by the given days, at the given time. */
    private static Calendar at(int days, int hour, int minute) {
        // For example, at(-1, 22, 0) is yesterday at 22:00:00.000. Zeroing seconds and
        // milliseconds makes the comparisons in stamp exact.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private void event(Calendar calendar, StatEvent.Type type) {
        // Inserts through the ContentResolver, so observers registered by open screens are told
        // about the change, as they are for the app's own events.
        app.getContentResolver().insert(StatsProvider.EVENTS_CONTENT_URI, StatsProvider.createContentValues(new StatEvent(calendar, type)));
    }

    /** Bedtime on the given day, snoozes from 5:31 and the wake-up at wakeHour the next morning. */
    private void night(int days, int bedHour, int bedMinute, int wakeHour, int snoozes) {
        // For example, night(-2, 23, 0, 7, 1) gives bedtime at 23:00 two days ago, a snooze at
        // 5:31 yesterday and the wake-up at 7:00 yesterday: 8 hours. The snoozes begin at 5:31, so
        // wakeHour must be 6 or later to keep them before the wake-up.
        event(at(days, bedHour, bedMinute), Sleep);
        for (int i = 1; i <= snoozes; i++) {
            event(at(days + 1, 5, 30 + i), Snooze);
        }
        event(at(days + 1, wakeHour, 0), Wake);
    }

    private void music(int days, StatEvent.Type type, String artist, String album) {
        // Every play is stamped at 6:00 on its day; only the artist, album and event type vary.
        app.getContentResolver().insert(StatsProvider.MUSIC_CONTENT_URI,
                StatsProvider.createContentValues(new StatMusic(at(days, 6, 0), type, artist, album, null)));
    }

    private Activity openStats() throws Exception {
        startApp().findViewById(R.id.button_bar_stats).performClick();
        Activity stats = startNext();
        assertEquals(StatsActivity.class, stats.getClass());
        return stats;
    }

    private StatsLogActivity openLog() throws Exception {
        shadowOf(openStats()).clickMenuItem(R.id.menu_stats_log);
        StatsLogActivity log = (StatsLogActivity) startNext();
        // The log loads in the background, so it is ready once its adapter holds at least the
        // summary header.
        waitUntil(() -> adapter(log).getCount() > 0);
        return log;
    }

    private static ListView list(Activity log) {
        return (ListView) log.findViewById(R.id.stats_log_list_view);
    }

    private static StatsLogListAdapter adapter(Activity log) {
        return (StatsLogListAdapter) list(log).getAdapter();
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // Gives null for a hidden view, so a value that is absent can be told apart from one that
        // is empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** A summary row's value, or for the music rows its second line. */
    private static String value(ListView list, int position) {
        // Rows 0 to 3 are numeric summaries with a value view. Rows 4 and 5 are music rows, where
        // the checked name is on the second line.
        int id = position < 4 ? R.id.table_row_value_text_view : R.id.table_row_secondary_text_view;
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** The row's value in each of its periods, tapping from one to the next. */
    private static List<String> periods(ListView list, int position, int states) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < states; i++) {
            // The value is read before each tap, so the list begins with the period the row first
            // shows.
            values.add(value(list, position));
            list.performItemClick(null, position, position);
        }
        return values;
    }

    private static String time(Calendar calendar) {
        // Uses the device's time format, the same one the summary uses, so expected times match
        // whatever the 12- or 24-hour setting is.
        return android.text.format.DateFormat.getTimeFormat(RuntimeEnvironment.getApplication()).format(calendar.getTime());
    }

    /** Whether the log item shows when the options menu opens. */
    private static boolean logMenuVisible(Activity stats) {
        Menu menu = new RoboMenu(stats);
        // Create and then prepare, the order Android uses when the menu opens, so visibility
        // decided in either step is seen.
        stats.onCreateOptionsMenu(menu);
        stats.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menu_stats_log).isVisible();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The pickers of the date/time dialog set to the calendar's time, then OK. */
    private static void pick(AlertDialog dialog, Calendar calendar) {
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        ok(dialog);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click work, such as provider writes, before the caller checks
        // the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String stamp(StatEvent.Type type, Calendar calendar) {
        // Milliseconds divided by 1000, so it matches the timestamps that stored() prints, which
        // these comparisons take to be whole seconds.
        return type + " " + calendar.getTimeInMillis() / 1000;
    }

    /** The stored events in time order, each as its type and timestamp. */
    private List<String> stored() {
        List<String> events = new ArrayList<String>();
        for (StatEvent event : StatProviderHelper.fetchAllStatEvents(app)) {
            events.add(event.getEventType() + " " + event.getTimestamp());
        }
        return events;
    }

    /** The log's rows after the summary header: a night's header as "# " and its hours, an event as its label. */
    private static List<String> logRows(Activity log) {
        ListView list = list(log);
        List<String> rows = new ArrayList<String>();
        // Starts at 1 to skip the summary header. Night headers are String items; all other rows
        // are events or placeholders labelled in their primary text.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(list.getAdapter().getItem(i) instanceof String ? "# " + text(row, R.id.table_row_value_text_view)
                    : text(row, R.id.table_row_primary_text_view));
        }
        return rows;
    }

    @Test
    public void summaryShowsEachRowsPeriods() throws Exception {
        night(-1, 22, 0, 6, 1);
        night(-2, 23, 0, 7, 1);
        // Three full nights: 8 h ending today, 8 h ending yesterday and 8.5 h ending ten days ago,
        // with 1, 1 and 2 snoozes.
        night(-11, 21, 30, 6, 2);
        music(-3, Sleep, "Rain Band", "Storms");
        music(-2, Sleep, "Rain Band", "Storms");
        music(-1, Sleep, "Late Artist", "Recent");
        music(-1, Wake, "Birds", "Morning");

        Activity stats = openStats();
        ListView list = (ListView) stats.findViewById(R.id.stats_list_view);
        // The music rows fill in later than the counts, so the test waits until there are six rows
        // and the last one shows its album.
        waitUntil(() -> list.getAdapter().getCount() == 6 && "Morning".equals(value(list, 5)));

        // Snoozes: 1 today, 2 counting yesterday's, 4 over all three nights. In the next row, 16
        // is the two recent nights of 8 h, and 8.17 is (8 + 8 + 8.5) / 3 = 8.1667, rounded to two
        // places.
        assertEquals(asList("1", "2", "4"), periods(list, 0, 3));
        // Today's snooze and wake-up belong to a night that began yesterday; the averages are per night.
        assertEquals(asList("0", "16", "8.17", "8.17"), periods(list, 1, 4));
        // Bedtimes: latest 22:00; 22:30 is the mean of 22:00 and 23:00; 22:10 is (22:00 + 23:00 +
        // 21:30) / 3. Wake-ups follow the same way: 6:00, then 6:30, then (6 + 7 + 6) / 3 = 6:20.
        assertEquals(asList(time(at(0, 22, 0)), time(at(0, 22, 30)), time(at(0, 22, 10)), time(at(0, 22, 10))),
                periods(list, 2, 4));
        assertEquals(asList(time(at(0, 6, 0)), time(at(0, 6, 30)), time(at(0, 6, 20)), time(at(0, 6, 20))),
                periods(list, 3, 4));
        // The most played, not the latest.
        assertEquals(asList("Storms", "Rain Band"), periods(list, 4, 2));
        assertEquals(asList("Morning", "Birds"), periods(list, 5, 2));
    }

    @Test
    public void withNoEventsTheEmptyViewShowsUntilANightBegins() throws Exception {
        Activity stats = openStats();
        ListView list = (ListView) stats.findViewById(R.id.stats_list_view);

        assertEquals(View.VISIBLE, stats.findViewById(R.id.stats_empty).getVisibility());
        assertFalse(logMenuVisible(stats));
        // A closed stats screen no longer follows the events.
        int following = shadowOf(app.getContentResolver()).getContentObservers(StatsProvider.STATS_CONTENT_URI).size();
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(openStats());
        assertEquals(following, shadowOf(app.getContentResolver()).getContentObservers(StatsProvider.STATS_CONTENT_URI).size());

        // A bedtime with no wake-up yet: no complete night, so no hours on average either.
        event(at(0, 0, 1), Sleep);
        // The open screen learns of the insert through its observer, so the test waits until row 1
        // shows a value.
        waitUntil(() -> list.getAdapter().getCount() == 6 && value(list, 1) != null);
        assertEquals(View.GONE, stats.findViewById(R.id.stats_empty).getVisibility());
        assertTrue(logMenuVisible(stats));
        assertEquals(asList("0", "0", "0", "0"), periods(list, 1, 4));
    }

    @Test
    public void logShowsEachNightWithItsHoursAndPlaceholders() throws Exception {
        // A lone wake-up six days ago, a lone bedtime four days ago, and a full 22:00-to-6:00
        // night two days ago with two snoozes.
        event(at(-6, 7, 0), Wake);
        event(at(-4, 23, 0), Sleep);
        night(-2, 22, 0, 6, 2);

        StatsLogActivity log = openLog();

        assertEquals("Sleep log", ((TextView) log.findViewById(R.id.activity_title_label)).getText().toString());
        View header = adapter(log).getView(0, null, list(log));
        // Only one night is complete, so its 8 hours are both the total and the average.
        assertEquals("8", text(header, R.id.total_text_view));
        assertEquals("8", text(header, R.id.average_text_view));
        assertEquals(asList("# 8 hours of sleep", "Wake-up", "Snooze", "Snooze", "Bedtime",
                "# ", "No wake-up", "Bedtime", "# ", "Wake-up", "No bedtime"), logRows(log));
        // Position 7 is the "No wake-up" placeholder, which stands for no stored event, so its id
        // is −1.
        assertEquals(-1, adapter(log).getItemId(7));
    }

    @Test
    public void addingBedtimeAndWakeUpStoresThemAtThePickedTimes() throws Exception {
        event(at(-1, 7, 0), Wake);
        StatsLogActivity log = openLog();

        // The night's "No bedtime" row asks for a new bedtime.
        list(log).performItemClick(null, 3, adapter(log).getItemId(3));
        AlertDialog bedtime = latestDialog();
        assertEquals("New bedtime", shadowOf(bedtime).getTitle().toString());
        pick(bedtime, at(-2, 23, 15));

        shadowOf(log).clickMenuItem(R.id.menu_add_wakeup_event);
        AlertDialog wakeUp = latestDialog();
        assertEquals("New wake-up", shadowOf(wakeUp).getTitle().toString());
        pick(wakeUp, at(0, 6, 30));

        assertEquals(asList(stamp(Sleep, at(-2, 23, 15)), stamp(Wake, at(-1, 7, 0)),
                stamp(Wake, at(0, 6, 30))), stored());
        // 23:15 to 7:00 is 7.75 hours. Today's new wake-up has no bedtime, so it forms its own
        // night at the top.
        waitUntil(() -> logRows(log).equals(asList("# ", "Wake-up", "No bedtime", "# 7.75 hours of sleep", "Wake-up", "Bedtime")));
    }

    /** Leaves the dialog with the back key. */
    private static void back(AlertDialog dialog) {
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editingAnEventChangesItsRowButNotASnooze() throws Exception {
        // Rows after the summary: 1 the night header, 2 the wake-up, 3 the snooze, 4 the bedtime.
        night(-2, 22, 0, 6, 1);
        StatsLogActivity log = openLog();
        // A dialog left with Back is not the one that opens for the next row.
        list(log).performItemClick(null, 2, adapter(log).getItemId(2));
        back(latestDialog());
        list(log).performItemClick(null, 4, adapter(log).getItemId(4));
        AlertDialog dialog = latestDialog();
        assertEquals("Edit event", shadowOf(dialog).getTitle().toString());
        // Hour 22 shows the dialog was built for the bedtime, not for the wake-up at 6 that was
        // opened and left a moment before.
        assertEquals(22, (int) ((TimePicker) dialog.findViewById(R.id.time_picker)).getCurrentHour());
        pick(dialog, at(-2, 23, 30));

        assertEquals(stamp(Sleep, at(-2, 23, 30)), stored().get(0));
        // Moving the bedtime to 23:30 leaves 6.5 hours until 6:00.
        waitUntil(() -> logRows(log).get(0).equals("# 6.5 hours of sleep"));

        View snooze = adapter(log).getView(3, null, list(log));
        log.onContextItemSelected(contextItem(R.id.menu_edit_event, snooze, 3, adapter(log).getItemId(3)));
        assertEquals("Snoozes cannot be edited.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAnEventAsksFirst() throws Exception {
        // With no snoozes, position 2 is the wake-up and position 3 the bedtime.
        night(-2, 22, 0, 6, 0);
        StatsLogActivity log = openLog();
        // The id is taken before anything changes, so the later delete targets the wake-up no
        // matter how the list reloads.
        long wakeId = adapter(log).getItemId(2);
        log.onContextItemSelected(contextItem(R.id.menu_delete_event, null, 3, adapter(log).getItemId(3)));
        // Leaving the bedtime's confirm dialog with Back must delete nothing; the check of
        // stored() below would catch it.
        back(latestDialog());

        log.onContextItemSelected(contextItem(R.id.menu_delete_event, null, 2, wakeId));
        AlertDialog dialog = latestDialog();
        assertEquals("Delete event", shadowOf(dialog).getTitle().toString());
        ok(dialog);

        assertEquals(asList(stamp(Sleep, at(-2, 22, 0))), stored());
        // Only the bedtime remains, so its night shows the "No wake-up" placeholder and a header
        // with no hours.
        waitUntil(() -> logRows(log).equals(asList("# ", "No wake-up", "Bedtime")));
    }

    @Test
    public void goingToAMonthScrollsToItsNights() throws Exception {
        // Two wake-ups two months apart, so each falls in its own month.
        Calendar older = at(-1, 7, 0);
        older.add(Calendar.MONTH, -2);
        event(older, Wake);
        Calendar recent = at(-1, 7, 0);
        event(recent, Wake);
        StatsLogActivity log = openLog();

        shadowOf(log).clickMenuItem(R.id.menu_go_to_month_year);
        AlertDialog dialog = latestDialog();
        // Uses the default locale, as the dialog's month names are expected to.
        DateFormat monthYear = new SimpleDateFormat("MMMM yyyy");
        // Months are listed newest first, so item 1 is the older month.
        assertArrayEquals(new String[] {monthYear.format(recent.getTime()), monthYear.format(older.getTime())},
                shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);

        int position = shadowOf(list(log)).getSmoothScrolledPosition();
        // The shadow records the position the list was smooth-scrolled to, and the night there
        // must end in the older month.
        assertEquals(older.get(Calendar.MONTH), adapter(log).getSleepCycle(position).getWakeEvent().getMonth());
    }
}
