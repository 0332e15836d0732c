package com.tallazo.android.sleep.utilility;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.google.ads.AdSize;

/**
 * Helper class for deciding on ad sizes
 *
 */
public class AdHelper {

	/**
	 * Static method to get ad size
	 * @param context
	 * @return
	 */
	public static AdSize GetAdSize(Context context) {
		// Width is the default display's width in pixels.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		
		// BANNER is the value returned for every width.
		AdSize adSize = AdSize.BANNER;
		if (width < 728 && width < 468) {
			adSize = AdSize.BANNER;
		}
				
		return adSize;
	}

	/**
	 * Static method to get height
	 * @param context
	 * @return
	 */
	public static int GetAdHeight(Context context, Boolean iHomeAd) {
		int toGo = 0;
		// iHomeAd must not be null, since unboxing a null Boolean throws. Example: a
		// 640-pixel-wide display gives (int)(640 * 5/32) = 100 pixels.
		if (iHomeAd) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			float width = display.getWidth();
			
			//The iHome ad images use a 5:32 aspect ratio
			toGo = (int)(width * (5f/32f));
			
		} else {
			// Otherwise the height comes from the AdSize chosen by GetAdSize.
			AdSize adSize = GetAdSize(context);
			toGo = adSize.getHeight();
		}
		return toGo;
	}
}
