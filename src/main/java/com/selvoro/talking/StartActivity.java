/*
 * Serves as an entry screen. When MyApplication.Ads is set, it shows promo images, web ad slots, a
 * frame animation and a banner; otherwise it forwards straight to MainActivity. From onStart until
 * stopAudioRecording, a background thread records the microphone and keeps the loudest sample in
 * voiceSensity. Tapping the start button or the animation, or pressing Back, runs checkout, which
 * turns that peak into a threshold passed to MainActivity as the "auto" extra. Each lifecycle
 * method checks the same flag, because the views, ad and animation exist only when it is set.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.selvoro.marketing.Ad;
import com.selvoro.marketing.AppList;
import com.selvoro.marketing.OtherApps;
import com.selvoro.marketing.Pread;
import com.selvoro.marketing.UserInfos;
import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.util.ArrayList;

public class StartActivity extends Activity implements OnClickListener {
	/**
	 * Number of image cells per row built by setInApps; the last row is padded with empty cells up
	 * to this count.
	 */
	private static final int ITEMS_PER_LINE = 5;

	private Ad ad;
	private FrameAnimation frameAnimation;
	/**
	 * Written by the UI thread in stopAudioRecording and polled by the recording thread, so it is
	 * volatile to make the stop visible there.
	 */
	private volatile boolean isRecording;
	private int voiceSensity;
	private AudioRecord audioRecord;
	private Thread thread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without ads, no views or helpers are built and the activity hands off to MainActivity at
		// once.
		if (MyApplication.Ads) {
			setContentView(R.layout.start);
	
			findViewById(R.id.ImageViewStartButton).setOnClickListener(this);
			findViewById(R.id.ImageViewStartAnimation).setOnClickListener(this);
			
			setInApps((LinearLayout) findViewById(R.id.LinearLayoutStartInApps));
			new OtherApps(this, new WebView[] { (WebView) findViewById(R.id.WebViewAdStart1), (WebView) findViewById(R.id.WebViewAdStart2) });
	
			frameAnimation = new FrameAnimation(this, (ImageView) findViewById(R.id.ImageViewStartAnimation), "start");
			frameAnimation.loadResource();
			
			ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutStartAd));

			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			startActivityForResult(new Intent(this, Pread.class), Pread.ACTIVITY_PREAD);
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (MyApplication.Ads) {
			voiceSensity = 0;
			isRecording = true;
			// Records in the background and keeps the loudest sample seen so far
			thread = new Thread() {
				@Override
				public void run() {
				  // The size in bytes is reused as the short array length and the read count, so
				  // each read asks for that many samples.
				  int buffersizebytes = AudioRecord.getMinBufferSize(Voice.AUDIO_FREQUENCY_DEFAULT, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				  audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, Voice.AUDIO_FREQUENCY_DEFAULT, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersizebytes);
				  // If the recorder fails to initialize, the thread ends at once and voiceSensity
				  // stays 0, which checkout raises to its 2500 floor.
				  if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				    audioRecord.startRecording();
				    short[] audiodata = new short[buffersizebytes];
				    // This first buffer is read but never compared, so only reads made inside the
				    // loop count toward the peak.
				    audioRecord.read(audiodata, 0, buffersizebytes);
			    
				    while(isRecording == true) {
				      int bufferReadResult = audioRecord.read(audiodata, 0, buffersizebytes);
				      for(int i = 0; i < bufferReadResult; i++){
				        if(audiodata[i] > voiceSensity){
				          voiceSensity = audiodata[i];
				        }
				      }
				    }
				  }
				}};
				thread.start();
				
				ad.start(Ad.DELAY_NONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (MyApplication.Ads)	frameAnimation.play(0, -1);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (MyApplication.Ads)	frameAnimation.stop();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (MyApplication.Ads) {
			stopAudioRecording();
			ad.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (MyApplication.Ads)	ad.destroy(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == Pread.ACTIVITY_PREAD) {
			// Runs whenever Pread returns, whatever its result code, and opens AppList marked as
			// called by the first ad.
			Intent intent = new Intent(this, AppList.class);
			intent.putExtra("CallBy", "FirstAd");
			startActivity(intent);
		}
	}
	
	private void setInApps(LinearLayout linearLayout) {
		// Converts 2 dp to pixels with rounding: at density 1.5, 2*1.5+0.5 = 3.5 truncates to 3.
		final float scale = getResources().getDisplayMetrics().density;
		final int padding = (int) (2 * scale + 0.5f);
		
		final ArrayList<Integer> imagePool = new ArrayList<Integer>();

		for (int item : Hub.IMAGE_POOL)
			imagePool.add(item);
		
		imagePool.add(R.drawable.facebook_logo);
		
		final ArrayList<LinearLayout> linearLayoutPool = new ArrayList<LinearLayout>();
		
		for (int i=0 ; i<imagePool.size() ; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f));
			imageView.setImageResource(imagePool.get(i));
			imageView.setPadding(padding, padding, padding, padding);

			final int finalPosition = i;
			
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The appended last cell opens a web page carrying the user parameters. Every
					// other index i reads Hub.INTENT_POOL[i] and Hub.INTENT_EXTRA_POOL[i], so
					// those arrays must line up with Hub.IMAGE_POOL; an extra is added only when
					// the entry holds exactly a key and a value.
					if (finalPosition+1 == imagePool.size()) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://redirect.example/android/ad/facebook/redirect.pl?" + UserInfos.UserParams(StartActivity.this))));					
					} else {
						Intent intent = new Intent();
						intent.setClass(v.getContext(), VideoAd.class);
						intent.putExtra(VideoAd.EXTRA_ACTIVITY_TARGET, Hub.INTENT_POOL[finalPosition]);
						if (Hub.INTENT_EXTRA_POOL[finalPosition].length == 2) intent.putExtra(Hub.INTENT_EXTRA_POOL[finalPosition][0], Hub.INTENT_EXTRA_POOL[finalPosition][1]);
						startActivity(intent);
					}
				}
			});
			
			// A new row starts at every multiple of five; with 7 images, indices 0 to 4 fill row
			// one and indices 5 and 6 start row two.
			if (i % ITEMS_PER_LINE == 0) {
				LinearLayout linearLayoutTmp = new LinearLayout(this);
				linearLayoutTmp.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f));
				linearLayoutPool.add(linearLayoutTmp);
			}

			linearLayoutPool.get(linearLayoutPool.size()-1).addView(imageView);
			
			// After the last image, empty weighted cells pad the final row to five, so its images
			// get the same width as those in full rows; with 7 images, three spacers are added.
			if (i+1 == imagePool.size()) {
				for (int j=linearLayoutPool.get(linearLayoutPool.size()-1).getChildCount() ; j < ITEMS_PER_LINE ; j++) {
					ImageView imageViewSpace = new ImageView(this);
					imageViewSpace.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f));
					linearLayoutPool.get(linearLayoutPool.size()-1).addView(imageViewSpace);
				}
			}
		}

		for (LinearLayout lLayout : linearLayoutPool)
			linearLayout.addView(lLayout);
	}

	private void checkout() {
		// Skipped once the activity is finishing, so a second tap or a Back press cannot start
		// MainActivity twice.
		if (!isFinishing()) {
			stopAudioRecording();
			// Derive the voice threshold from the loudest recorded sample
			if (voiceSensity < 2500) voiceSensity = 2500;
			// Worked example: a peak of 1000 is raised to 2500, then 2500 + (30267/100)*10 = 2500
			// + 3020 = 5520. A peak of 30000 gives 30000 + 270 = 30270, which is then capped to
			// 22000.
			voiceSensity += ((32767-voiceSensity) / 100)*10;
			if (voiceSensity > 22000) voiceSensity = 22000;
			
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("auto", voiceSensity);
			startActivity(intent);
			frameAnimation.stop();
			finish();
		}
	}
	
	private void stopAudioRecording() {
		// Guarded by the flag so stopping is done once even when onStop and checkout both call it.
		// The recording thread is waited for, so its recorder exists and is no longer read.
		if (isRecording) {
			isRecording = false;
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			if (audioRecord != null) {
			  if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				  audioRecord.stop();
			  }
				audioRecord.release();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		checkout();
	}

	@Override
	public void onClick(View v) {
		checkout();
	}
}
