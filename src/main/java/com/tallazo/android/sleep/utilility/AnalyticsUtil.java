/*
 * Creates one shared instance on first use and writes each event as one info line of the app's
 * Log.
 */
package com.tallazo.android.sleep.utilility;

import android.content.Context;

/**
 * Records the app's usage events (category and action). No analytics service is part of the
 * app, so the events go to the app's log.
 */
public class AnalyticsUtil {

	private final static String TAG = "AnalyticsUtil";

	private static AnalyticsUtil instance;

	/**
	 * Synchronized, so two threads making the first call at the same moment cannot create two
	 * instances.
	 */
	synchronized public static AnalyticsUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsUtil();
		}
		return instance;
	}

	public void trackEvent(String category, String action) {
		// For example, category "Alarm" with action "Set" logs "Alarm: Set".
		Log.i(TAG, category + ": " + action);
	}
}
