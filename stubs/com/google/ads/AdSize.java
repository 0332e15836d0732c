// Stand-in for the ad network's SDK that shows no ads: only the members this app calls.
package com.google.ads;

/**
 * The size of an ad slot, in dip.
 */
public class AdSize {

	/** The standard 320x50 banner. */
	public static final AdSize BANNER = new AdSize(50);

	/**
	 * Only a height is kept; the SDK's AdSize also has a width.
	 */
	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
