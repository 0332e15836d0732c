/*
 * Runs an alarm as a started service: onStartCommand loads the alarm by id from the content
 * provider, and play starts looping audio on the chosen alarm stream, optional vibration and a
 * ten-minute timeout. A Handler drives two delayed messages over shared fields: KILLER ends the
 * alarm after the timeout, and FADER raises player volume once per second toward the preferred
 * level when gentle wake is set. A ringing or active call also ends the alarm; both ending paths
 * send a kill broadcast with the minutes elapsed and stop the service, whose onDestroy releases
 * the player and vibrator and unregisters the call listener. Starting a new alarm while one plays
 * first sends a kill broadcast for the old one.
 */
package com.tallazo.android.sleep.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.utilility.Preferences;

import java.io.IOException;

/**
 * Plays the current alarm's audio and vibration. If the phone
 * is in use, the alarm is killed and a kill broadcast is sent.
 */
public class AlarmService extends Service {
    
	private static final String TAG = "AlarmService";
	
    // We wait 10 minutes before automatically killing the alarm.
    private static final int ALARM_TIMEOUT_SECONDS = 10 * 60;

    // Play volume for phone call (player volume scale, 0.0 - 1.0)
    private static final float TELEPHONE_ALARM_VOLUME = 0.125f;
    
    // KILLER and FADER for timeout and ramp up
    private static final int FADER = 999;
    /**
     * Message codes for the handler; stop() removes both kinds, so no timeout or fade step
     * outlives the alarm that queued it.
     */
    private static final int KILLER = 1000;

	// The pattern we will use for the vibrator.
	private static final long [] vibratePattern = new long[] { 500, 500 };

