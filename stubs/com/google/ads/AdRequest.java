// Stand-in for the ad network's SDK that shows no ads: only the members this app calls.
package com.google.ads;

/**
 * A request for one ad, passed to {@link AdView#loadAd(AdRequest)}.
 */
public class AdRequest {

	/**
	 * Why an ad request failed.
	 */
	public enum ErrorCode {
		/**
		 * The only value here; the SDK's enum has others, such as NO_FILL.
		 */
		NETWORK_ERROR
	}
}
