// Stand-in for the ad network's SDK that shows no ads: only the members this app calls.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * An ad slot that never shows an ad and takes no room. No ad network is reachable, so every
 * {@link #loadAd(AdRequest)} fails with {@link AdRequest.ErrorCode#NETWORK_ERROR}; the failure
 * reaches the listener later on the main thread, as a failed network answer would.
 */
public class AdView extends View implements Ad {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private AdListener adListener;

	/**
	 * adSize and adUnitId are ignored here; the SDK's AdView uses them to size its slot and
	 * request ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NETWORK_ERROR);
				}
			}
		});
	}

	/**
	 * No ad is ever shown, so the view is always 0x0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
