/*
 * Plays an alarm's bedtime source from a started service and, when the alarm has a sleep timer,
 * lowers the volume once per second until it reaches zero and playback stops. onStartCommand loads
 * the alarm by id, then play replaces any current player, sets the starting volume and per-second
 * fade step, and queues the first fader message. One Handler drives two repeating messages: the
 * fader, which lowers the shared currentVolume, and a once-per-second broadcast of the timer's end
 * time until that time passes. stop releases the player, cancels both messages and broadcasts the
 * end action; it runs before every new play, when the fade completes and on destroy.
 */
package com.tallazo.android.sleep.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.utilility.Preferences;

import java.io.IOException;

/**
 * Sleep service
 * Plays the bedtime source of an alarm, fading it out over the sleep timer
 * and broadcasting the timer's end time while it runs
 */
public class SleepService extends Service {
    
    private static final String TAG = "SleepService";
    
    public static final String SLEEP_SERVICE_BROADCAST_ACTION = "sleep_service_broadcast_action";
    public static final String SLEEP_SERVICE_END_TIME_EXTRA = "sleep_service_end_time_extra";
    public static final String SLEEP_SERVICE_END_ACTION = "sleep_service_end_action";
    
    /**
     * Message codes for the handler: BROADCAST repeats the end-time broadcast and FADER repeats a
     * volume step.
     */
    private static final int BROADCAST = 1002;
    private static final int FADER = 1001;
    
    private MediaPlayer player;
    /**
     * Set only after the source was set and startAlarm returned without throwing; stop uses it to
     * choose between stopping the player and merely releasing it.
     */
    private boolean playing;
    
    private float currentVolume;
    /**
     * Volume removed on each fader tick, chosen so the starting volume reaches zero over the sleep
     * timer.
     */
    private float gentleSleepScale;
    
    private Alarm currentAlarm;
    private long startTime;
    private long endTime;
    
