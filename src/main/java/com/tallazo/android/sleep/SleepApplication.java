/*
 * Starts crash reporting as the process starts and keeps a single ImageCache for the whole app,
 * built on first request.
 */
package com.tallazo.android.sleep;

import android.app.Application;

import com.tallazo.android.sleep.utilility.image.ImageCache;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The application: starts crash reporting and holds the image cache shared by the screens.
 * No report server is set, so crash reports are collected but not sent anywhere.
 */
@ReportsCrashes(formKey = "")
public class SleepApplication extends Application {

	private ImageCache imageCache;

	@Override
	public void onCreate() {
		super.onCreate();
		// Called after super.onCreate, so reporting is set up before any screen is created.
		ACRA.init(this);
	}

	/**
	 * The cache is created on the first call and reused after that, so every caller gets the same
	 * instance.
	 */
	public ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache(this);
		}
		return imageCache;
	}
}
