/*
 * Stand-in for the AdMob SDK (com.google.ads), which this source does not ship.
 */
package com.google.ads;

public enum AdSize { SMART_BANNER }
