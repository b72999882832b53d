/*
 * Stand-in for the YuMe video ad SDK, which this source does not ship.
 */
package com.calrefen.android.sdk;

import android.content.Context;

public interface YuMeAppInterface {
	void YuMeSDK_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo);

	Context getActivityContext();

	Context getApplicationContext();

	int getStatusBarAndTitleBarHeight();
}
