/*
 * Stand-in for the YuMe video ad SDK, which this source does not ship.
 * It contacts no ad server: an initialised ad block is reported as not ready
 * (YUME_ADEVENT_ADNOTREADY), posted to the main thread as the SDK's events are.
 */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class YuMeAPIInterfaceImpl implements YuMeAPIInterface {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private YuMeAppInterface appInterface;

	public void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException {
		if (adParams == null || appInterface == null) {
			throw new YuMeException("Invalid parameters");
		}
		this.appInterface = appInterface;
	}

	public void YuMeSDK_InitAd(final YuMeAdBlockType adBlockType) throws YuMeException {
		if (appInterface == null) {
			throw new YuMeException("SDK not initialised");
		}
		final YuMeAppInterface target = appInterface;
		handler.post(new Runnable() {
			public void run() {
				target.YuMeSDK_EventListener(adBlockType, YuMeAdEvent.YUME_ADEVENT_ADNOTREADY, "false");
			}
		});
	}

	public void YuMeSDK_SetParentView(FrameLayout parentView, VideoView videoView, View overlayView) throws YuMeException {
		if (appInterface == null) {
			throw new YuMeException("SDK not initialised");
		}
	}

	public void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType) throws YuMeException {
		throw new YuMeException("No ad ready");
	}

	public void YuMeSDK_DeInit() throws YuMeException {
		appInterface = null;
	}
}