	// Handler for received messages
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// stopSelf ends the service, and its onDestroy runs stop() to release the player and
			// vibrator.
			if (msg.what == KILLER) {				
				Log.d(TAG, "Killer initiatied");
				Alarm alarm = (Alarm) msg.obj;
				sendKillBroadcast(alarm);
				stopSelf();
			} else if (msg.what == FADER) {
				Log.d(TAG, "Current Volume: " + currentVolume + "   End Volume: " + endVolume);
				// Each tick adds gentleWakeScale and re-posts itself one second later until the
				// volume reaches endVolume or the error listener has released the player. Example:
				// wake volume 80 and a 2-minute duration give endVolume 0.8 and a step of 0.8 /
				// 120 ≈ 0.0067, reaching full volume after about 120 ticks.
				if (currentVolume < endVolume && player != null) {
					currentVolume += gentleWakeScale;
					player.setVolume(currentVolume, currentVolume);
					
					Log.d(TAG, "Current Volume: " + currentVolume);
					 
					// Send message again 1 second later
					handler.sendMessageDelayed(handler.obtainMessage(FADER, msg.obj), 1000L);
				} else {
					stopFader();
				}
			}
		}
		
	};
	
	// Currently playing alarm
	private Alarm currentAlarm;

	// Used for handling the vibrator
	private Vibrator vibrator;

	// Start time of alarm
	private long startTime;
	
	// Preferrences
	private Preferences preferences;
	
	/**
	 * Fade state shared between play() and the FADER handler, all on the 0.0–1.0 player volume
	 * scale.
	 */
	private float currentVolume;
	private float endVolume;
	private float gentleWakeScale;
    
	// Media player for the alarm sound.
    private MediaPlayer player;
    
    // Whether or not the alarm is started
    private boolean playing;    
    
    private TelephonyManager telephonyManager;
    /**
     * Ringing or off-hook ends the alarm at once with a kill broadcast; the idle state is ignored.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String ignored) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    sendKillBroadcast(currentAlarm);
                    stopSelf();
                    break;
            }
        }
    };
    
    
    private void sendKillBroadcast(Alarm alarm) {
    	
    	if (alarm != null) {
    		
    		Log.d(TAG, "send kill broadcast for alarm: " + alarm.getName());
    		
    		// Time since play() recorded startTime, rounded to whole minutes: 90,000 ms gives 1.5,
    		// which rounds to 2.
    		long millis = System.currentTimeMillis() - startTime;
    		int timeout = (int) Math.round(millis / 60000.0);
    		
    		Intent alarmKilled = new Intent("com.tallazo.android.sleep.ALARM_KILLED_ACTION");
    		alarmKilled.putExtra("intent.extra.alarm.id", alarm.getAlarmId());
    		alarmKilled.putExtra("kill_timeout", timeout);
    		
    		sendBroadcast(alarmKilled);
    	}
    }
    
    @Override
	public IBinder onBind(Intent intent) {
    	
		// Binding is not supported; the service is driven only through start intents.
		Log.w(TAG, "no binding!!!");
		return null;
        
    }
	
    @Override
    public void onCreate() {
    	
    	Log.d(TAG, "Creating alarm service");
    	
        preferences = new Preferences(this);
        
    	// Initialize vibration
	    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	    
	    // Get the phone state manager and start listening
	    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    // Listens for call-state changes for the whole life of the service; onDestroy unregisters
	    // with LISTEN_NONE.
	    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
    	
    	Log.d(TAG, "Destroying alarm service");
    	
    	// Releases playback and removes pending handler messages so no KILLER or FADER fires after
    	// the service is gone.
    	stop();
    	telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
    	// The system restarts a sticky service with a null intent after its process was killed;
    	// with no alarm to play the service stops.
    	if (intent == null) {
            Log.d(TAG, "starting alarm service, but no intent :(");
            stopSelf();
            return START_NOT_STICKY;
    	}
    	
        // -1 marks a missing id; each early-exit path stops the service and asks not to be
        // restarted.
        long id = intent.getLongExtra("intent.extra.alarm.id", -1);
        if (id == -1) {
            Log.d(TAG, "Starting alarm service, but no alarm ID");
            stopSelf();
            return START_NOT_STICKY;
        }
        Uri alarmUri = AlarmProvider.getContentUri(id);
        Cursor cursor = getContentResolver().query(alarmUri, null, null, null, null);
        Alarm alarm = AlarmProvider.singleAlarmFromCursor(cursor);
        cursor.close();
        
        if (alarm == null) {
        	
            Log.d(TAG, "Starting alarm service, but no alarm");
            stopSelf();
            return START_NOT_STICKY;
        }
        
        // A still-running alarm is reported as killed before being replaced; its player, vibration
        // and handler messages are cleared by the stop() call at the start of play().
        if (currentAlarm != null) {
        	
            Log.d(TAG, "Killing the current alarm: " + currentAlarm.getName());
        	sendKillBroadcast(currentAlarm);
        	currentAlarm = null;
        }
        
        currentAlarm = alarm;

        Log.d(TAG, "Starting Current Alarm: " + currentAlarm.getName());
        
        play(alarm);
        
        // START_STICKY asks the system to recreate the service after process death; that restart
        // delivers the null intent handled above.
        return START_STICKY;
    }
    
    private void play(Alarm alarm) {

    	Log.d(TAG, "Playing alarm: " + alarm.getName());
    	
    	// Clears any previous playback and the previous alarm's KILLER and FADER messages, so the
    	// new alarm gets a fresh ten-minute timeout.
    	stop();
    	
    	// Get the uri of the currently selected music
    	Uri contentUri = alarm.getWakeupSource().getNextContentUri();
    	
    	// With no content URI nothing is played, but vibration and the timeout below still start.
    	if (contentUri != null) {

    		Log.d(TAG, "Playing " + contentUri.toString());
        	
    		player = new MediaPlayer();
        	
    		// On a playback error the player is released and cleared; the FADER tick then stops
    		// because player is null, and stop() skips it.
    		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "Error playing alarm sound: " + what + " " + extra);
                    player.stop();
                    player.release();
                    player = null;
                    
                    return true;
                }
            });
        	
        	try {
        		
        		// During a call the chosen sound is replaced by the bundled buzzer at the fixed
        		// low volume, and no fade is started.
        		if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
        			
        			Log.d(TAG, "Phone is in use, using buzzer at telephone alarm volume");
        			// We can't use the selected alarm data source because
        			// the phone is in use.  Set the player to an alternative sound and
        			// with a low volume
        			player.setVolume(TELEPHONE_ALARM_VOLUME, TELEPHONE_ALARM_VOLUME);
        			setDataSourceFromResource(getResources(), player, R.raw.buzzer);
        			
        		} else {
        			
        			// The wake volume preference is a percentage, so 80 becomes 0.8. Without
        			// gentle wake the player starts at that level; with it, volume starts at zero
        			// and the step is endVolume divided by the duration in seconds.
        			endVolume = preferences.getWakeVolume() / 100f;
        	    	currentVolume = endVolume;
        			
        			int gentleWakeDuration = preferences.getGentleWakeDuration();
        			if (gentleWakeDuration >= 1) {
        				currentVolume = 0;
        				gentleWakeScale = endVolume / (gentleWakeDuration * 60);
        				// The first FADER tick is one second away, after startAlarm below has run
        				// on this same thread.
        				startFader(alarm);
        			}
        			
        			player.setVolume(currentVolume, currentVolume);
        			player.setDataSource(this, contentUri);
        		}
        		
        		startAlarm(player);
        		
        	} catch (Exception e) {
        		
        		Log.e(TAG, "exception playing alarm", e);
        		
        		// Returns the player to its idle state so a new data source can be set; if the
        		// fallback also fails, only vibration and the timeout remain.
        		player.reset();
        		
        		try {
        			
        			Log.d(TAG, "trying to use the default buzzer sound");
        			setDataSourceFromResource(getResources(), player, R.raw.buzzer);
        			startAlarm(player);
        			
        		} catch (Exception ee) {
        			
        			Log.e(TAG, "failed to load any sound", ee);
        		}
        	}
        	
        	// Query for Artist & Album if available in the metadata
        	// and send to Stats - this is the equivalent of an alarm start
        	final String[] columns = new String[] {
        			MediaStore.Audio.AudioColumns.ARTIST,
        			MediaStore.Audio.AudioColumns.ALBUM
        	};
        	// A null cursor skips the stats broadcast, which is sent only when artist or album
        	// text is present.
        	Cursor cursor = getContentResolver().query(contentUri, columns, null, null, null);
        	if (cursor != null) {
        		if (cursor.moveToFirst()) {
        			String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
        			String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
        			if (!TextUtils.isEmpty(artist) || !TextUtils.isEmpty(album)) {
        				Intent intent = new Intent("com.tallazo.android.sleep.stats.music.WAKEUP_ACTION");
        				intent.putExtra("extra_stat_event_album", album);
        				intent.putExtra("extra_stat_event_artist", artist);
        				this.sendBroadcast(intent);
        			}
        		}
        		cursor.close();
        	}
        }
    	
    	// Check if we are vibrating alarm - depending if they set it
    	if (alarm.isVibrate()) {
    		Log.d(TAG, "starting the vibrator");
    		// Pattern {500, 500} with repeat index 0 waits 500 ms, vibrates 500 ms and repeats
    		// until cancel().
    		vibrator.vibrate(vibratePattern, 0);
    	} else {
    		vibrator.cancel();
    	}
    	
    	// Start the timeout for this alarm
    	Log.d(TAG, "Enabling the killer");
    	// The timeout starts after audio and vibration, and startTime is set last;
    	// sendKillBroadcast measures elapsed minutes from it.
    	enableKiller(alarm);
    	
    	//set time
    	startTime = System.currentTimeMillis();
    }
   
    
    private void startAlarm(MediaPlayer aPlayer) throws IllegalStateException, IOException {
        
    	AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    	int alarmStream = preferences.getAlarmStream();
		// Forces the chosen stream to its maximum, so the 0.0–1.0 player volume alone sets
		// loudness relative to that maximum.
		int maxVolume = audioManager.getStreamMaxVolume(alarmStream);
		audioManager.setStreamVolume(alarmStream, maxVolume, 0);
    	
        // The stream type must be set before prepare(); looping keeps the sound going until stop()
        // or the timeout.
        aPlayer.setAudioStreamType(alarmStream);
        aPlayer.setLooping(true);
        aPlayer.prepare();
        aPlayer.start();
        
    	// Set only after start() succeeds, so stop() knows whether to call player.stop() or just
    	// release.
    	playing = true;
    }
    
    private void setDataSourceFromResource(Resources resources, MediaPlayer aPlayer, int res)
            throws IllegalArgumentException, IllegalStateException, IOException {
    	
    	Log.d(TAG, "setting the media player data source to resource id: " + res);
    	
        // Raw resources are read through a descriptor with offset and length because they sit
        // inside the package file; the descriptor may be closed once setDataSource has returned.
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            aPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }
    
    private void stop() {
    	
    	Log.d(TAG, "stopping the alarm player");
    	
    	// A started player is stopped before release; one that never started is only released, in
    	// the else branch.
    	if (playing) {

    		Log.d(TAG, "stopping the vibrator");
    		vibrator.cancel();
    		
    		// Stop audio playing
    		if (player != null) {
    			Log.d(TAG, "stopping the media player");
    			player.stop();
    			player.release();
    			player = null;
    		}
    		
    		playing = false;
    	} else {
    		// Nothing played, but the vibration runs on its own and a failed player still holds
    		// its resources.
    		vibrator.cancel();
    		if (player != null) {
    			player.release();
    			player = null;
    		}
    	}
    	
    	// Handler messages are removed on both paths, so a stopped or replaced alarm never
    	// triggers a late kill broadcast or volume change.
    	Log.d(TAG, "disable killer and stop the fader");
    	
    	// Disable the killer
    	disableKiller();
    	
    	// Stop fader
       	stopFader();
       	
    }
    
    private void enableKiller(Alarm alarm) {
    	
    	Log.d(TAG, "start the killer");
    	// Carries the alarm so the kill broadcast names the alarm that timed out; 1000 * 600 gives
    	// a 600,000 ms delay.
    	handler.sendMessageDelayed(handler.obtainMessage(KILLER, alarm),
    			1000 * ALARM_TIMEOUT_SECONDS);
    }
    
    private void disableKiller() {
    	
    	Log.d(TAG, "stop the killer");
    	// Removes every pending KILLER message, whichever alarm it carries.
    	handler.removeMessages(KILLER);
    }
    
    private void startFader(Alarm alarm) {
    	
    	Log.d(TAG, "start the fader");
    	handler.sendMessageDelayed(handler.obtainMessage(FADER, alarm), 1000L);
    }
    
    private void stopFader() {
    	
    	Log.d(TAG, "stop the fader");
       	// Removes every queued FADER tick, ending any ramp in progress.
       	handler.removeMessages(FADER); 
    }
    
}
