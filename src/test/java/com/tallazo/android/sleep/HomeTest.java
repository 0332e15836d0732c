/*
 * Starts the app as the launcher would and checks the home screen: the clock, the next alarm, the
 * bedtime slider, the ringing state, the sleep timer and the background. Alarms are seeded through
 * TestSupport. A launch intent carrying an alarm id puts the screen into its ringing state through
 * ringing. slide moves through the bedtime and wakeup modes in turn, and each slide is checked
 * through the preferences, the slider's tag, started or stopped services, AlarmManager and the
 * recorded stat events. The shared preferences field is read after the screen has written to it.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.addAlarm;
import static com.tallazo.android.sleep.TestSupport.addReminder;
import static com.tallazo.android.sleep.TestSupport.alarmInHours;
import static com.tallazo.android.sleep.TestSupport.count;
import static com.tallazo.android.sleep.TestSupport.lastEventType;
import static com.tallazo.android.sleep.TestSupport.readAlarm;
import static com.tallazo.android.sleep.TestSupport.slide;
import static com.tallazo.android.sleep.TestSupport.start;
import static com.tallazo.android.sleep.TestSupport.startApp;
import static com.tallazo.android.sleep.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallazo.android.sleep.activity.HomeActivity;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.provider.StatsProvider;
import com.tallazo.android.sleep.service.AlarmService;
import com.tallazo.android.sleep.service.SleepService;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.utilility.AlarmWakeLock;
import com.tallazo.android.sleep.utilility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

/** The home screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(app);

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheClockAndTheNextAlarm() throws Exception {
        Alarm alarm = addAlarm(alarmInHours(3, "Early train"));
        // Reading the clock both before and after the start lets the test pass when the minute
        // changes during startApp.
        Date before = new Date();
        Activity home = startApp();
        Date after = new Date();
        assertTrue(home instanceof HomeActivity);

        // The clock uses H:mm under the 24-hour setting and h:mm otherwise, so 15:05 shows as
        // "15:05" or "3:05".
        String pattern = android.text.format.DateFormat.is24HourFormat(app) ? "H:mm" : "h:mm";
        String clock = text(home, R.id.time_text_view);
        assertTrue(clock, clock.equals(new SimpleDateFormat(pattern).format(before))
                || clock.equals(new SimpleDateFormat(pattern).format(after)));

        // The next alarm is loaded after the screen starts, so its layout is polled until it
        // becomes visible.
        waitUntil(() -> home.findViewById(R.id.next_alarm_layout).getVisibility() == View.VISIBLE);
        assertEquals("Early train", text(home, R.id.next_alarm_name_text_view));
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(alarm.getAlarmTimeDate()),
                text(home, R.id.next_alarm_time_text_view));
        assertEquals("in " + alarm.getNextAlarmOccurrence(app.getResources()),
                text(home, R.id.time_until_next_alarm_text_view));
    }

    @Test
    public void slidingForBedtimeRecordsSleepAndStartsTheBedtimeOptions() throws Exception {
        Reminder reminder = addReminder("Set out clothes");
        Alarm alarm = alarmInHours(8, "Work");
        alarm.setBedtimeReminder(reminder);
        addAlarm(alarm);
        // An alarm more than a day away has no say at bedtime.
        Alarm later = alarmInHours(30, "Later");
        // The index is (DAY_OF_WEEK + 1) % 7. For example, Saturday (7) gives 8 % 7 = 1 and Sunday
        // (1) gives 2.
        later.setRepeatOptions(EnumSet.of(Alarm.RepeatOptions.values()[
                (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1) % 7]));
        later.setBedtimeReminder(reminder);
        addAlarm(later);

        Activity home = startApp();
        // One slide from the start state means going to bed: a reminder is shown, bedtime mode is
        // set and the slider is tagged "wakeup".
        slide(home);

        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Set out clothes", shadowOf(dialog).getMessage().toString());
        assertTrue(preferences.isBedtimeMode());
        assertEquals("wakeup", home.findViewById(R.id.button_slider).getTag());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SleepService.class.getName(), service.getComponent().getClassName());
        // Only the alarm eight hours away is handed to SleepService, and the later alarm's id is
        // not.
        assertEquals(alarm.getAlarmId(), service.getLongExtra("intent.extra.alarm.id", -1));
        waitUntil(() -> count(StatsProvider.EVENTS_CONTENT_URI) == 1);
        assertEquals(StatEvent.Type.Sleep, lastEventType());
    }

    private Activity ringing(Alarm alarm) throws Exception {
        // The app's launch intent plus an alarm id opens the home screen in its ringing state, and
        // the visible snooze layout confirms it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("intent.extra.alarm.id", alarm.getAlarmId());
        Activity home = start(intent);
        assertEquals(View.VISIBLE, home.findViewById(R.id.snooze_layout).getVisibility());
        return home;
    }

    @Test
    public void wakingUpFromAOneShotAlarmTurnsItOff() throws Exception {
        Alarm alarm = alarmInHours(1, "Once");
        alarm.setRepeatOptions(EnumSet.noneOf(Alarm.RepeatOptions.class));
        addAlarm(alarm);
        // As the alarm's receiver does, the screen is kept on while it rings.
        AlarmWakeLock.acquireCpuWakeLock(app);
        Activity home = ringing(alarm);

        slide(home);

        // Waking up releases the wake lock taken above.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(preferences.isBedtimeMode());
        assertEquals("bedtime", home.findViewById(R.id.button_slider).getTag());
        assertEquals(View.GONE, home.findViewById(R.id.snooze_layout).getVisibility());
        // The alarm's service is stopped before the sleep service, and the test reads the stops in
        // that order.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(SleepService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // An alarm with no repeat days is stored as inactive once the user wakes, and the change
        // is written in the background.
        waitUntil(() -> !readAlarm(alarm.getAlarmId()).isActive());
        waitUntil(() -> count(StatsProvider.EVENTS_CONTENT_URI) == 1);
        assertEquals(StatEvent.Type.Wake, lastEventType());
    }

    @Test
    public void wakingUpFromARepeatingAlarmSetsItAgain() throws Exception {
        Alarm alarm = addAlarm(alarmInHours(1, "Daily"));
        Activity home = ringing(alarm);

        slide(home);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        long expected = System.currentTimeMillis() + alarm.getNextAlarmTimeInMillis();
        // The alarm's next occurrence is set again, within one minute of now plus
        // getNextAlarmTimeInMillis, and the alarm stays active.
        assertTrue(Math.abs(shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs() - expected) < 60000);
        assertTrue(readAlarm(alarm.getAlarmId()).isActive());
    }

    @Test
    public void aLaterNightWithoutAnAlarmLeavesTheLastAlarmAlone() throws Exception {
        Alarm alarm = alarmInHours(1, "Daily");
        alarm.setWakeupReminder(addReminder("Stretch"));
        addAlarm(alarm);
        Activity home = ringing(alarm);
        // Waking shows the alarm's wakeup reminder, which is dismissed so the check below can tell
        // whether a new dialog appears.
        slide(home);
        assertEquals("Stretch", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Then turned off, as its checkbox in the alarm list does.
        alarm.setActive(false);
        app.getContentResolver().update(AlarmProvider.getContentUri(alarm.getAlarmId()), AlarmProvider.alarmContentValues(alarm), null, null);
        Alarm.scheduleAlarm(alarm, app);

        // A second bedtime and wakeup follow with the alarm off. Neither sets an alarm, and the
        // latest dialog stays the dismissed one, so no reminder is shown again.
        slide(home);
        slide(home);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void sleepTimerShowsTheMinutesLeftUntilTheServiceEnds() throws Exception {
        Activity home = startApp();
        Intent tick = new Intent("sleep_service_broadcast_action");
        // The end time is 330,000 ms ahead, five and a half minutes, and the screen shows 6, so
        // partial minutes count as a whole minute.
        tick.putExtra("sleep_service_end_time_extra", System.currentTimeMillis() + 5 * 60000 + 30000);
        app.sendBroadcast(tick);
        waitUntil(() -> home.findViewById(R.id.sleep_timer_group).getVisibility() == View.VISIBLE);
        assertEquals("6", text(home, R.id.sleep_timer_remain));

        // The end broadcast carries no time and hides the timer group.
        app.sendBroadcast(new Intent("sleep_service_end_action"));
        waitUntil(() -> home.findViewById(R.id.sleep_timer_group).getVisibility() == View.GONE);
    }

    private static int backgroundColour(Activity home) {
        ImageView background = (ImageView) home.findViewById(R.id.imgBackground);
        Bitmap bitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // Only the centre pixel is sampled, so the checks depend on the colour at the middle of
        // each background.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColour(int expected, int actual) {
        // Each channel may differ by up to 8 to allow for scaling and blending, and the actual
        // colour is given in hex when the check fails.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 9
                && Math.abs(Color.green(expected) - Color.green(actual)) < 9
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 9);
    }

    @Test
    public void showsTheChosenBackground() throws Exception {
        Activity home = startApp();
        // The default, background_wave.
        assertColour(Color.rgb(0x18, 0x30, 0x4F), backgroundColour(home));

        // The same activity stays open, so the new background must appear without a restart after
        // the commit.
        preferences.setHomeScreenBackground(R.drawable.background_night_sky);
        preferences.commit();
        waitUntil(() -> true);
        assertColour(Color.rgb(0x10, 0x1A, 0x40), backgroundColour(home));
    }
}
