/*
 * Stand-in for the AdMob SDK (com.google.ads), which this source does not ship.
 * A plain empty view that serves no ads: a load reports onFailedToReceiveAd (NO_FILL).
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {

	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			// Fails inside loadAd itself, unlike AdMob, which reports the result later.
			adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	public void stopLoading() {
	}

	public void destroy() {
	}
}
