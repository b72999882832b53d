/*
 * Plays a server-chosen video ad full screen and then hands off through VideoAd.checkout. onCreate
 * posts version, user parameters and own apps to the pre-roll endpoint. A reply of the form
 * "videoUri,targetUri" sets the video source and the tap target; any other reply moves on at once.
 * A seven-second timer started in onStart moves on if the video never prepares. Completion, a
 * playback error, a tap on the playing ad (which also opens the target) and a back press after a
 * two-second lock all end in nextActivity, which cancels the timer and passes videoPlayed on.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public class Kaufcom extends Activity implements OnPreparedListener, OnErrorListener, OnCompletionListener, OnTouchListener {
	
	private static final boolean TEST = false;
	
	private static final int VERSION = 1;
	
	/**
	 * Milliseconds the ad may take to prepare before nextActivity runs.
	 */
	private static final long TIMEOUT = 7 * 1000;
	
	/**
	 * Set only in onPrepared. It gates taps and is passed to VideoAd.checkout.
	 */
	private boolean videoPlayed = false;
	
	private Timer timer;	
	private final Handler handler = new Handler();
	
	private VideoView videoView;
	private LinearLayout linearLayoutLogo;
	private ImageView imageViewLogo;
	private View view;
	
	private TextView textView;
	
	private String userAgent;
	
	/**
	 * Assigned in setData in the same step as the video URI. Because videoPlayed requires a
	 * prepared video, target is set whenever onTouch reads it.
	 */
	private String target;
	
	/**
	 * Zero means playback has not begun in this start cycle; onBackPressed measures the lock
	 * period from this value.
	 */
	private long videoStarted;
	private static final long TIME_BACK_BUTTON_LOCKED = 2 * 1000;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.videoad);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.FrameLayoutVideoAd);
        frameLayout.setOnTouchListener(this);
        setLogo(frameLayout);
		this.textView = (TextView) findViewById(R.id.TextViewVideoAd);
		this.videoView = new VideoView(this);
		this.videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		this.videoView.setOnPreparedListener(this);
		this.videoView.setOnErrorListener(this);
		this.videoView.setOnCompletionListener(this);
		// Inserted at index 0 so the logo bar and the waiting text from the layout stay in front
		// of the video.
		frameLayout.addView(this.videoView, 0);
		
		WebView webView = new WebView(this);
		this.userAgent = webView.getSettings().getUserAgentString();
		
		// Started once per creation. The reply usually arrives after onStart, and playback then
		// begins through setVideoURI and onPrepared.
		new DownloadFileAsync().execute("version=" + VERSION + "&" + UserInfos.UserParams(this).toString() + "&own_apps=" + UserInfos.getOwnAppsInstalled(this));
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Volume keys adjust the media stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		this.textView.setVisibility(View.VISIBLE);
		// Reset on each start, so the back-button lock applies again after the activity returns to
		// the foreground.
		this.videoStarted = 0;
		this.videoView.start();
		startTimeout();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopTimeout();
		// Playback is stopped along with the timeout.
		this.videoView.stopPlayback();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        this.videoView = null;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reached only for configuration changes the activity handles itself; the logo weight is
		// then recomputed for the new orientation.
		setLogoWeight();
	}

	private final class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
        protected String doInBackground(String... params) {
			InputStream inputStream = null;
			BufferedInputStream bufferedInputStream = null;
			String content = "";			
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);		// 3 seconds
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);				// 5 seconds
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParameters);
				defaultHttpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, Kaufcom.this.userAgent);
				HttpPost httpPost = new HttpPost("https://videopread.android.adhost.example/android/ad/pread/video_pread.pl");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// Pairs that do not split into exactly two parts are dropped before the form is
				// encoded.
				String[] ss = params[0].split("&");
				for(String s: ss) {
				    String[] t = s.split("=");
				    if (t.length == 2)
				    	nameValuePairs.add(new BasicNameValuePair(t[0], t[1]));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
				inputStream = httpResponse.getEntity().getContent();
				ByteArrayBuffer baf = new ByteArrayBuffer(20);
				bufferedInputStream = new BufferedInputStream(inputStream);
				int current = 0;
				while ((current = bufferedInputStream.read()) != -1)
					baf.append((byte) current);
				bufferedInputStream.close();
				inputStream.close();
				// Decoded with the default charset; it stays "" on any caught failure, which makes
				// setData move on.
				content = new String(baf.toByteArray());
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
			return content;
		}

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so setData can safely touch the VideoView.
            setData(result);
        }
    }

	private void startTimeout() {
		this.timer = new Timer();
		// Timer thread to handler, so nextActivity runs on the handler's thread.
		this.timer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {							
					public void run() {
						nextActivity();
					}
				});
			}						
		}, TIMEOUT);		
	}
	
	/**
	 * Safe to call repeatedly: the null check makes later calls do nothing.
	 */
	private void stopTimeout() {
		if(this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}		
	}
	
	private void nextActivity() {
		stopTimeout();
		VideoAd.checkout(this, this.videoPlayed);
	}

	private void setData(String data) {
		if (!isFinishing()) {
			// "v,t" sets both fields. "a,b,c" (three parts), "a," (split drops the trailing empty
			// part, leaving one) and "" all fall through to nextActivity.
			if(data.contains(",")) {
				String[] values = data.split(",");
				if (values.length == 2) {
					this.videoView.setVideoURI(Uri.parse(values[0]));
					this.target = values[1];
					return;
				}
			}
			nextActivity();
		}
	}
	
	/**
	 * The bar stays GONE until onPrepared. It holds the logo image followed by a spacer view of
	 * weight 1, and the two share the row by weight.
	 */
	private void setLogo(FrameLayout frameLayout) {
		this.linearLayoutLogo = new LinearLayout(this);
		this.linearLayoutLogo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.linearLayoutLogo.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutLogo.setVisibility(View.GONE);
		this.imageViewLogo = new ImageView(this);
		this.imageViewLogo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.imageViewLogo.setAdjustViewBounds(true);
		this.imageViewLogo.setScaleType(ScaleType.FIT_START);
		this.imageViewLogo.setImageResource(R.drawable.adshandy_logo);
		setLogoWeight();
		this.linearLayoutLogo.addView(this.imageViewLogo);
		this.view = new View(this);
		this.view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		this.linearLayoutLogo.addView(this.view);		
		frameLayout.addView(this.linearLayoutLogo);
	}
	
	private void setLogoWeight() {
		// The logo gets weight 3 in landscape and 1.5 otherwise, against the spacer's weight of 1.
		float weight = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3f : 1.5f;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.imageViewLogo.getLayoutParams();
		layoutParams.weight = weight;
	}

	public void onPrepared(MediaPlayer mp) {
		// Once the video is ready, the timeout no longer applies.
		stopTimeout();
		this.linearLayoutLogo.setVisibility(View.VISIBLE);
		this.textView.setVisibility(View.GONE);
		mp.start();		
		this.videoPlayed = true;
		this.videoStarted = System.currentTimeMillis();
	}
	
	public void onCompletion(MediaPlayer mp) {
		nextActivity();
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		nextActivity();
		// Returning true marks the error as handled, so VideoView shows no error dialog of its
		// own.
		return true;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (this.videoPlayed && !this.target.equals("")) {				
			// Only the first touch-down opens the target. Returning false leaves the event
			// unconsumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.target));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(intent);
				nextActivity();
			}
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
    	// Back is ignored before playback starts and for two seconds after it. For example, a
    	// press 1500 ms in does nothing, while one at 2500 ms moves on. The superclass is never
    	// called, so back never closes the activity directly.
    	if (this.videoStarted > 0 && System.currentTimeMillis() > this.videoStarted + TIME_BACK_BUTTON_LOCKED)
    		nextActivity();    	
    }
}
