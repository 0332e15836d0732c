// Stand-in for the ad network's SDK that shows no ads: only the members this app calls.
package com.google.ads;

/**
 * Receives the life-cycle events of an {@link Ad}.
 */
public interface AdListener {

	/** Called when an ad has been received. */
	void onReceiveAd(Ad ad);

	/** Called when an ad request failed. */
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	/** Called when a full-screen view is shown in front of the app. */
	void onPresentScreen(Ad ad);

	/** Called when that full-screen view is dismissed. */
	void onDismissScreen(Ad ad);

	/** Called when a click on the ad leaves the application. */
	void onLeaveApplication(Ad ad);
}
