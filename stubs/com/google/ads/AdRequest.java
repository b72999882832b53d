/*
 * Stand-in for the AdMob SDK (com.google.ads), which this source does not ship.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode { NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST }
}
