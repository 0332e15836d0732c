/*
 * Drives the alarm list and the alarm editor the way a user would and checks both what is stored
 * through the alarm provider and what AlarmManager holds. Alarms are seeded with TestSupport
 * helpers and scheduled with Alarm.scheduleAlarm. List checks wait through rows until the adapter
 * and the laid-out children agree. Editor tests tap numbered editor rows, answer the dialogs they
 * open, and take the saved alarm from leave. isScheduled ties each check to a pending intent
 * carrying the alarm's id at the alarm's expected time, within one minute.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.addAlarm;
import static com.tallazo.android.sleep.TestSupport.addReminder;
import static com.tallazo.android.sleep.TestSupport.contextItem;
import static com.tallazo.android.sleep.TestSupport.count;
import static com.tallazo.android.sleep.TestSupport.enterText;
import static com.tallazo.android.sleep.TestSupport.leave;
import static com.tallazo.android.sleep.TestSupport.newAlarmEditor;
import static com.tallazo.android.sleep.TestSupport.openAlarms;
import static com.tallazo.android.sleep.TestSupport.pick;
import static com.tallazo.android.sleep.TestSupport.readAlarm;
import static com.tallazo.android.sleep.TestSupport.start;
import static com.tallazo.android.sleep.TestSupport.startNext;
import static com.tallazo.android.sleep.TestSupport.tapRow;
import static com.tallazo.android.sleep.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tallazo.android.sleep.activity.AlarmEditActivity;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.service.SleepService;
import com.tallazo.android.sleep.utilility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The alarm list and the alarm editor, from the app's start through the bar's alarms button. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of the app's AlarmManager records every alarm set or cancelled, which
     * lets the tests read what was scheduled without a device.
     */
    private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private static ListView rows(Activity list, int count) throws Exception {
        ListView view = (ListView) list.findViewById(R.id.alarm_list_view);
        // Both counts must match, because the adapter can already hold the new rows before the
        // ListView has laid them out as children, and getChildAt would then return null.
        waitUntil(() -> view.getCount() == count && view.getChildCount() == count);
        return view;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** An alarm at 7:00 on weekdays, stored and scheduled. */
    private Alarm weekdayAlarm(String name) {
        // Only the name, hour and repeat days are set, so the minute and every other field keep
        // Alarm's defaults.
        Alarm alarm = new Alarm();
        alarm.setName(name);
        alarm.setHour(7);
        alarm.setRepeatOptions(EnumSet.copyOf(Alarm.RepeatOnWeekdays));
        Alarm.scheduleAlarm(addAlarm(alarm), app);
        return alarm;
    }

    /** Whether an AlarmManager alarm is set for the alarm, at its next time give or take a minute. */
    private boolean isScheduled(Alarm alarm) {
        // A nap is expected its minute count after now, while any other alarm is expected
        // getNextAlarmTimeInMillis after now. For example, a 25-minute nap is expected 1,500,000
        // ms from now, and any trigger within 60,000 ms of that counts.
        long next = System.currentTimeMillis() + (alarm.getAlarmType() == Alarm.AlarmType.Nap
                ? alarm.getMinute() * 60000L : alarm.getNextAlarmTimeInMillis());
        // The time alone is not enough, since two weekday alarms share a time, so the pending
        // intent's saved EXTRA_ALARM_ID must also equal the alarm's id. A missing extra reads as
        // -1 and never matches.
        return alarmManager.getScheduledAlarms().stream().anyMatch(a -> Math.abs(a.getTriggerAtMs() - next) < 60000
                && shadowOf(a.operation).getSavedIntent().getLongExtra(Alarm.EXTRA_ALARM_ID, -1) == alarm.getAlarmId());
    }

    @Test
    public void listsAlarmsOrShowsTheEmptyView() throws Exception {
        Activity list = openAlarms();
        // With no rows the empty view is shown, and it is hidden once the list fills.
        rows(list, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.alarm_empty).getVisibility());

        Alarm alarm = weekdayAlarm("Work");
        // This nap is stored but never scheduled, and it is inactive, so its checkbox is expected
        // unticked.
        Alarm nap = new Alarm();
        nap.setAlarmType(Alarm.AlarmType.Nap);
        nap.setName("Siesta");
        nap.setMinute(20);
        nap.setActive(false);
        addAlarm(nap);

        // The list is already open when both alarms are added, so the test expects it to refresh
        // by itself from the provider's change.
        ListView view = rows(list, 2);
        View first = view.getChildAt(0);
        assertEquals(android.text.format.DateFormat.getTimeFormat(app).format(alarm.getAlarmTimeDate()), text(first, R.id.alarm_time));
        assertEquals("Work", text(first, R.id.alarm_name));
        // The status starts with the repeat label and a bullet separator, and only that prefix is
        // checked.
        assertTrue(text(first, R.id.alarm_status).startsWith("Weekdays \u2022 "));
        assertTrue(((CheckBox) first.findViewById(R.id.alarm_checkbox)).isChecked());
        View second = view.getChildAt(1);
        // For a nap the time column shows its length in minutes rather than a clock time, and its
        // status is hidden.
        assertEquals("20 minutes", text(second, R.id.alarm_time));
        assertEquals("Siesta", text(second, R.id.alarm_name));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.alarm_status).getVisibility());
        assertFalse(((CheckBox) second.findViewById(R.id.alarm_checkbox)).isChecked());
        assertEquals(View.GONE, list.findViewById(R.id.alarm_empty).getVisibility());
    }

    @Test
    public void addingAnAlarmStoresAndSchedulesIt() throws Exception {
        Reminder reminder = addReminder("Lay out clothes");
        Activity editor = newAlarmEditor();
        assertEquals("New alarm", ((TextView) editor.findViewById(R.id.activity_title_label)).getText().toString());

        // The rows are reached by position: 2 takes the name, 4 the time, 5 the repeat choice, 6
        // the snooze minutes, 11 the wakeup sound and 13 the bedtime reminder. Moving a row in the
        // editor changes these indices.
        enterText(tapRow(editor, 2), "Gym");
        TimePickerDialog time = (TimePickerDialog) tapRow(editor, 4);
        time.updateTime(6, 45);
        // updateTime alone only moves the picker, and the value reaches the alarm only when the
        // positive button is clicked.
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(tapRow(editor, 5), 1);
        enterText(tapRow(editor, 6), "5");
        pick(tapRow(editor, 11), 0);
        // The wakeup-sound row opens one choice and then a second dialog, and taking the first
        // item in each gives the Bells sound checked below.
        pick(ShadowDialog.getLatestDialog(), 0);
        // The bedtime reminder row opens the reminders in pick mode, which hands one back.
        tapRow(editor, 13);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The picker is started from the intent the editor asked for, so it runs with whatever
        // pick-mode extras the editor put in that request.
        Activity picker = start(request.intent);
        ListView reminders = (ListView) picker.findViewById(R.id.reminders_list_view);
        waitUntil(() -> reminders.getChildCount() == 1);
        // The first row holds the only reminder. The click sets the picker's result, which is read
        // back below.
        reminders.performItemClick(reminders.getChildAt(0), 0, reminders.getItemIdAtPosition(0));
        // Robolectric does not return a result on its own, so the picker's result code and intent
        // are passed back to the editor by hand.
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Alarm alarm = leave(editor);
        assertEquals(1, count(AlarmProvider.CONTENT_URI));
        assertEquals("Gym", alarm.getName());
        assertEquals(6, alarm.getHour());
        assertEquals(45, alarm.getMinute());
        assertEquals(Alarm.RepeatOnWeekdays, alarm.getRepeatOptions());
        assertEquals(5, alarm.getSnoozeMinutes());
        assertEquals("Bells", alarm.getWakeupSource().getName());
        // The chosen sound resolves to the app's raw bells resource, addressed by its resource id
        // in the app's package.
        assertEquals(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.bells), alarm.getWakeupSource().getNextContentUri());
        assertEquals(reminder.getId(), alarm.getBedtimeReminder().getId());
        assertEquals("Lay out clothes", alarm.getBedtimeReminder().getBody());
        assertTrue(alarm.isActive());
        assertTrue(isScheduled(alarm));
    }

    @Test
    public void anAlarmAfterTheClocksGoForwardIsSetForItsClockTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Tomorrow's date is taken in UTC. With the zone's raw offset of 0, that is the same
        // calendar day the zone will use before its switch.
        Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Summer time begins at 2:00 tomorrow and lasts half a year.
        TimeZone.setDefault(new SimpleTimeZone(0, "Test", tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0,
                7200000, (tomorrow.get(Calendar.MONTH) + 6) % 12, 1, 0, 7200000));
        // The finally block restores the default zone, since every later test in the same JVM
        // would otherwise run with this summer-time rule.
        try {
            Calendar noon = Calendar.getInstance();
            noon.add(Calendar.DAY_OF_YEAR, 2);
            noon.set(Calendar.HOUR_OF_DAY, 12);
            noon.set(Calendar.MINUTE, 0);
            noon.set(Calendar.SECOND, 0);
            Alarm alarm = new Alarm();
            alarm.setHour(12);
            // The repeat day is the enum value at DAY_OF_WEEK minus 1. For example, a calendar
            // Tuesday (3) selects values()[2], so the alarm falls only on the day of the expected
            // noon.
            alarm.setRepeatOptions(EnumSet.of(Alarm.RepeatOptions.values()[noon.get(Calendar.DAY_OF_WEEK) - 1]));
            Alarm.scheduleAlarm(addAlarm(alarm), app);

            // Noon two days ahead lies after the 2:00 switch, so ignoring summer time would be off
            // by 3,600,000 ms, far outside the 2000 ms allowed here.
            assertEquals(noon.getTimeInMillis(), alarmManager.peekNextScheduledAlarm().getTriggerAtMs(), 2000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tappingAnAlarmEditsItsRow() throws Exception {
        Alarm alarm = weekdayAlarm("Work");
        ListView view = rows(openAlarms(), 1);
        // The alarm's id is passed as the row id, which is what the list is expected to open the
        // editor with.
        view.performItemClick(view.getChildAt(0), 0, alarm.getAlarmId());
        Activity editor = startNext();
        assertEquals(AlarmEditActivity.class, editor.getClass());
        assertEquals("Edit alarm", ((TextView) editor.findViewById(R.id.activity_title_label)).getText().toString());

        TimePickerDialog time = (TimePickerDialog) tapRow(editor, 4);
        time.updateTime(8, 10);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Alarm edited = leave(editor);

        assertEquals(alarm.getAlarmId(), edited.getAlarmId());
        assertEquals(1, count(AlarmProvider.CONTENT_URI));
        assertEquals("Work", edited.getName());
        assertEquals(8, edited.getHour());
        assertEquals(10, edited.getMinute());
        assertTrue(isScheduled(edited));
        // Saving the edit leaves one AlarmManager entry, so rescheduling the same alarm replaces
        // its pending alarm rather than adding a second one.
        assertEquals(1, alarmManager.getScheduledAlarms().size());
    }

    @Test
    public void deletingAnAlarmCancelsIt() throws Exception {
        Alarm first = weekdayAlarm("First");
        Alarm second = weekdayAlarm("Second");
        Activity list = openAlarms();
        ListView view = rows(list, 2);
        // contextItem builds a menu item whose menu info names the first row and its alarm id, as
        // a long press would. The delete is not finished on return, so the test waits for the
        // provider count.
        list.onContextItemSelected(contextItem(R.id.menu_delete_alarm, view.getChildAt(0), 0, first.getAlarmId()));
        waitUntil(() -> count(AlarmProvider.CONTENT_URI) == 1);
        assertNull(readAlarm(first.getAlarmId()));
        assertFalse(isScheduled(first));
        // Only the deleted alarm's pending intent is cancelled, and the other weekday alarm at the
        // same time stays set.
        assertTrue(isScheduled(second));

        // The editor's own delete, from the context menu's edit.
        list.onContextItemSelected(contextItem(R.id.menu_edit_alarm, view.getChildAt(0), 0, second.getAlarmId()));
        Activity editor = startNext();
        shadowOf(editor).clickMenuItem(R.id.menu_alarm_edit_delete);
        // The editor finishes at once, while its delete reaches the provider later, so the count
        // is polled afterwards.
        assertTrue(editor.isFinishing());
        waitUntil(() -> count(AlarmProvider.CONTENT_URI) == 0);
        // Once the second delete lands, no alarm of either kind remains scheduled.
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theCheckboxTurnsAnAlarmOffAndOn() throws Exception {
        Alarm alarm = weekdayAlarm("Work");
        CheckBox checkbox = (CheckBox) rows(openAlarms(), 1).getChildAt(0).findViewById(R.id.alarm_checkbox);

        checkbox.performClick();
        // The toggle is written to the provider in the background, so the stored active flag is
        // polled before the schedule is checked.
        waitUntil(() -> !readAlarm(alarm.getAlarmId()).isActive());
        assertFalse(isScheduled(alarm));

        checkbox.performClick();
        waitUntil(() -> readAlarm(alarm.getAlarmId()).isActive());
        assertTrue(isScheduled(alarm));
    }

    @Test
    public void startingANapSetsItAndGoesToBed() throws Exception {
        Activity editor = newAlarmEditor();
        // The first choice in the type row (item 1) makes the alarm a nap.
        pick(tapRow(editor, 1), 1);
        TimePickerDialog minutes = (TimePickerDialog) tapRow(editor, 4);
        // For a nap the picker's minutes are its length, so hour 0 and minute 25 give a 25-minute
        // nap.
        minutes.updateTime(0, 25);
        minutes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Alarm nap = leave(editor);
        assertEquals(Alarm.AlarmType.Nap, nap.getAlarmType());
        assertEquals(25, nap.getMinute());
        assertTrue(nap.getRepeatOptions().isEmpty());
        assertTrue(isScheduled(nap));
        // Leaving the editor after a nap turns on bedtime mode and starts SleepService with the
        // nap's id, so the user goes straight to bed.
        assertTrue(new Preferences(app).isBedtimeMode());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SleepService.class.getName(), service.getComponent().getClassName());
        assertEquals(nap.getAlarmId(), service.getLongExtra(Alarm.EXTRA_ALARM_ID, -1));
    }

    @Test
    public void soundPickersDoNotStartAPlayerThatIsNotPrepared() throws Exception {
        // A player used in a state where it cannot be fails the test, as it throws on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        Activity editor = newAlarmEditor();

        // No sound is known to the player here, so setting each source fails.
        pick(tapRow(editor, 11), 0);
        pick(ShadowDialog.getLatestDialog(), 3);
        pick(tapRow(editor, 9), 1);
        pick(ShadowDialog.getLatestDialog(), 2);
        // With the alarm stream silent, a tone is not prepared.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        Uri groove = Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.groove);
        // Registering media info makes the groove resource a known source, with a duration of 600
        // ms and no preparation delay, so this last pick can succeed where the earlier ones
        // failed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, groove), new ShadowMediaPlayer.MediaInfo(600, 0));
        pick(tapRow(editor, 11), 0);
        pick(ShadowDialog.getLatestDialog(), 4);

        Alarm alarm = leave(editor);
        assertEquals("Groove", alarm.getWakeupSource().getName());
        // The bedtime sound chosen through row 9 is kept even though its player could not be set
        // up.
        assertEquals("Ocean", alarm.getBedtimeSource().getName());
    }
}
