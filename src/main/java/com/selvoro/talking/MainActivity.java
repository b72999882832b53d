/*
 * Runs the main screen of a talking character. Touch areas, piano keys, voice recording and new
 * intents all call playAnimation. That method stops the current voice, sound, clip and vibration
 * through stopAnimation, then starts sound, vibration and a frame animation for one id. The frame
 * animation's finish listener picks the next id, so the character keeps cycling between a wait
 * animation and random ones. Ad and spot helpers run between onStart and onStop, and the app list
 * and app spot are only activated when MyApplication.Ads is set.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.Ad;
import com.selvoro.marketing.AppList;
import com.selvoro.marketing.AppSpot;
import com.selvoro.marketing.Postad;
import com.selvoro.marketing.Rating;
import com.selvoro.marketing.UserInfos;
import com.selvoro.marketing.VideoSpot;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private Sound sound;
	private SharedPreferences sharedPreferences;
	private Vibration vibration;
	/**
	 * Starts as an unprepared player so isPlaying can be checked before any clip exists;
	 * playAnimation releases it and assigns a new player for each wheel, sing or extended talk
	 * animation.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private Voice voice;
	private FrameAnimation frameAnimation;
	private Ad ad;
	private VideoSpot videoSpot;
	private AppSpot appSpot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		frameAnimation = new FrameAnimation(this, (ImageView) findViewById(R.id.ImageViewMainAnimation), "main");
		frameAnimation.setOnFrameAnimationListener(new FrameAnimation.OnFrameAnimationListener() {

			@Override
			public void onAnimationFinish(int animationID) {
				if(Animations.isPianoAnimation(animationID)) {
					playAnimation(Animations.ANIMATION_WAIT_SHORT, 1, false);
				} else if(Animations.isSingAnimation(animationID)) {
					playAnimation(Animations.ANIMATION_SING_POOL[new Random().nextInt(Animations.ANIMATION_SING_POOL.length)], 1, false);
				} else if(animationID == Animations.ANIMATION_WAIT) {
					playAnimation(Animations.ANIMATION_RANDOM[new Random().nextInt(Animations.ANIMATION_RANDOM.length)], 1, false);
				} else {
					playAnimation(Animations.ANIMATION_WAIT, 2, false);
				}
			}

			@Override
			public void onSlide(int currentSlide) {
			}

			@Override
			public void onResourceLoaded() {
			}
		});
		frameAnimation.loadResource();

		sound = new Sound(getApplicationContext());

		sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);

		vibration = new Vibration(this);

		new Audio(this, sharedPreferences);

		ImageView imageView = (ImageView) findViewById(R.id.ImageViewMainAppList);
		if(MyApplication.Ads) {
			imageView.setImageResource(R.drawable.applist);
			imageView.setOnClickListener(this);
		}

		voice = new Voice(this, (ImageView) findViewById(R.id.ImageViewTalk));
		voice.setAmplitudeLimitAutomatically(getIntent().getIntExtra("auto", -1));
		voice.setOnVoiceListener(new Voice.OnVoiceListener() {

			@Override
			public void OnRecordStart() {
				playAnimation(Animations.ANIMATION_LISTEN[0], -1, false);
			}

			@Override
			public void OnRecordStop() {
				playAnimation(Animations.ANIMATION_TALK[0], -1, false);
			}

			@Override
			public void OnPlayStart(int voiceID) {
			}

			@Override
			public void OnPlayStop(int voiceID) {
				playAnimation(Animations.ANIMATION_WAIT, 1, false);
			}

			@Override
			public void OnError() {
				playAnimation(Animations.ANIMATION_WAIT, 1, false);
			}
		});

		View preferences = findViewById(R.id.ImageViewMainPreferences);
		preferences.setOnClickListener(this);

		Piano piano = new Piano(this, (LinearLayout) findViewById(R.id.LinearLayoutMainPiano), (ImageView) findViewById(R.id.ImageViewMainPiano));
		piano.setOnPianoListener(new Piano.OnPianoListener() {

			@Override
			public void onClick(int animationID) {
				playAnimation(animationID, 1, false);
			}
		});

		findViewById(R.id.ImageViewMainGameHub).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), Hub.class);
				startActivity(intent);
			}
		});

		int id;
		// Binds ViewMainTouch1, ViewMainTouch2 and so on up to 98, stopping at the first number
		// getIdentifier cannot resolve; each bound view needs an integer tag, which onTouch plays
		// as an animation id.
		for(int i=1;i<99;i++) {
			id = getResources().getIdentifier("ViewMainTouch" + i, "id", getPackageName());
			if(id == 0) break;
			findViewById(id).setOnTouchListener(this);
		}
		for(int i=1;i<99;i++) {
			id = getResources().getIdentifier("ImageViewMainTouchIcon" + i, "id", getPackageName());
			if(id == 0) break;
			findViewById(id).setOnTouchListener(this);
		}

		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutMainAd));

		videoSpot = new VideoSpot((ImageView) findViewById(R.id.ImageViewMainVideoList));

		appSpot = new AppSpot(this, (ImageView) findViewById(R.id.ImageViewMainAppSpot), "");

		new ToolbarGame(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onStart() {
		super.onStart();
		videoSpot.start();
		ad.start(Ad.DELAY_DEFAULT);
		// The app spot starts only with ads enabled, but onStop stops it in either case.
		if(MyApplication.Ads) {
			appSpot.start(AppSpot.DELAY_DEFAULT);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		int animationID = intent.getIntExtra(Animations.EXTRA_ANIMATION, Animations.NO_ANIMATION);
		if(animationID == Animations.NO_ANIMATION) {
			playAnimation(Animations.ANIMATION_RANDOM[new Random().nextInt(Animations.ANIMATION_RANDOM.length)], 1, false);
		} else {
			playAnimation(animationID, 1, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		voice.readPreferences();
		voice.setRandom(true);

		vibration.readPreferences();

		// Plays the start animation only when the animator reports no current animation, so
		// resuming during an animation does not restart it.
		if(frameAnimation.currentAnimation() == Animations.NO_ANIMATION) {
			playAnimation(Animations.ANIMATION_START, 1, false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sound.stop();
		if(mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		frameAnimation.stop();
		voice.stop();
		vibration.stop();
	}

	@Override
	public void onStop() {
		super.onStop();
		ad.stop();
		appSpot.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sound.destroy();
		mediaPlayer.release();
		voice.release();
		ad.destroy(false);
	}

	@Override
	public void onBackPressed() {
		// With ads enabled, back opens a quit dialog. The positive button runs checkout, the
		// neutral one opens a web page with the UserInfos parameters as query string, and the
		// negative one just closes the dialog.
		if(MyApplication.Ads) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.all_quit_title);
			builder.setMessage(R.string.all_quit_text);
			builder.setPositiveButton(R.string.all_quit_btn_positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					checkout();
				}
			});
			builder.setNeutralButton(R.string.all_quit_btn_neutral, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String params = UserInfos.UserParams(MainActivity.this).toString();

					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://quit.android.example/android/ad/quit/more_apps.pl?" + params));
					startActivity(intent);
					dialog.cancel();
				}
			});
			builder.setNegativeButton(R.string.all_quit_btn_negative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * stopAnimation runs first so the previous voice, sound, clip and vibration end before
	 * anything new starts. Wait animations put the voice into listen(false), listen animations
	 * skip voice and clip handling, and talk animations replay the last recorded voice. The
	 * remaining ids may change animationID or loop; for example ANIMATION_TICKLE always plays with
	 * loop 2.
	 */
	private void playAnimation(int animationID, int loop, boolean loop_sound) {

		stopAnimation(animationID);

		if(Animations.isWaitAnimation(animationID)) {
			voice.listen(false);
		} else if(!Animations.isListenAnimation(animationID)) {
			if(Animations.isTalkAnimation(animationID)) {
				voice.play(voice.getLastVoiceID(), Voice.AUDIO_FREQUENCY_OUT[0], 0);
			} else {
				if(Animations.ANIMATION_TICKLE == animationID) {
					loop = 2;
				} else if(Animations.ANIMATION_HIDE == animationID) {
					animationID = Animations.ANIMATION_HIDE_POOL[new Random().nextInt(Animations.ANIMATION_HIDE_POOL.length)];
				} else if(Animations.ANIMATION_WHEEL == animationID) {
					// Ties the wheel animation to the wheel clip: the animator gets loop -1 and
					// the clip's completion listener moves on to the short wait animation.
					loop = -1;
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, R.raw.wheel);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							playAnimation(Animations.ANIMATION_WAIT_SHORT, 1, false);	
						}
					});
					mediaPlayer.start();
				} else if(Animations.ANIMATION_SING == animationID) {
					animationID = Animations.ANIMATION_SING_POOL[new Random().nextInt(Animations.ANIMATION_SING_POOL.length)];
					// The song is chosen independently of the sing animation; since stopAnimation
					// leaves the player running for sing ids, the song can outlast that animation.
					int[] mp3Pool = new int[] {R.raw.sing0, R.raw.sing1, R.raw.sing2};
					int mp3ID = mp3Pool[new Random().nextInt(mp3Pool.length)];
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, mp3ID);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							playAnimation(Animations.ANIMATION_WAIT_SHORT, 1, false);	
						}
					});
					mediaPlayer.start();
				} else if(Animations.ANIMATION_TALK_EXTENDED == animationID) {
					// Plays the first talk animation with loop -1 over one of seven random clips,
					// ending with the short wait when the clip completes.
					animationID = Animations.ANIMATION_TALK[0];
					loop = -1;
					int[] raw_pool = new int[] {R.raw.e0, R.raw.e1, R.raw.e2, R.raw.e3, R.raw.e4, R.raw.e5, R.raw.e6};
					int raw = raw_pool[new Random().nextInt(raw_pool.length)];
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, raw);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							playAnimation(Animations.ANIMATION_WAIT_SHORT, 1, false);	
						}
					});
					mediaPlayer.start();
				}
			}
		}
		// Uses the possibly replaced id, so a pooled choice reaches sound and vibration as well as
		// the frame animation.
		sound.play(animationID, loop_sound);
		vibration.vibrate(animationID);
		frameAnimation.play(animationID, loop);
	}

	private void stopAnimation(int animationID) {

		// Keeps the voice when switching to a listen or talk animation, so a recording survives
		// from OnRecordStart through OnRecordStop into its playback.
		if(!Animations.isListenAnimation(animationID) && !Animations.isTalkAnimation(animationID)) {
			voice.stop();
		}
		sound.stop();
		// For ids isSingAnimation accepts, the clip keeps playing, so a song continues while
		// onAnimationFinish chains one sing animation into the next.
		if(!Animations.isSingAnimation(animationID) && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		vibration.stop();
	}

	private void checkout() {
		SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		// The rating screen appears only on the first checkout: the flag defaults to true and is
		// written false right after Rating starts, so later checkouts start Postad. Either way the
		// activity finishes.
		boolean showRating = pref.getBoolean(Rating.PREFERENCES_RATING_SHOW, true);

		if(showRating) {
			Intent intent = new Intent(MainActivity.this, Rating.class);
			startActivity(intent);

			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(Rating.PREFERENCES_RATING_SHOW, false);
			editor.commit();
		} else {
			Intent intent = new Intent(MainActivity.this, Postad.class);
			startActivity(intent);
		}

		finish();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only ACTION_DOWN plays; returning true consumes the whole gesture. The tag is parsed
		// with Integer.valueOf, so a view without a numeric tag throws here.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			playAnimation(Integer.valueOf(view.getTag().toString()), 1, false);
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.ImageViewMainAppList:
			Intent intent = new Intent(this, AppList.class);
			intent.putExtra("CallBy", "Talking");
			startActivity(intent);
			break;

		case R.id.ImageViewMainPreferences:
			intent = new Intent(this, UserPreferencesActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
