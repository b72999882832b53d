package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrefen.android.sdk.YuMeAPIInterface;
import com.calrefen.android.sdk.YuMeAPIInterfaceImpl;
import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeAppInterface;
import com.calrefen.android.sdk.YuMeException;
import com.selvoro.talking.Options;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a loading text while the YuMe SDK prepares a preroll ad. If no ad event arrives within
 * TIMEOUT, the 5000 ms timer moves on through VideoAd.checkout with videoPlayed still false.
 */
public class YuMe extends Activity implements YuMeAppInterface {
	private static final boolean TEST = false;

	private static final long TIMEOUT = 5000;		// general timeout in milliseconds
	private static final long TIME_BACK_BUTTON_LOCKED = 15000;	// lock back button for this amount of time after start of video

	// -- member variables ----------------------------------------------------

	private final Handler handler = new Handler();

	private FrameLayout frameLayout;
	private VideoView videoView;
	private TextView textView;

	private Context context;

	private boolean videoPlayed = false;
	private long videoStarted;

	private Timer timer;

	// -- yume ----------------------------------------------------------------

	private YuMeAPIInterface yumeApiInterface;

	// -- Activity ------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dynamic layout

		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		{
			frameLayout = new FrameLayout(this);
			frameLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			{
				textView = new TextView(this);
				textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.CENTER);
				textView.setText("Loading...");
				textView.setTextSize(50);
				textView.setTextColor(Color.WHITE);
			}
			frameLayout.addView(textView);

			{
				videoView = new VideoView(this);
				videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				videoView.setVisibility(View.GONE);
			}

			// This needs the layout params set above, because it writes width and height into
			// them.
			setLayout(getResources().getConfiguration().orientation);

