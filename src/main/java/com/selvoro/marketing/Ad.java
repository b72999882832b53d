/*
 * Fills one layout with a banner by trying the Adshandy web ad first and falling back to AdMob
 * when Adshandy reports no ad. Everything is built only when MyApplication.Ads is true at
 * construction; otherwise every method does nothing. start retries roughly every 30 seconds on a
 * timer, and runLoad blocks a new attempt while one is still pending. The expected order of calls
 * is start, then stop, then destroy.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import com.selvoro.settings.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class Ad {
	
	public static final long DELAY_NONE = 0;
	public static final long DELAY_DEFAULT = 500;
	
	/**
	 * Created on the constructing thread's Looper; the Timer runs on its own thread, so each tick
	 * posts here to touch the views on the main thread.
	 */
	private Handler handler = new Handler();
	
	private AdMob adMob;
	private Adshandy adshandy;
	private Timer timer;
	
	/**
	 * Set when an attempt begins and cleared when Adshandy has an ad or when AdMob reports either
	 * result, so ticks during a pending attempt are skipped.
	 */
	private boolean runLoad = false;
	
	public Ad(Activity activity, LinearLayout linearLayout) {
		if (MyApplication.Ads) {
			adshandy = new Adshandy(activity, linearLayout);
			adshandy.setOnAdshandyListener(new OnAdListener() {
				public void isAdAvailable(boolean available) {
					if (available) {
						runLoad = false;
					} else {
						adMob.start();
					}
				}
			});
			
			adMob = new AdMob(activity, linearLayout);
			adMob.setOnAdMobListener(new OnAdListener() {
				public void isAdAvailable(boolean available) {
					runLoad = false;
				}
			});
		}
	}
	
	public void start(long delay) {
		if (adshandy != null) {
			// Reset so that an attempt cut off by an earlier stop does not block the first tick.
			runLoad = false;
			
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							if (!runLoad) {
								runLoad = true;
								
								adshandy.start();
							}
						}
					});
				}
			}, delay, 30000);
		}
	}
	
	public void stop() {
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer cannot schedule again, so the field is cleared and start makes a
			// new one.
			timer = null;
		}
		if (adshandy != null) {
			adshandy.stop();
		}
		if (adMob != null) {
			adMob.stop();
		}
	}
	
	public void destroy(boolean purgeHistory) {
		if (adshandy != null) {
			adshandy.destroy(purgeHistory);
		}
		if (adMob != null) {
			adMob.destroy();
		}
	}
	
	interface OnAdListener {
		public void isAdAvailable(boolean available);
	}
	
}
