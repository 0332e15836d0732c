/*
 * Shared helpers for the Robolectric tests: they start activities as the launcher or startActivity
 * would, by building the activity named in the intent the app fired last, and they insert and read
 * alarms, reminders and stats through the content providers. The app's background work runs on
 * real threads and posts results to the main looper, so waitUntil alternates idling that looper
 * with short sleeps until a condition holds. Other helpers drive the alarm editor's rows and
 * dialogs, and leave links an editor's Back press to the alarm it scheduled.
 */
package com.tallazo.android.sleep;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.provider.ReminderProvider;
import com.tallazo.android.sleep.provider.StatsProvider;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.utilility.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Waits for the app's background work, which runs on real threads and reports to the main looper. */
public final class TestSupport {

    private TestSupport() { }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock, which keeps moving while the main looper is idled.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first handles results already posted before the condition is checked on this
            // test thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // The short sleep gives the background threads time to work before the next idle.
            Thread.sleep(20);
        }
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    public static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity into an
        // explicit intent.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Creates, starts and resumes the activity an explicit intent names, as Android would. Unless
     * a test has stored a weather update time, the weather counts as fresh and is not fetched.
     */
    public static Activity start(Intent intent) throws Exception {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        // Set only when the key is missing, so a test that stored its own update time keeps it;
        // commit makes the value persist.
        if (!preferences.contains(Preferences.KEY_WEATHER_LAST_UPDATED)) {
            preferences.setWeatherLastUpdated(new Date());
            preferences.commit();
        }
        // The intent must name its component; a null component ends here with a
        // NullPointerException, and a class that is not an Activity fails asSubclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and makes the activity visible, in the
        // order Android uses.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity that the app asked for last. */
    public static Activity startNext() throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started intent is
        // built at most once.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Stores the alarm through the provider and gives it its id. */
    public static Alarm addAlarm(Alarm alarm) {
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(AlarmProvider.CONTENT_URI, AlarmProvider.alarmContentValues(alarm));
        // The id is the last segment of the URI the insert returns.
        alarm.setAlarmId(Long.parseLong(uri.getLastPathSegment()));
        return alarm;
    }

    /** Stores a reminder through the provider and gives it back with its id. */
    public static Reminder addReminder(String body) {
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ReminderProvider.CONTENT_URI, ReminderProvider.createContentValues(new Reminder(body)));
        // Gives back a new Reminder with the same body and the new id, not the object that was
        // inserted.
        Reminder reminder = new Reminder(body);
        reminder.setId(Long.parseLong(uri.getLastPathSegment()));
        return reminder;
    }

    /** Reads an alarm back from the provider. */
    public static Alarm readAlarm(long id) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(AlarmProvider.getContentUri(id), null, null, null, null);
        try {
            return AlarmProvider.singleAlarmFromCursor(cursor);
        } finally {
            // Closed in finally, so the cursor is released even if reading the alarm throws.
            cursor.close();
        }
    }

    /** Drags the home screen's slider all the way across and lets go. */
    public static void slide(Activity home) {
        View slider = home.findViewById(R.id.button_slider);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // An x of 5000 lies past any slider width, so the drag reaches the end of the slider.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5000, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5000, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A context menu item as a list row's long press gives it to onContextItemSelected. */
    public static MenuItem contextItem(int itemId, View row, int position, long rowId) {
        // Wraps the row, position and id as an AdapterContextMenuInfo, the form a list's long
        // press gives, so onContextItemSelected can read it through getMenuInfo.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, rowId);
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** The number of rows the provider gives for the URI. */
    public static int count(Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** Opens the alarm list as a user does: from the app's start through the bar's alarms button. */
    public static Activity openAlarms() throws Exception {
        startApp().findViewById(R.id.button_bar_alarms).performClick();
        return startNext();
    }

    /** Opens the alarm editor for a new alarm, through the alarm list's add item. */
    public static Activity newAlarmEditor() throws Exception {
        shadowOf(openAlarms()).clickMenuItem(R.id.menu_add_alarm);
        return startNext();
    }

    /** Taps the row of the alarm editor at the list position and gives the dialog that opens. */
    public static Dialog tapRow(Activity editor, int position) {
        ListView list = (ListView) editor.findViewById(R.id.alarm_edit_list_view);
        // Passes the row's built view as the clicked view, so a listener that reads the view
        // itself works too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types the text into the editor's text dialog and presses OK. */
    public static void enterText(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of a list dialog, or of the tone and sound pickers, which then close with OK. */
    public static void pick(Dialog dialog, int item) {
        ListView list = ((AlertDialog) dialog).getListView();
        // With no list view, the dialog's custom view is itself the ListView. Those pickers only
        // take the choice once OK is pressed.
        if (list == null) {
            list = (ListView) shadowOf((AlertDialog) dialog).getView();
            list.performItemClick(null, item, item);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            shadowOf(list).performItemClick(item);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the alarm editor with Back and gives the alarm it saved, once it is scheduled. */
    public static Alarm leave(Activity editor) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) editor.getSystemService(Context.ALARM_SERVICE));
        // A snapshot taken before leaving, so the alarm the editor schedules can be told apart
        // from those already set.
        List<ScheduledAlarm> before = alarms.getScheduledAlarms();
        editor.onBackPressed();
        // Saving happens in the background, so the test waits until an alarm not in the snapshot
        // appears.
        waitUntil(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> !before.contains(a)));
        ScheduledAlarm set = alarms.getScheduledAlarms().stream().filter(a -> !before.contains(a)).findFirst().get();
        // The pending intent carries the alarm's id as an extra, and the alarm is read back from
        // the provider under that id.
        return readAlarm(shadowOf(set.operation).getSavedIntent().getLongExtra(Alarm.EXTRA_ALARM_ID, -1));
    }

    /** An alarm the given number of hours from now, with its name. */
    public static Alarm alarmInHours(int hours, String name) {
        Calendar time = Calendar.getInstance();
        // The addition may pass midnight, and only the hour and minute are kept, so 22:40 plus 3
        // hours gives an alarm at 1:40.
        time.add(Calendar.HOUR_OF_DAY, hours);
        Alarm alarm = new Alarm();
        alarm.setName(name);
        alarm.setHour(time.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(time.get(Calendar.MINUTE));
        return alarm;
    }

    /** The type of the sleep, wake or snooze event recorded last. */
    public static StatEvent.Type lastEventType() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(StatsProvider.EVENTS_CONTENT_URI, null, null, null, "_id DESC");
        cursor.moveToFirst();
        StatEvent.Type type = StatsProvider.statEventFromCursor(cursor).getEventType();
        cursor.close();
        return type;
    }
}
