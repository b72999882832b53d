/*
 * Stand-in for the YuMe video ad SDK, which this source does not ship.
 */
package com.calrefen.android.sdk;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

public interface YuMeAPIInterface {
	void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException;

	void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException;

	void YuMeSDK_SetParentView(FrameLayout parentView, VideoView videoView, View overlayView) throws YuMeException;

	void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType) throws YuMeException;

	void YuMeSDK_DeInit() throws YuMeException;
}
