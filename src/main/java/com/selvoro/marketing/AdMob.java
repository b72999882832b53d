/*
 * Wraps an AdMob banner view that is added, hidden, to the given layout. start makes a fresh
 * request, and the SDK's receive and fail callbacks both go through setLayout, which shows or
 * hides the view and reports the result to the listener. The runLoad flag limits this to one
 * report per start and ignores any callback that arrives after stop.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMob implements AdListener {
	
	private AdView adView;
	private Ad.OnAdListener onAdListener;
	
	private boolean adAvailable = false;
	private boolean runLoad = false;
	
	AdMob(Activity activity, LinearLayout linearLayout) {
		adView = new AdView(activity, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adView.setAdListener(this);
		adView.setVisibility(View.GONE);
		
		linearLayout.addView(adView);
	}
	
	void start() {
		// Cancels any load still running and hides the view before a new request.
		stop();
		
		adAvailable = false;
		runLoad = true;
		
		// Initiate a generic request to load it with an ad
	    adView.loadAd(new AdRequest());
	}
	
	void stop() {
		runLoad = false;
		
		adView.setVisibility(View.GONE);
		adView.stopLoading();
	}
	
	void destroy() {
		if (adView != null) {
			adView.destroy();
		}
	}
	
	/**
	 * The runLoad check ignores callbacks after stop and any second callback for the same request.
	 */
	private void setLayout(boolean available) {
		if (runLoad) {
			runLoad = false;
			adAvailable = available;
			
			if (adAvailable) {
				adView.setVisibility(View.VISIBLE);
			} else {
				adView.setVisibility(View.GONE);
			}
			
			if (onAdListener != null) {
				// Ad's listener clears its own pending flag on either result.
				onAdListener.isAdAvailable(adAvailable);
			}
		}
	}
	
	boolean isAdAvailable() {
		return adAvailable;
	}
	
	void setOnAdMobListener(Ad.OnAdListener onAdListener) {
		this.onAdListener = onAdListener;
	}

	public void onDismissScreen(com.google.ads.Ad ad) {}

	public void onFailedToReceiveAd(com.google.ads.Ad ad, AdRequest.ErrorCode error) {
		setLayout(false);
	}

	public void onLeaveApplication(com.google.ads.Ad ad) {}

	public void onPresentScreen(com.google.ads.Ad ad) {}

	public void onReceiveAd(com.google.ads.Ad ad) {
		setLayout(true);
	}
	
}
