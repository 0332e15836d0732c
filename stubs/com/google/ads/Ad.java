// Stand-in for the ad network's SDK that shows no ads: only the members this app calls.
package com.google.ads;

/**
 * Something that shows an ad; listeners are told which one an event came from.
 */
public interface Ad {
}
