/*
 * Tests the manifest-registered providers and receivers through the app's ContentResolver and
 * broadcasts, with no activity involved. Alarms and reminders are written with the providers' own
 * content-values helpers and read back with their cursor parsers, so each round trip covers both
 * directions. Receivers handle broadcasts in the background, so their tests poll row counts or
 * preferences with waitUntil before reading.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.addReminder;
import static com.tallazo.android.sleep.TestSupport.count;
import static com.tallazo.android.sleep.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.NoneAlarmSource;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.provider.ReminderProvider;
import com.tallazo.android.sleep.provider.StatsProvider;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.utilility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;

/** The providers and receivers that the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * The cursor is closed in finally, so a parse failure in singleAlarmFromCursor does not leak
     * it.
     */
    private Alarm readAlarm(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            return AlarmProvider.singleAlarmFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void alarmComesBackWithItsFieldsAndReminders() {
        Alarm alarm = new Alarm();
        alarm.setName("Work");
        alarm.setHour(6);
        alarm.setMinute(45);
        alarm.setRepeatOptions(EnumSet.of(Alarm.RepeatOptions.Monday, Alarm.RepeatOptions.Thursday));
        alarm.setSnoozeMinutes(7);
        alarm.setVibrate(true);
        alarm.setSleepTimerDuration(20);
        alarm.setBedtimeReminder(addReminder("Charge the phone"));
        alarm.setWakeupReminder(addReminder("Take the keys"));

        // insert returns the new row's URI, whose last path segment is the id that the stored
        // alarm must report.
        Uri uri = resolver.insert(AlarmProvider.CONTENT_URI, AlarmProvider.alarmContentValues(alarm));
        Alarm stored = readAlarm(uri);

        assertEquals(Long.parseLong(uri.getLastPathSegment()), stored.getAlarmId());
        assertEquals(Alarm.AlarmType.Alarm, stored.getAlarmType());
        assertEquals("Work", stored.getName());
        assertEquals(6, stored.getHour());
        assertEquals(45, stored.getMinute());
        assertEquals(EnumSet.of(Alarm.RepeatOptions.Monday, Alarm.RepeatOptions.Thursday), stored.getRepeatOptions());
        assertEquals(7, stored.getSnoozeMinutes());
        assertTrue(stored.isVibrate());
        assertEquals(20, stored.getSleepTimerDuration());
        // setActive is never called, so this checks that a new alarm is stored as active.
        assertTrue(stored.isActive());
        assertEquals("Charge the phone", stored.getBedtimeReminder().getBody());
        assertEquals("Take the keys", stored.getWakeupReminder().getBody());
        // No wakeup sound was set, so Buzzer is the default the alarm carries through the store.
        assertEquals("Buzzer", stored.getWakeupSource().getName());

        // Deleting a reminder clears the alarm's reference to it.
        resolver.delete(ReminderProvider.getContentUri(stored.getBedtimeReminder().getId()), null, null);
        Alarm after = readAlarm(uri);
        assertNull(after.getBedtimeReminder());
        assertEquals("Take the keys", after.getWakeupReminder().getBody());

        // Saved with no sounds, an alarm comes back with the default ones.
        alarm.setBedtimeSource(null);
        alarm.setWakeupSource(null);
        // The same alarm object is inserted again as a second row, so only its two sources differ
        // from the first insert.
        Alarm silent = readAlarm(resolver.insert(AlarmProvider.CONTENT_URI, AlarmProvider.alarmContentValues(alarm)));
        assertEquals("Buzzer", silent.getWakeupSource().getName());
        assertTrue(silent.getBedtimeSource() instanceof NoneAlarmSource);
    }

    @Test
    public void activeAlarmsOfATypeAreSelectedByStringArguments() {
        Alarm nap = new Alarm();
        nap.setAlarmType(Alarm.AlarmType.Nap);
        resolver.insert(AlarmProvider.CONTENT_URI, AlarmProvider.alarmContentValues(nap));
        Alarm off = new Alarm();
        off.setActive(false);
        resolver.insert(AlarmProvider.CONTENT_URI, AlarmProvider.alarmContentValues(off));
        resolver.insert(AlarmProvider.CONTENT_URI, AlarmProvider.alarmContentValues(new Alarm()));

        // The values are passed as strings in selection arguments. Of the three rows, only the
        // active alarm of the default type is expected to match, while the nap and the inactive
        // alarm are excluded.
        Cursor cursor = resolver.query(AlarmProvider.CONTENT_URI, null, "active = ? AND alarm_type = ?", new String[] { "1", "0" }, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void remindersAreStoredListedUpdatedAndDeleted() {
        Reminder first = addReminder("Lay out clothes");
        addReminder("Water the plants");
        assertEquals(2, count(ReminderProvider.CONTENT_URI));

        first.setBody("Lay out running clothes");
        // The update goes through the single reminder's URI, so only that row changes and the
        // second reminder stays.
        resolver.update(ReminderProvider.getContentUri(first.getId()), ReminderProvider.createContentValues(first), null, null);
        Cursor cursor = resolver.query(ReminderProvider.getContentUri(first.getId()), null, null, null, null);
        // A fresh cursor sits before its first row, so it must be moved before reminderFromCursor
        // reads it.
        cursor.moveToFirst();
        assertEquals("Lay out running clothes", ReminderProvider.reminderFromCursor(cursor).getBody());
        cursor.close();

        resolver.delete(ReminderProvider.getContentUri(first.getId()), null, null);
        assertEquals(1, count(ReminderProvider.CONTENT_URI));
    }

    @Test
    public void sleepWakeAndSnoozeBroadcastsRecordEvents() throws Exception {
        // Each action string reaches its receiver in the background, and the events are only
        // counted once all three rows exist.
        app.sendBroadcast(new Intent("com.tallazo.android.sleep.stats.BEDTIME_ACTION"));
        app.sendBroadcast(new Intent("com.tallazo.android.sleep.stats.SNOOZE_ACTION"));
        app.sendBroadcast(new Intent("com.tallazo.android.sleep.stats.WAKEUP_ACTION"));
        waitUntil(() -> count(StatsProvider.EVENTS_CONTENT_URI) == 3);

        // Sorting on _id returns the events in insertion order, which matches the order the
        // broadcasts were sent.
        Cursor cursor = resolver.query(StatsProvider.EVENTS_CONTENT_URI, null, null, null, "_id");
        cursor.moveToFirst();
        assertEquals(StatEvent.Type.Sleep, StatsProvider.statEventFromCursor(cursor).getEventType());
        cursor.moveToNext();
        assertEquals(StatEvent.Type.Snooze, StatsProvider.statEventFromCursor(cursor).getEventType());
        cursor.moveToNext();
        StatEvent wake = StatsProvider.statEventFromCursor(cursor);
        assertEquals(StatEvent.Type.Wake, wake.getEventType());
        // Timestamps are in seconds, so the wall clock is divided by 1000 before the comparison
        // within 60 s.
        assertTrue(Math.abs(wake.getTimestamp() - System.currentTimeMillis() / 1000) < 60);
        cursor.close();
    }

    @Test
    public void bedtimeMusicBroadcastRecordsAlbumAndArtist() throws Exception {
        Intent music = new Intent("com.tallazo.android.sleep.stats.music.BEDTIME_ACTION");
        music.putExtra("extra_stat_event_album", "Night Songs");
        music.putExtra("extra_stat_event_artist", "The Owls");
        app.sendBroadcast(music);
        waitUntil(() -> count(StatsProvider.MUSIC_CONTENT_URI) == 1);

        Cursor cursor = resolver.query(StatsProvider.MUSIC_CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("Night Songs", cursor.getString(cursor.getColumnIndex("album")));
        assertEquals("The Owls", cursor.getString(cursor.getColumnIndex("artist")));
        // The type column holds the StatEvent.Type ordinal, not its name.
        assertEquals(StatEvent.Type.Sleep.ordinal(), cursor.getInt(cursor.getColumnIndex("type")));
        cursor.close();
    }

    @Test
    public void chargerStateIsKept() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // A new Preferences is built on each poll, so every check reads what the receiver last
        // stored.
        waitUntil(() -> new Preferences(app).isPowerConnected());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        waitUntil(() -> !new Preferences(app).isPowerConnected());
    }
}
