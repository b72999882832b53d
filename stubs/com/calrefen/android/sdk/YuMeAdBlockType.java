/*
 * Stand-in for the YuMe video ad SDK, which this source does not ship.
 */
package com.calrefen.android.sdk;

public enum YuMeAdBlockType { YUME_ADBLOCKTYPE_PREROLL, YUME_ADBLOCKTYPE_MIDROLL, YUME_ADBLOCKTYPE_POSTROLL }
