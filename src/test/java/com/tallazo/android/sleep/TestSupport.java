package com.tallazo.android.sleep;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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

import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.utilility.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;
import java.util.concurrent.Callable;

/** Waits for the app's background work, which runs on real threads and reports to the main looper. */
public final class TestSupport {

    private TestSupport() { }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    public static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Creates, starts and resumes the activity an explicit intent names, as Android would. Unless
     * a test has stored a weather update time, the weather counts as fresh and is not fetched.
     */
    public static Activity start(Intent intent) throws Exception {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        if (!preferences.contains(Preferences.KEY_WEATHER_LAST_UPDATED)) {
            preferences.setWeatherLastUpdated(new Date());
            preferences.commit();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity that the app asked for last. */
    public static Activity startNext() throws Exception {
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Stores the alarm through the provider and gives it its id. */
    public static Alarm addAlarm(Alarm alarm) {
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(AlarmProvider.CONTENT_URI, AlarmProvider.alarmContentValues(alarm));
        alarm.setAlarmId(Long.parseLong(uri.getLastPathSegment()));
        return alarm;
    }

    /** Reads an alarm back from the provider. */
    public static Alarm readAlarm(long id) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(AlarmProvider.getContentUri(id), null, null, null, null);
        try {
            return AlarmProvider.singleAlarmFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Drags the home screen's slider all the way across and lets go. */
    public static void slide(Activity home) {
        View slider = home.findViewById(R.id.button_slider);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5000, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5000, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A context menu item as a list row's long press gives it to onContextItemSelected. */
    public static MenuItem contextItem(int itemId, View row, int position, long rowId) {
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
}