    private Preferences preferences;
    
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        Log.w(TAG, "no binding!!!");
        return null;
    }
    
    @Override
    public void onCreate(){
        super.onCreate();
        
        preferences = new Preferences(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        stop();
    }
    
    /**
     * The alarm id arrives as a long extra; a missing intent, a missing id or an id with no stored
     * alarm stops the service without a restart. A new start while an alarm is active replaces it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if(intent == null){
            stopSelf();
            return START_NOT_STICKY;
        }

        long id = intent.getLongExtra("intent.extra.alarm.id", -1);
        if(id == -1){
            stopSelf();
            return START_NOT_STICKY;
        }
        
        Uri uri = AlarmProvider.getContentUri(id);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        
        Alarm alarm = AlarmProvider.singleAlarmFromCursor(cursor);
        
        cursor.close();
        
        if(alarm == null){
            stopSelf();
            return START_NOT_STICKY;
        }
        
        if(currentAlarm != null){
            // Cancels the old alarm's pending fade step; play then stops its player as well.
            stopFader();
        }
        
        //start alarm
        play(alarm);
        currentAlarm = alarm;
        startTime = System.currentTimeMillis();
        
        //start end timer
        long duration = 1000 * 60 * alarm.getSleepTimerDuration();
        // The timer is in minutes, so 30 gives 1,800,000 ms. With no timer endTime stays 0 and no
        // end-time broadcasts are sent.
        if(duration > 0){
            endTime = startTime + duration;
            
            // Sent at once rather than delayed so listeners get the end time immediately; the
            // handler then repeats it each second.
            handler.sendMessage(handler.obtainMessage(BROADCAST));
        }else{
            endTime = 0;
        }

        return START_STICKY;
    }
    
    /**
     * Calls stop first, so each play releases the previous player and also sends the end
     * broadcast. If the bedtime source yields no URI, nothing plays and no music stat is sent.
     */
    private void play(Alarm alarm){
        stop();
        
        Uri playerSourceUri = alarm.getBedtimeSource().getNextContentUri();
        if(playerSourceUri != null){
            player = new MediaPlayer();
            player.setLooping(true);
            // After a playback error the player is released and dropped, so the next fader tick
            // finds it null and calls stop.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.stop();
                    mp.release();
                    player = null;
                    return true;
                }
            });
    
            try{
                // The stored sleep volume is a percentage, mapped to the 0..1 range that
                // MediaPlayer takes.
                currentVolume = preferences.getSleepVolume()/100f;
                int sleepTimer = alarm.getSleepTimerDuration();
                player.setVolume(currentVolume, currentVolume);
                if(sleepTimer > 0){
                    // Step per one-second tick: a volume of 80 gives 0.8, and a 20 minute timer
                    // gives 1200 ticks, so each tick removes about 0.000667.
                    gentleSleepScale = currentVolume/(sleepTimer * 60);
                    startFader(alarm);
                }else{
                    gentleSleepScale = 0f;
                }
                
                player.setDataSource(this, playerSourceUri);
                // Playback starts only if the music stream is not muted, yet playing is set to
                // true below in both cases.
                startAlarm(player);
                
                startTime = System.currentTimeMillis();
                playing = true;
            }
            catch (Exception ex){
                // After a failed load playing stays false, so stop will only release this player.
                player.reset();
                Log.e(TAG, "failed to load sound", ex);
            }
            
            // Looks up artist and album for the played URI and reports them as a bedtime music
            // stat unless both are empty.
            String[] projection = new String[]{MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM};
            Cursor cursor = getContentResolver().query(playerSourceUri, projection, null, null, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                    
                    if(!(TextUtils.isEmpty(artist) && TextUtils.isEmpty(album))){
                        Intent intent = new Intent("com.tallazo.android.sleep.stats.music.BEDTIME_ACTION");
                        intent.putExtra("extra_stat_event_album", album);
                        intent.putExtra("extra_stat_event_artist", artist);
                        sendBroadcast(intent);
                    }
                }
                
                cursor.close();
            }
        }
    }
    
    /**
     * Queues the first fade step one second ahead with the alarm attached; the handler reposts it
     * on each tick.
     */
    private void startFader(Alarm alarm){
        //send message every 1 second updating the volume of the music playing
        //wait until volume is 0 to stop playback
        
        
        //post fader message in 1 second
        handler.sendMessageDelayed(handler.obtainMessage(FADER, alarm), 1000);
    }
    
    /**
     * Removes every pending fade step, so no further volume change or fade-driven stop happens.
     */
    private void stopFader(){
        handler.removeMessages(FADER);
    }
    
    /**
     * Prepares synchronously and starts only when the music stream volume is nonzero; a muted
     * stream leaves the player prepared but idle.
     */
    private void startAlarm(MediaPlayer player) throws IllegalStateException, IOException {
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            player.start();
        }
    }
    
    /**
     * Works in any state: with no player it still cancels both messages and sends the end
     * broadcast.
     */
    private void stop(){
        if(playing){
            playing = false;
            
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } else if (player != null) {
            // A player that failed to load is released too.
            player.release();
            player = null;
        }
        
        stopFader();
        handler.removeMessages(BROADCAST);
        
        //notify that the sleep timer ended
        Intent intent = new Intent(SLEEP_SERVICE_END_ACTION);
        // Sent on every call, including the one at the start of each play.
        sendBroadcast(intent);
    }
    
    /**
     * Created with the service, so messages run on the thread that constructed it; both branches
     * read fields that play also writes.
     */
    private Handler handler = new Handler(){
        
        @Override
        public void handleMessage(Message msg){
            if(msg.what == FADER){
                // Once the volume is no longer above zero, or the player was dropped after an
                // error, the fade ends by stopping playback. From 0.8 in 0.000667 steps this takes
                // about 1200 ticks.
                if(currentVolume > 0f && player != null){
                    currentVolume = currentVolume - gentleSleepScale;
                    Log.d(TAG, "currentVolume is " + currentVolume);
                    player.setVolume(currentVolume, currentVolume);
                    player.setLooping(true);
                    
                    handler.sendMessageDelayed(handler.obtainMessage(FADER, msg.obj), 1000);
                }else{
                    stop();
                }
            }
            
            else if(msg.what == BROADCAST){
                Log.d(TAG, "broadcasting sleep timer");
                Intent intent = new Intent(SLEEP_SERVICE_BROADCAST_ACTION);
                intent.putExtra(SLEEP_SERVICE_END_TIME_EXTRA, endTime);
                sendBroadcast(intent);
                
                // Rebroadcasting ends once the current time reaches endTime; this does not stop
                // playback, which only the fader ends.
                if(System.currentTimeMillis() < endTime){
                    handler.sendMessageDelayed(handler.obtainMessage(BROADCAST), 1000);
                }
            }
        }
    };
    
}
