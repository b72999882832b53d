/*
 * Placeholder provider screen that shows the ad layout for two seconds and then calls
 * VideoAd.checkout, which starts the next provider or the target and finishes this activity. The
 * timer starts in onStart and is cancelled in onStop, so leaving the screen before it fires stops
 * the chain; back presses are ignored.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoAdEmpty extends Activity {

	private static final long		TIMEOUT			= 2000;

	private final Handler handler = new Handler();
	private Timer timer;
	private boolean videoPlayed = false;
	
	/**
	 * Activity Methods
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videoad);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		super.onStart();

		startTimeout();
	}

	@Override
	protected void onStop() {
		super.onStop();

		stopTimeout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	}

	
	/**
	 * Private Methods
	 */
	private void startTimeout() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer fires on its own thread; posting through the handler moves checkout
				// onto the main thread.
				handler.post(new Runnable() {
					public void run() {
						nextActivity();
					}
				});
			}
		}, TIMEOUT);
	}
	
	private void stopTimeout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	private void nextActivity() {
		stopTimeout();
		VideoAd.checkout(this, videoPlayed);		
	}
}
