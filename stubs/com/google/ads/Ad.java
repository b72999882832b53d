/*
 * Stand-in for the AdMob SDK (com.google.ads), which this source does not ship.
 * It serves no ads: every load reports onFailedToReceiveAd.
 */
package com.google.ads;

public interface Ad {
}
