/*
 * Stand-in for the YuMe video ad SDK, which this source does not ship.
 */
package com.calrefen.android.sdk;

public enum YuMeAdEvent { YUME_ADEVENT_ADREADY, YUME_ADEVENT_ADNOTREADY, YUME_ADEVENT_ADPLAYING, YUME_ADEVENT_ADCOMPLETED, YUME_ADEVENT_ADEXPIRED }
