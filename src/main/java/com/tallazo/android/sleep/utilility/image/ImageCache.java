/*
 * Keeps bitmaps in memory by string key, holding each through a soft reference so the garbage
 * collector may reclaim them under memory pressure. The shared instance comes from the application
 * object through getImageCache rather than the constructor.
 */
package com.tallazo.android.sleep.utilility.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.tallazo.android.sleep.SleepApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {
	private final HashMap<String, SoftReference<Bitmap>> mSoftCache = new HashMap<String, SoftReference<Bitmap>>();

	public ImageCache(Context context) {}

	public static ImageCache getImageCache(Context context) {
        SleepApplication application = (SleepApplication) context.getApplicationContext();
        return application.getImageCache();
	}

	public Bitmap get(String key) {
		SoftReference<Bitmap> reference = mSoftCache.get(key);
		if (reference == null) {
			return null;
		}

		Bitmap bitmap = reference.get();
		if (bitmap == null) {
			// A cleared reference means the bitmap was collected, so the stale key is dropped and
			// the caller gets null, just as for a miss.
			mSoftCache.remove(key);
		}
		return bitmap;
	}

	public void put(String key, Bitmap bitmap) {
		mSoftCache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	public void flush() {
		mSoftCache.clear();
	}
}
