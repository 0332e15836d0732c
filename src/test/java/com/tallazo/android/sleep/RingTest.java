/*
 * Makes alarms through the alarm editor, fires them through the shadowed AlarmManager, and checks
 * what the alarm and sleep services, the home screen, notifications, media players, vibrator and
 * stats provider do. makeAlarm fills editor rows and saves the alarm. ring sends that alarm's
 * PendingIntent and starts the AlarmService and the home activity it asks for. Tests then press
 * snooze or use the slider on the home screen. Players are collected in creation order, and every
 * sound lasts an hour except the one held in broken. Time moves only when the main looper is
 * idled, so fades, ticks and timeouts are checked by idling set numbers of seconds.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.addAlarm;
import static com.tallazo.android.sleep.TestSupport.count;
import static com.tallazo.android.sleep.TestSupport.enterText;
import static com.tallazo.android.sleep.TestSupport.lastEventType;
import static com.tallazo.android.sleep.TestSupport.leave;
import static com.tallazo.android.sleep.TestSupport.newAlarmEditor;
import static com.tallazo.android.sleep.TestSupport.pick;
import static com.tallazo.android.sleep.TestSupport.readAlarm;
import static com.tallazo.android.sleep.TestSupport.slide;
import static com.tallazo.android.sleep.TestSupport.start;
import static com.tallazo.android.sleep.TestSupport.startApp;
import static com.tallazo.android.sleep.TestSupport.tapRow;
import static com.tallazo.android.sleep.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.AudioAlarmSource;
import com.tallazo.android.sleep.provider.StatsProvider;
import com.tallazo.android.sleep.service.AlarmService;
import com.tallazo.android.sleep.service.SleepService;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.stats.StatMusic;
import com.tallazo.android.sleep.utilility.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

/** Alarms made through the alarm editor go off, ring, snooze, wake and give up; bedtime sounds. */
@RunWith(RobolectricTestRunner.class)
public class RingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The settings the services read. Tests commit them before the alarm is made and rung, so the
     * services see the new values.
     */
    private final Preferences preferences = new Preferences(app);
    /**
     * Lists every scheduled alarm with its trigger time and PendingIntent; ring and isScheduledIn
     * search it by alarm id.
     */
    private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /** The media players the app makes, in order, and a source that cannot play. */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Null unless a test sets it. Since no source equals null, every sound is known until a test
     * names one here.
     */
    private DataSource broken;
    /**
     * The AlarmService started by the last ring. Robolectric only records a stopService call, so
     * tests call destroy on this controller to run the service's teardown.
     */
    private ServiceController<AlarmService> alarmService;

    @Before
    public void knowTheSounds() {
        // MediaInfo(3600000, 0) gives each sound an hour's length and no preparation delay.
        // Returning null makes the shadow player refuse the source in broken.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(broken) ? null : new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Records every player in the order the app creates them, so lastPlayer is the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A raw sound, opened as a file descriptor, is known by its place in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
    }

    /** What the player is given for a built-in sound, as the sound pickers store it. */
    private DataSource raw(int id) {
        // The resource id becomes the Uri path, so each sound gives a different source to compare
        // with the player's data source.
        return DataSource.toDataSource(app, Uri.parse("android.resource://com.tallazo.android.sleep/" + id));
    }

    private MediaPlayer lastPlayer() {
        // The newest player; it throws if the app has made none yet.
        return players.get(players.size() - 1);
    }

    private static void idle(int seconds) {
        // Advances the main looper clock and runs every message due within that time. The volume
        // ramps, timer ticks and give-up timeout are driven this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** An alarm made through the editor with the name and whatever else the steps set. */
    private static Alarm makeAlarm(String name, Consumer<Activity> steps) throws Exception {
        Activity editor = newAlarmEditor();
        // Row 2 of the editor takes the name; the steps set any other rows before leave closes the
        // editor and returns the alarm.
        enterText(tapRow(editor, 2), name);
        steps.accept(editor);
        return leave(editor);
    }

    /** Starts the service that the app started last, through the manifest entry its intent resolves to. */
    private <T extends Service> ServiceController<T> startService(Class<T> type) {
        // Takes the oldest started-service intent not yet consumed. Resolving it through the
        // package manager checks that the manifest maps it to the expected service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // Delivers a single start with flags 0 and start id 1, as the first start would.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Fires the alarm's AlarmManager alarm and starts what it asks for: the alarm service, then the home screen. */
    private Activity ring(Alarm alarm) throws Exception {
        // Picks the scheduled alarm whose PendingIntent carries this alarm's id. get() throws if
        // the editor scheduled nothing for it.
        ScheduledAlarm scheduled = alarmManager.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation)
                .getSavedIntent().getLongExtra(Alarm.EXTRA_ALARM_ID, -1) == alarm.getAlarmId()).findFirst().get();
        // The broadcast is handled on the main looper, so idling lets the receiver run and start
        // the service and the home screen.
        scheduled.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        alarmService = startService(AlarmService.class);
        Intent home = shadowOf(app).getNextStartedActivity();
        // The home screen is opened for the ringing alarm, carrying its id.
        assertEquals(alarm.getAlarmId(), home.getLongExtra(Alarm.EXTRA_ALARM_ID, -1));
        return start(home);
    }

    private boolean isScheduledIn(Alarm alarm, long millis) {
        // The check allows a minute either way around now + millis. For a 5-minute snooze, any
        // trigger between 4 and 6 minutes ahead matches, provided it also carries this alarm's id.
        long at = System.currentTimeMillis() + millis;
        return alarmManager.getScheduledAlarms().stream().anyMatch(a -> Math.abs(a.getTriggerAtMs() - at) < 60000
                && shadowOf(a.operation).getSavedIntent().getLongExtra(Alarm.EXTRA_ALARM_ID, -1) == alarm.getAlarmId());
    }

    @Test
    public void anAlarmGoingOffOpensTheHomeScreenAndPostsItsNotification() throws Exception {
        Alarm alarm = makeAlarm("Early shift", editor -> { });
        Activity home = ring(alarm);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the alarm id cast to int, so it can be fetched without
        // searching.
        Notification notification = shadowOf(notifications).getNotification((int) alarm.getAlarmId());
        assertEquals("Early shift", notification.tickerText.toString());
        assertEquals("Early shift", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ongoing flag keeps the notification from being swiped away while the alarm rings.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(alarm.getAlarmId(), shadowOf(notification.contentIntent).getSavedIntent().getLongExtra(Alarm.EXTRA_ALARM_ID, -1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.snooze_layout).getVisibility());
        // The slider is tagged "wakeup" while an alarm rings; with no alarm ringing, the same
        // slide starts the night instead.
        assertEquals("wakeup", home.findViewById(R.id.button_slider).getTag());
        assertEquals("Slide to wake up", ((TextView) home.findViewById(R.id.button_slider)).getText().toString());
    }

    @Test
    public void theAlarmServicePlaysTheWakeSoundRisingAndVibrates() throws Exception {
        preferences.setWakeVolume(80);
        // The wake sound ramps over 2 minutes up to the wake volume of 80 %.
        preferences.setGentleWakeDuration(2);
        preferences.setAlarmStream(AudioManager.STREAM_ALARM);
        preferences.commit();
        Alarm alarm = makeAlarm("Disco", editor -> {
            // Row 11 picks the wake sound: choice 0 in the first dialog, then sound 2 in the next.
            // Row 7 turns on vibration, as the check below confirms.
            pick(tapRow(editor, 11), 0);
            pick(ShadowDialog.getLatestDialog(), 2);
            tapRow(editor, 7);
        });
        assertTrue(alarm.isVibrate());
        ring(alarm);

        MediaPlayer player = lastPlayer();
        assertEquals(raw(R.raw.disco), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The stream is pushed to its maximum; loudness is then set through the player's own
        // volume instead.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0.001f);
        idle(60);
        // The ramp is linear from 0 to 0.8 over 120 s: after 60 s, 0.8 × 60 / 120 = 0.4. At 130 s
        // it has reached its 0.8 ceiling and holds there.
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.01f);
        idle(70);
        assertEquals(0.8f, shadowOf(player).getLeftVolume(), 0.01f);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The pattern is 500 ms off and 500 ms on, repeated.
        assertArrayEquals(new long[] { 500, 500 }, shadowOf(vibrator).getPattern());
    }

    @Test
    public void aWakeSoundThatCannotPlayGivesWayToTheBuzzer() throws Exception {
        // Sound 4 is made to fail, so the service must fall back to the buzzer.
        broken = raw(R.raw.groove);
        ring(makeAlarm("Groove", editor -> {
            pick(tapRow(editor, 11), 0);
            pick(ShadowDialog.getLatestDialog(), 4);
        }));

        // The buzzer is opened as a raw resource file descriptor; its fd, offset and length must
        // equal what the player was given. The descriptor is closed at the end.
        AssetFileDescriptor buzzer = app.getResources().openRawResourceFd(R.raw.buzzer);
        assertEquals(DataSource.toDataSource(buzzer.getFileDescriptor(), buzzer.getStartOffset(), buzzer.getLength()),
                shadowOf(lastPlayer()).getDataSource());
        assertTrue(lastPlayer().isPlaying());
        buzzer.close();
    }

    @Test
    public void aVibratingAlarmWithNoSoundStopsVibratingOnSnooze() throws Exception {
        // Built without the editor: stored by addAlarm and scheduled directly, with an empty list
        // of sounds so only vibration runs.
        Alarm alarm = new Alarm();
        alarm.setVibrate(true);
        alarm.setWakeupSource(new AudioAlarmSource(new ArrayList<Uri>(), true));
        Alarm.scheduleAlarm(addAlarm(alarm), app);
        Activity home = ring(alarm);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        home.findViewById(R.id.snooze_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the service runs its teardown; the vibrator must be off afterwards.
        alarmService.destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void snoozeStopsTheSoundAndSetsTheAlarmAgain() throws Exception {
        // A bedtime dimmer of 30 is expected to leave the screen at brightness 0.3 after snoozing.
        preferences.setBedtimeDimmer(30);
        preferences.commit();
        // Row 6 sets a 5-minute snooze, checked below as a new trigger 5 × 60000 ms ahead.
        Alarm alarm = makeAlarm("Snoozy", editor -> enterText(tapRow(editor, 6), "5"));
        Activity home = ring(alarm);
        MediaPlayer player = lastPlayer();

        home.findViewById(R.id.snooze_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Snoozing asks for the alarm service to stop; destroying it must release the player,
        // leaving it in the END state.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        alarmService.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(0.3f, home.getWindow().getAttributes().screenBrightness, 0.01f);
        // The snooze is logged as exactly one event in the stats provider.
        waitUntil(() -> count(StatsProvider.EVENTS_CONTENT_URI) == 1);
        assertEquals(StatEvent.Type.Snooze, lastEventType());
        assertTrue(isScheduledIn(alarm, 5 * 60000));
    }

    @Test
    public void wakingUpStopsTheAlarmAndSetsItForTheNextDay() throws Exception {
        Calendar justNow = Calendar.getInstance();
        justNow.add(Calendar.MINUTE, -1);
        Alarm alarm = makeAlarm("Daily", editor -> {
            TimePickerDialog time = (TimePickerDialog) tapRow(editor, 4);
            // Setting the alarm a minute in the past makes its next time almost a day away.
            time.updateTime(justNow.get(Calendar.HOUR_OF_DAY), justNow.get(Calendar.MINUTE));
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        Activity home = ring(alarm);
        MediaPlayer player = lastPlayer();

        slide(home);

        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        alarmService.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        waitUntil(() -> count(StatsProvider.EVENTS_CONTENT_URI) == 1);
        assertEquals(StatEvent.Type.Wake, lastEventType());
        // next is an offset from now. A daily alarm set one minute ago gives about 24 h − 1 min =
        // 86,340,000 ms, which exceeds 23 × 3600000 = 82,800,000.
        long next = readAlarm(alarm.getAlarmId()).getNextAlarmTimeInMillis();
        assertTrue(next > 23 * 3600000L);
        assertTrue(isScheduledIn(alarm, next));
    }

    @Test
    public void theAlarmGivesUpAfterTenMinutes() throws Exception {
        Alarm alarm = makeAlarm("Heavy sleeper", editor -> { });
        ring(alarm);
        // After 9 minutes no give-up broadcast has been sent yet.
        idle(9 * 60);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> Alarm.ALARM_KILLED_ACTION.equals(i.getAction())));

        // At the tenth minute the alarm gives up: it broadcasts the killed action with its id and
        // stops its own service.
        idle(60);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Alarm.ALARM_KILLED_ACTION.equals(i.getAction())
                && i.getLongExtra(Alarm.EXTRA_ALARM_ID, -1) == alarm.getAlarmId()));
        assertTrue(shadowOf(alarmService.get()).isStoppedBySelf());
        // The receiver stops the service by the action the manifest gives it.
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(AlarmService.class.getName(), app.getPackageManager().resolveService(stop, 0).serviceInfo.name);
    }

    @Test
    public void theBedtimeSoundFadesOutOverTheSleepTimer() throws Exception {
        // The bedtime sound starts at 60 % and fades to nothing over the sleep timer.
        preferences.setSleepVolume(60);
        preferences.commit();
        // The host starts with the music stream silent; here it is turned up, as on a device in use.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        makeAlarm("Night", editor -> {
            // Row 9 picks the bedtime sound (choice 1, then sound 2) and row 10 sets a 2-minute
            // timer.
            pick(tapRow(editor, 9), 1);
            pick(ShadowDialog.getLatestDialog(), 2);
            enterText(tapRow(editor, 10), "2");
        });
        Activity home = startApp();
        // With no alarm ringing, the slide starts the night, and the night starts the sleep
        // service.
        slide(home);
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        startService(SleepService.class);

        MediaPlayer player = lastPlayer();
        assertEquals(raw(R.raw.sleepto_ocean), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(0.6f, shadowOf(player).getLeftVolume(), 0.001f);
        TextView minutesLeft = (TextView) home.findViewById(R.id.sleep_timer_remain);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.sleep_timer_group).getVisibility());
        // The remaining time is shown in whole minutes, so 2 appears right after the start.
        assertEquals("2", minutesLeft.getText().toString());

        idle(60);
        // The fade is linear over 120 s: after 60 s, 0.6 × (1 − 60 / 120) = 0.3.
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0.01f);
        // A tick a second, each with the timer's end, two minutes after the start.
        List<Intent> ticks = new ArrayList<>();
        shadowOf(app).getBroadcastIntents().stream().filter(i -> SleepService.SLEEP_SERVICE_BROADCAST_ACTION.equals(i.getAction())).forEach(ticks::add);
        // 61 ticks over 60 s: one at the start plus one for each second that follows.
        assertEquals(61, ticks.size());
        long end = ticks.get(0).getLongExtra(SleepService.SLEEP_SERVICE_END_TIME_EXTRA, 0);
        // The end time is about 120000 ms after now, within 10 s either way.
        assertTrue(Math.abs(end - System.currentTimeMillis() - 120000) < 10000);
        assertTrue(ticks.stream().allMatch(i -> i.getLongExtra(SleepService.SLEEP_SERVICE_END_TIME_EXTRA, 0) == end));

        idle(65);
        // After 125 s in all, the timer has run out: the player is released and the timer group is
        // hidden.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(View.GONE, home.findViewById(R.id.sleep_timer_group).getVisibility());
    }

    @Test
    public void aBedtimeSoundPlaysOnPastTheEndOfItsFile() throws Exception {
        // The sleep sounds last 0.6 s. The host's player doubles its events at each loop, so it is watched for 2 s only.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // One alarm with a timer of 0 and one with 2 minutes, so both cases are played past the
        // file's end.
        for (String timer : new String[] { "0", "2" }) {
            makeAlarm("Timer " + timer, editor -> {
                pick(tapRow(editor, 9), 1);
                pick(ShadowDialog.getLatestDialog(), 2);
                enterText(tapRow(editor, 10), timer);
            });
        }
        Activity home = startApp();
        for (int alarm = 0; alarm < 2; alarm++) {
            slide(home);
            // With two alarms stored, the slide first asks which alarm the night is for; the loop
            // picks each in turn.
            waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
            pick(ShadowDialog.getLatestDialog(), alarm);
            ServiceController<SleepService> sleep = startService(SleepService.class);
            idle(2);
            // Two seconds is more than three lengths of the 0.6 s file, so playback must have
            // looped.
            assertTrue(lastPlayer().isPlaying());
            // Waking ends the night, which stops the service.
            slide(home);
            sleep.destroy();
        }
    }

    @Test
    public void aBedtimeSoundThatCannotLoadIsReleasedWhenTheNightEnds() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        makeAlarm("Night", editor -> {
            pick(tapRow(editor, 9), 1);
            pick(ShadowDialog.getLatestDialog(), 2);
        });
        // The bedtime sound is made to fail after the alarm is saved, so only its playback is
        // affected.
        broken = raw(R.raw.sleepto_ocean);
        Activity home = startApp();
        slide(home);
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        ServiceController<SleepService> sleep = startService(SleepService.class);
        MediaPlayer player = lastPlayer();
        // The refused source leaves the player in IDLE; it is never prepared or started.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());

        slide(home);
        sleep.destroy();
        // Ending the night and destroying the service must still release the unloaded player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** The device's music store, with one song. */
    public static class MusicStore extends ContentProvider {
        /**
         * Fills one row for whatever columns the caller asks for: "title" and "artist" by name,
         * and every other column, album included, with "Dawn". The uri and selection are ignored,
         * and a projection must be given.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals("title") ? "Morning Song" : projection[i].equals("artist") ? "The Larks" : "Dawn";
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Returning true marks the provider ready; it serves only queries, and writes change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Picks the song as the music of the editor row, through the system's audio picker. */
    private static void pickSong(Activity editor, int row, Uri song) {
        // Row 9 opens the system picker at choice 2 of its type dialog, other rows at choice 1.
        // The request sent for a result is then answered with the song's uri.
        pick(tapRow(editor, row), row == 9 ? 2 : 1);
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(song));
    }

    @Test
    public void musicFromTheMediaStoreIsRecorded() throws Exception {
        Robolectric.setupContentProvider(MusicStore.class, "media");
        Uri song = Uri.parse("content://media/external/audio/media/7");
        Alarm alarm = makeAlarm("Music", editor -> {
            pickSong(editor, 9, song);
            pickSong(editor, 11, song);
        });
        // The wake sound takes its name from the store's title column.
        assertEquals("Morning Song", alarm.getWakeupSource().getName());
        Activity home = startApp();
        slide(home);
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        startService(SleepService.class);
        ring(alarm);

        // The song is recorded once when the night starts and once when the alarm rings, so two
        // rows are expected.
        waitUntil(() -> count(StatsProvider.MUSIC_CONTENT_URI) == 2);
        // Sorting by _id puts the rows in the order they were written: Sleep first, then Wake.
        Cursor cursor = app.getContentResolver().query(StatsProvider.MUSIC_CONTENT_URI, null, null, null, "_id");
        List<StatEvent.Type> types = new ArrayList<>();
        while (cursor.moveToNext()) {
            StatMusic music = StatsProvider.statMusicFromCursor(cursor);
            assertEquals("The Larks", music.getArtist());
            assertEquals("Dawn", music.getAlbum());
            types.add(music.getEventType());
        }
        cursor.close();
        assertEquals(Arrays.asList(StatEvent.Type.Sleep, StatEvent.Type.Wake), types);
    }
}