			// Index 0 puts the video view beneath the loading text in the frame.
			frameLayout.addView(videoView, 0);
		}
		relativeLayout.addView(frameLayout);

		// set the view layout
		setContentView(relativeLayout);

		context = this;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Lautstark einstellen
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();

		textView.setVisibility(View.VISIBLE);

		// A zero value keeps the back button locked until YUME_ADEVENT_ADPLAYING records a start
		// time.
		videoStarted = 0;

		startYuMe();
		// The timeout starts after the SDK calls have been made. playAd and nextActivity both
		// cancel it.
		startTimeout();
	}

	@Override
	protected void onStop() {
		super.onStop();

		stopTimeout();
		stopYuMe();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// -- lifecycle -----------------------------------------------------------

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setLayout(newConfig.orientation);
	}

	// -- timeout -------------------------------------------------------------

	/**
	 * start general timeout
	 */
	private void startTimeout() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so nextActivity is posted to the
				// handler. The handler was created with the activity, so nextActivity runs on the
				// main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						nextActivity();
					}
				});
			}
		}, TIMEOUT);
	}

	/**
	 * stop general timeout if still started
	 */
	private void stopTimeout() {
		// Calling this again after the timer is cancelled does nothing, so playAd, nextActivity
		// and onStop can each call it.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// -- yume ----------------------------------------------------------------

	/**
	 * initialize the YuMe SDK
	 */
	private void startYuMe() {
		yumeApiInterface = new YuMeAPIInterfaceImpl();

		// Create parameter sets to Init YuMe SDK.
		YuMeAdParams oAdParams = new YuMeAdParams();

		oAdParams.adServerUrl = Options.YUME_ADSERVERURL;
		oAdParams.domainId = "YOUR_YUME_DOMAIN_ID";
		oAdParams.qsParams = Options.YUME_QSPARAMS;
		oAdParams.storageSize = 50;
		oAdParams.adTimeout = 20;
		oAdParams.bSupportMP4 = true;
		oAdParams.bSupport3GPP = false;
		oAdParams.bSupportHighBitRate = true;
		oAdParams.bSupportAutoNetworkDetect = true;

		try {
			// Initialize the YuMe SDK, and pass this as context
			yumeApiInterface.YuMeSDK_Init(oAdParams, this);
		} catch (YuMeException e) {
			// ignore
		}

		try {
			yumeApiInterface.YuMeSDK_InitAd(YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL);
		} catch (YuMeException e) {
			// ignore
		}

		try {
			// Set the parent view and the video view for the ad
			yumeApiInterface.YuMeSDK_SetParentView(frameLayout, videoView, null);
		} catch (YuMeException e) {
			// ignore
		}
	}

	/**
	 * shut down the YuMe SDK
	 */
	private void stopYuMe() {
		try {
			yumeApiInterface.YuMeSDK_DeInit();
		} catch (YuMeException e) {
			// ignore
		}

		// Each onStart builds a new SDK instance, so the old reference is dropped after DeInit.
		yumeApiInterface = null;
	}

	// -- layout --------------------------------------------------------------

	@SuppressWarnings("deprecation")
	private void setLayout(int orientation) {
		DisplayMetrics displayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Both views get the full display size in pixels. The orientation argument is not read, so
		// a rotation simply measures the display again.
		frameLayout.getLayoutParams().width = displayMetrics.widthPixels;
		frameLayout.getLayoutParams().height = displayMetrics.heightPixels;

		videoView.getLayoutParams().width = displayMetrics.widthPixels;
		videoView.getLayoutParams().height = displayMetrics.heightPixels;
	}

	// -- handle activities ---------------------------------------------------

	/**
	 * start next activity
	 */
	private void nextActivity() {
		stopTimeout();

		// next video
		VideoAd.checkout(this, videoPlayed);
	}

	// -- play global ad ------------------------------------------------------

	/**
	 * plays the global ad
	 */
	private void playAd() {
		stopTimeout();

		// set textView and videoView visibility
		textView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);

		try {
			// Tell YuMe SDK to display the ad
			yumeApiInterface.YuMeSDK_ShowAd(YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL);
		} catch (YuMeException e) {
			// ignore
		}
	}

	// -- YuMe events ---------------------------------------------------------

	@Override
	public void YuMeSDK_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo) {
		// Events that arrive after finishing are ignored, so the next activity is not started
		// twice.
		if(!isFinishing()) {		// only if not already finishing
			switch (adEvent) {
			case YUME_ADEVENT_ADREADY:		// Event fired when the ad blocks are ready to play
				// An ad plays only when eventInfo is "true". Otherwise the screen waits for a
				// later event or the timeout.
				if (eventInfo.equalsIgnoreCase("true")) {
					playAd();
				}
				break;
			case YUME_ADEVENT_ADNOTREADY:	// Event fired when the ad block is not ready
				nextActivity();
				break;
			case YUME_ADEVENT_ADPLAYING:	// Event fired when the ad is playing
				videoPlayed = true;			// set videoPlayed = true
				videoStarted = System.currentTimeMillis();
				break;
			case YUME_ADEVENT_ADCOMPLETED:	// Event fired when the ads are played completely
				nextActivity();
				break;
			case YUME_ADEVENT_ADEXPIRED:
				nextActivity();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public Context getActivityContext() {
		return this;
	}

	/**
	 * This returns the activity itself, stored in onCreate, rather than the application context.
	 */
	@Override
	public Context getApplicationContext() {
		return context;
	}

	@Override
	public int getStatusBarAndTitleBarHeight() {
		// Zero tells the SDK there is no status or title bar height to subtract.
		return 0;
	}

	// -- back button ---------------------------------------------------------

	@Override
	public void onBackPressed() {
		// Back is ignored until the ad has played for 15000 ms. For example, if playback starts at
		// t, back works only after t + 15000.
		if(videoStarted > 0) {
			long time = System.currentTimeMillis();

			if(time > videoStarted + TIME_BACK_BUTTON_LOCKED) {
				nextActivity();
			}
		}
	}
}
