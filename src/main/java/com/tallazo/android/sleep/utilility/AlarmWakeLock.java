package com.tallazo.android.sleep.utilility;

import android.content.Context;
import android.os.PowerManager;

public class AlarmWakeLock {

	private final static String TAG = "AlarmWakeLock";
	
    // the wake lock for the alarm service
    private static PowerManager.WakeLock cpuWakeLock = null;
    
    //tag used by the wake lock
    private final static String WAKE_LOCK_TAG = "com.tallazo.android.sleep.alarm_wake_lock";

	/**
     * Acquires the wake lock itself, this does not handle the timeout or stopping the service
     * 
     * @param context
     */
    synchronized public static void acquireCpuWakeLock(final Context context) {
        // Only one lock is held at a time. A repeat call returns without acquiring again, so one
        // releaseCpuLock undoes any number of acquires.
        if (cpuWakeLock != null) {
            Log.d(TAG, "Already acquired");
            return;
        }

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // These flags turn the screen on bright when acquired and keep it lit briefly after
        // release, not just the CPU.
        cpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_TAG);
        cpuWakeLock.acquire();
        Log.d(TAG, "wake lock acquired");
    }

    /**
     * Releases the CPU wake lock
     */
    synchronized public static void releaseCpuLock() {
        if (cpuWakeLock != null) {
            cpuWakeLock.release();
            // Cleared so that a later acquire creates a fresh lock.
            cpuWakeLock = null;
            Log.d(TAG, "wake lock released");
        }
    }

}
