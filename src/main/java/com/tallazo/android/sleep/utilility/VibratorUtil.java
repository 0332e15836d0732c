package com.tallazo.android.sleep.utilility;

import android.os.Vibrator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VibratorUtil {
	
	
	/**
	 * Looked up once by reflection. Null when this platform's Vibrator has no hasVibrator().
	 */
	private static Method hasVibratorMethod;
	static {
		try {
			hasVibratorMethod = Vibrator.class.getMethod("hasVibrator");
        } catch (NoSuchMethodException nsme) {
            // Bail out if the current Vibrator implementation doesn't support hasVibrator().
            hasVibratorMethod = null;
        }
	}
	
	public static boolean hasVibrator(Vibrator v) {
        if (hasVibratorMethod == null) {
            // Without the method, a vibrator is assumed to be present.
            return true;
        } else {
            try {
                // A null v throws NullPointerException, which none of the catches below handle.
                return (Boolean) hasVibratorMethod.invoke(v);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // assume a vibrator is present if the check fails
            return true;
        }
    }
}
