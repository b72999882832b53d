/*
 * Exercises the start screen, talking character, talk-back recording, piano, preferences, game hub
 * and quit dialog under Robolectric. setUp calls device() and installs a quiet microphone, so
 * every AudioRecord reads samples from the provider that microphone() installs. Activities built
 * through start() are remembered and torn down in order after each test. advance() moves
 * main-looper time for animation timing, and idleUntil waits on the recording threads. Private
 * fields are read by reflection to inspect animation, sound pool, player and voice state.
 */
package com.selvoro.talking;

import static com.selvoro.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.AppList;
import com.selvoro.marketing.Postad;
import com.selvoro.marketing.Pread;
import com.selvoro.marketing.Rating;
import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.talkingprincessfarmvillage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TalkingTest {

	/**
	 * Holds the controllers built through start() so tearDown can destroy them; activities built
	 * directly with Robolectric are not added and must be cleaned up by their test.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() {
		device();
		// With zero loud reads, every read returns the near-silent value 100.
		microphone(0, 0);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : started) {
			// Destroys each activity so its recording worker and players stop before the shared
			// state is reset.
			controller.pause().stop().destroy();
		}
		// Removes the provider so its captured counter cannot feed recorders in later tests.
		ShadowAudioRecord.clearSource();
		reset();
	}

	/** The microphone hears `loud` for its first `loudReads` reads, then near silence; reads take 5 ms. */
	static void microphone(int loud, int loudReads) {
		// One counter per microphone() call, captured by the provider, so loud reads are counted
		// across every AudioRecord created while it is installed.
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
				try {
					// The 5 ms sleep paces the recording loop; an interrupt is ignored and the
					// read goes on.
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				// Once recording has stopped, reporting zero samples gives a reading loop no more
				// data.
				if (audioRecord.getRecordingState() != android.media.AudioRecord.RECORDSTATE_RECORDING) {
					return 0;
				}
				// For example, microphone(20000, 6) makes reads 0 to 5 return 20000 and every read
				// after that return 100.
				short value = (short) (reads.getAndIncrement() < loudReads ? loud : 100);
				for (int i = offset; i < offset + size; i++) {
					// Alternating signs keep the absolute peak at value: offset 0, size 4 writes
					// 20000, -20000, 20000, -20000.
					audioData[i] = (short) (i % 2 == 0 ? value : -value);
				}
				// Each read reports the whole requested size as filled.
				return size;
			}
		});
	}

	private <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup() runs create, start and resume, so views and the recording worker exist before
		// the test touches them.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		started.add(controller);
		return controller.get();
	}

	private MainActivity main() {
		// A null intent lets Robolectric build a default intent for MainActivity.
		return start(MainActivity.class, null);
	}

	static int animation(MainActivity main) throws Exception {
		// Reads the private frameAnimation field and asks it which animation is running.
		return ((FrameAnimation) readField(main, "frameAnimation")).currentAnimation();
	}

	static ShadowSoundPool sounds(MainActivity main) throws Exception {
		// Reads two levels deep, first the sound field and then its soundPool, so the shadow can
		// report which raw resources were played.
		return shadowOf((android.media.SoundPool) readField(readField(main, "sound"), "soundPool"));
	}

	static int resourceOf(ImageView imageView) {
		// Returns the resource id the current drawable was created from, so tests can tell which
		// icon is shown.
		return shadowOf(imageView.getDrawable()).getCreatedFromResId();
	}

	static void advance(long millis) {
		// Runs only the main-looper tasks that fall due within the span; background recording
		// threads are not advanced by this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// -- start screen --------------------------------------------------------

	@Test
	public void startScreenShowsTheAddOnsAndHandsTheMeasuredLimitOn() throws Exception {
		// Every read is loud, so the start screen measures a peak of 12000.
		microphone(12000, Integer.MAX_VALUE);
		StartActivity startActivity = start(StartActivity.class, null);

		// The start screen first launches Pread for a result.
		Intent pread = shadowOf(startActivity).getNextStartedActivityForResult().intent;
		assertEquals(Pread.class.getName(), pread.getComponent().getClassName());
		// A cancelled result from Pread moves the start screen on to AppList, called with CallBy
		// set to FirstAd.
		shadowOf(startActivity).receiveResult(pread, Activity.RESULT_CANCELED, null);
		Intent appList = shadowOf(startActivity).getNextStartedActivity();
		assertEquals(AppList.class.getName(), appList.getComponent().getClassName());
		assertEquals("FirstAd", appList.getStringExtra("CallBy"));

		LinearLayout inApps = startActivity.findViewById(R.id.LinearLayoutStartInApps);
		assertEquals(3, inApps.getChildCount());
		((ViewGroup) inApps.getChildAt(0)).getChildAt(1).performClick();
		Intent videoAd = shadowOf(startActivity).getNextStartedActivity();
		assertEquals(VideoAd.class.getName(), videoAd.getComponent().getClassName());
		assertEquals(Hub.INTENT_POOL[1], videoAd.getStringExtra(VideoAd.EXTRA_ACTIVITY_TARGET));
		assertEquals("jokes", videoAd.getStringExtra("ExtraCategory"));
		((ViewGroup) inApps.getChildAt(2)).getChildAt(4).performClick();
		// The third line's fifth child opens an external link instead of an activity.
		assertTrue(shadowOf(startActivity).getNextStartedActivity().getDataString().startsWith("https://redirect.example/android/ad/facebook/redirect.pl?app_id="));

		String others = shadowOf((WebView) startActivity.findViewById(R.id.WebViewAdStart1)).getLastLoadedUrl();
		// The message argument prints the loaded URL if the suffix check fails.
		assertTrue(others, others.endsWith("&ad_show=all"));

		// Waiting for the measured peak first makes the start intent carry 12000 rather than the
		// floor.
		heard(startActivity, 12000);
		startActivity.findViewById(R.id.ImageViewStartButton).performClick();
		Intent main = shadowOf(startActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// 12000 plus a tenth of the room left up to 32767
		assertEquals(12000 + (32767 - 12000) / 100 * 10, main.getIntExtra("auto", -1));
		// Pressing start also finishes the start screen.
		assertTrue(startActivity.isFinishing());
	}

	/** Waits until the start screen's recording has heard the given peak. */
	static void heard(StartActivity startActivity, int peak) throws Exception {
		// Polls until the condition holds; reflection failures are rethrown unchecked from inside
		// the lambda.
		idleUntil(() -> {
			try {
				// Equality, not at-least, so the wait ends only once exactly this peak has been
				// stored.
				return (Integer) readField(startActivity, "voiceSensity") == peak;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void measuredLimitHasAFloorAndACeiling() throws Exception {
		StartActivity quiet = start(StartActivity.class, null);
		// Only the near-silent microphone is heard, so the floor of 2500 applies: 2500 + (30267 /
		// 100) * 10 = 2500 + 3020 = 5520.
		quiet.onBackPressed();
		assertEquals(2500 + (32767 - 2500) / 100 * 10, shadowOf(quiet).getNextStartedActivity().getIntExtra("auto", -1));

		microphone(32000, Integer.MAX_VALUE);
		StartActivity loud = start(StartActivity.class, null);
		heard(loud, 32000);
		loud.onBackPressed();
		// 32000 plus a tenth of the room would give 32000 + 7 * 10 = 32070, but the result is
		// capped at 22000.
		assertEquals(22000, shadowOf(loud).getNextStartedActivity().getIntExtra("auto", -1));
	}

	@Test
	public void startScreenStoppedAtOnceStillReleasesTheMicrophone() throws Exception {
		// Created and started but never resumed, then stopped at once.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create().start();
		controller.stop();
		// Real time lets the recording thread notice the stop and release its recorder.
		Thread.sleep(100);
		android.media.AudioRecord audioRecord = (android.media.AudioRecord) readField(controller.get(), "audioRecord");
		// A released AudioRecord reports STATE_UNINITIALIZED.
		assertEquals(android.media.AudioRecord.STATE_UNINITIALIZED, audioRecord.getState());
		// This controller is not in the started list, so the test destroys it itself.
		controller.destroy();
	}

	@Test
	public void startWithAdsOffGoesStraightToTheCharacter() {
		MyApplication.setAds(false);
		// Only create() is run, because the jump to MainActivity happens in onCreate.
		StartActivity startActivity = Robolectric.buildActivity(StartActivity.class).create().get();
		assertEquals(MainActivity.class.getName(), shadowOf(startActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(startActivity.isFinishing());
	}

	// -- talking character ---------------------------------------------------

	@Test
	public void touchPlaysTheAnimationWithItsSoundAndVibration() throws Exception {
		MainActivity main = main();
		// A fresh character begins with the start animation.
		assertEquals(Animations.ANIMATION_START, animation(main));

		// Touch area 4 selects animation 4, sound a4 and vibration pattern 4 together.
		main.findViewById(R.id.ViewMainTouch4).dispatchTouchEvent(down());
		assertEquals(4, animation(main));
		assertTrue(sounds(main).wasResourcePlayed(R.raw.a4));
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(Options.VIBRATOR_POOL[4], shadowOf(vibrator).getPattern());

		// the animation runs once, then the character waits (animation 0)
		advance(22 * Animations.ANIMATION_INTERVAL + 50);
		assertEquals(Animations.ANIMATION_WAIT, animation(main));
	}

	@Test
	public void iconsPlayTheSpecialAnimations() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.ImageViewMainTouchIcon2).dispatchTouchEvent(down());
		assertEquals(Animations.ANIMATION_WHEEL, animation(main));
		// Kept so its state can be checked after the song icon takes over.
		android.media.MediaPlayer mediaPlayer = (android.media.MediaPlayer) readField(main, "mediaPlayer");
		assertTrue(mediaPlayer.isPlaying());
		// the wheel turns until its music (a second long here) ends
		advance(900);
		assertEquals(Animations.ANIMATION_WHEEL, animation(main));
		// 1100 ms in total passes the one-second track, so the character returns to the start
		// animation.
		advance(200);
		assertEquals(Animations.ANIMATION_START, animation(main));

		main.findViewById(R.id.ImageViewMainTouchIcon3).dispatchTouchEvent(down());
		assertTrue(Animations.isSingAnimation(animation(main)));
		// the wheel's player is let go once the song has its own
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
		main.findViewById(R.id.ImageViewMainTouchIcon4).dispatchTouchEvent(down());
		int hide = animation(main);
		// The hide icon may pick any one of these four animations.
		assertTrue(hide == 10 || hide == 29 || hide == 30 || hide == 31);
		main.findViewById(R.id.ImageViewMainTouchIcon5).dispatchTouchEvent(down());
		assertEquals(Animations.ANIMATION_TALK[0], animation(main));
		// The field is read again because the talk icon puts a new player in it.
		assertTrue(((android.media.MediaPlayer) readField(main, "mediaPlayer")).isPlaying());

		// An intent carrying EXTRA_ANIMATION starts that animation directly.
		main.onNewIntent(new Intent().putExtra(Animations.EXTRA_ANIMATION, Animations.ANIMATION_HEART));
		assertEquals(Animations.ANIMATION_HEART, animation(main));
	}

	// -- talk back -----------------------------------------------------------

	@Test
	public void loudThenQuietInputIsPlayedBackHigher() throws Exception {
		// Six loud reads of 20000, then near silence.
		microphone(20000, 6);
		List<Integer> rates = new ArrayList<>();
		AtomicInteger bytes = new AtomicInteger();
		// Records the sample rate and byte count of every AudioTrack write, across all tracks.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			rates.add(track.getSampleRate());
			bytes.addAndGet(data.length);
		};
		// The listener is static, so it is removed in finally before other tests run.
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			MainActivity main = main();
			ImageView talk = main.findViewById(R.id.ImageViewTalk);
			List<Integer> states = new ArrayList<>();

			// the start animation ends; waiting starts the listening
			advance(8 * Animations.ANIMATION_INTERVAL + 50);
			assertEquals(R.drawable.btn_talk_listening, resourceOf(talk));
			// On each poll, the talk icon is appended only when it changes, which builds the
			// listening, recording, talking, listening sequence; the wait ends once playback has
			// been written and the icon is back to listening after more than two states.
			idleUntil(() -> {
				if (states.isEmpty() || states.get(states.size() - 1) != resourceOf(talk)) states.add(resourceOf(talk));
				return !rates.isEmpty() && states.contains(R.drawable.btn_talk_listening) && states.size() > 2 && resourceOf(talk) == R.drawable.btn_talk_listening;
			});
			assertEquals(List.of(R.drawable.btn_talk_listening, R.drawable.btn_talk_recording, R.drawable.btn_talk_talking, R.drawable.btn_talk_listening), states);
			// Playback runs at a higher rate than the recording rate, which raises the pitch.
			assertTrue(rates.get(0) > Voice.AUDIO_FREQUENCY_DEFAULT);
			// six loud reads, then 0.6 s of quiet, 2 bytes a sample
			int read = Voice.AUDIO_FREQUENCY_DEFAULT / 20;
			// The quiet part is rounded up to whole reads; when the frequency is a multiple of 20
			// it is exactly 12 reads, so 18 reads of 2 * read bytes are played.
			assertEquals(2 * read * (6 + (Voice.AUDIO_FREQUENCY_DEFAULT * 600 / 1000 + read - 1) / read), bytes.get());
			assertEquals(Animations.ANIMATION_WAIT, animation(main));

			// a second recording replaces the first
			Voice voice = (Voice) readField(main, "voice");
			// A new provider with a fresh counter, so the next recording starts loud again.
			microphone(20000, 6);
			// Ids start at 0, and -1 means none, so id 1 marks the second recording.
			idleUntil(() -> voice.getLastVoiceID() == 1 && resourceOf(talk) == R.drawable.btn_talk_listening);
			assertEquals(1, voice.getLastVoiceID());
			// Only one entry remains, so the first recording was dropped.
			assertEquals(1, ((android.util.SparseArray<?>) readField(voice, "voices")).size());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void quietInputIsNotRecordedAndTalkWithoutARecordingGoesBackToWaiting() throws Exception {
		MainActivity main = main();
		// Runs past the start animation so that waiting begins and listening starts.
		advance(8 * Animations.ANIMATION_INTERVAL + 50);
		// Real time lets the recording thread read quiet samples, then idle() runs whatever it
		// posted to the main thread.
		Thread.sleep(200);
		idle();
		assertEquals(Animations.ANIMATION_WAIT, animation(main));
		// -1 means nothing loud enough was kept.
		assertEquals(-1, ((Voice) readField(main, "voice")).getLastVoiceID());

		// Asking for the talk animation with no recording falls back to waiting.
		main.onNewIntent(new Intent().putExtra(Animations.EXTRA_ANIMATION, Animations.ANIMATION_TALK[0]));
		idle();
		assertEquals(Animations.ANIMATION_WAIT, animation(main));
	}

	// -- piano ---------------------------------------------------------------

	@Test
	public void pianoOpensAndItsKeysPlayTheirAnimations() throws Exception {
		MainActivity main = main();
		ImageView icon = main.findViewById(R.id.ImageViewMainPiano);
		View panel = main.findViewById(R.id.LinearLayoutMainPiano);
		// The icon toggles the panel and swaps its own drawable between off and on.
		icon.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(R.drawable.icon_piano_off, resourceOf(icon));

		// The first key of row 1 maps to animation 12 and sound a12; the last key of row 2 maps to
		// 25.
		main.findViewById(R.id.ViewMainPiano1_1).dispatchTouchEvent(down());
		assertEquals(12, animation(main));
		assertTrue(sounds(main).wasResourcePlayed(R.raw.a12));
		main.findViewById(R.id.ViewMainPiano2_24).dispatchTouchEvent(down());
		assertEquals(25, animation(main));
		// after a key the character stands ready again
		advance(3 * Animations.ANIMATION_INTERVAL + 50);
		assertEquals(Animations.ANIMATION_START, animation(main));

		icon.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.icon_piano_on, resourceOf(icon));
	}

	// -- preferences ---------------------------------------------------------

	@Test
	public void savedVolumeIsAppliedOnTheNextStart() throws Exception {
		MainActivity main = main();
		// The preferences icon starts UserPreferencesActivity.
		main.findViewById(R.id.ImageViewMainPreferences).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UserPreferencesActivity.class.getName(), intent.getComponent().getClassName());

		UserPreferencesActivity preferences = start(UserPreferencesActivity.class, intent);
		SeekBarPreference volume = (SeekBarPreference) preferences.findPreference(Audio.PREFERENCES_VOLUME);
		// Opens the volume dialog reflectively, with a null state bundle.
		call(volume, "showDialog", (Object) null);
		AlertDialog dialog = (AlertDialog) volume.getDialog();
		android.widget.SeekBar seekBar = (android.widget.SeekBar) readField(volume, "seekBar");
		seekBar.setProgress(3);
		// The positive button stores the seek bar's progress of 3.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		AudioManager audioManager = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// The stream is raised to 9, so only the saved value can bring it back to 3 on the next
		// start.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		// A second MainActivity, also tracked for teardown.
		main();
		assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void volumeDefaultsToEightyPercentAndOnlyRaises() {
		AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		main();
		// With no saved volume, a low stream is raised to 80% of the maximum with integer
		// division; for example, a maximum of 15 gives 12.
		assertEquals(max * 80 / 100, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		main();
		// A stream already above 80% is left as it is.
		assertEquals(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void vibrationAndListeningFollowTheirPreferences() throws Exception {
		// The default preference file is named after the package plus _preferences.
		SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// commit() writes synchronously, so MainActivity reads these values on create; listening
		// "0" switches listening off.
		preferences.edit().putBoolean(Vibration.PREFERENCES_VIBRATION, false).putString(Voice.PREFERENCES_VOICE_LISTEN, "0").commit();
		MainActivity main = main();
		main.findViewById(R.id.ViewMainTouch4).dispatchTouchEvent(down());
		assertNull(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ImageViewTalk).getVisibility());
		// With listening off, no recording worker is created.
		assertNull(readField(readField(main, "voice"), "worker"));
	}

	// -- game hub and toolbar ------------------------------------------------

	@Test
	public void hubAndToolbarOpenTheAddOnsThroughTheVideoAd() throws Exception {
		MainActivity main = main();
		LinearLayout toolbar = main.findViewById(R.id.LinearLayoutToolbarGame);
		// Nine toolbar buttons each start the video ad, and eight of them carry a target activity.
		assertEquals(9, toolbar.getChildCount());
		int opened = 0;
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			toolbar.getChildAt(i).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(VideoAd.class.getName(), intent.getComponent().getClassName());
			if (intent.getStringExtra(VideoAd.EXTRA_ACTIVITY_TARGET) != null) opened++;
		}
		assertEquals(8, opened);

		main.findViewById(R.id.ImageViewMainGameHub).performClick();
		Intent hubIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(Hub.class.getName(), hubIntent.getComponent().getClassName());
		Hub hub = start(Hub.class, hubIntent);
		LinearLayout lines = hub.findViewById(R.id.LinearLayoutHub);
		((ViewGroup) lines.getChildAt(3)).getChildAt(1).performClick();
		Intent slideShow = shadowOf(hub).getNextStartedActivity();
		assertEquals("com.selvoro.inapp.slideshowviewer.SlideShowViewerActivity", slideShow.getStringExtra(VideoAd.EXTRA_ACTIVITY_TARGET));
		assertEquals("space1", slideShow.getStringExtra("ExtraCategory"));
		hub.findViewById(R.id.ButtonHubClose).performClick();
		assertTrue(hub.isFinishing());
	}

	// -- quit dialog ---------------------------------------------------------

	@Test
	public void quitAsksForARatingOnceAndThenShowsThePostAd() throws Exception {
		MainActivity main = main();
		// The first back press shows the quit dialog; its negative button keeps the activity open.
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());

		main.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://quit.android.example/android/ad/quit/more_apps.pl?app_id="));

		main.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Rating.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// The rating is asked only once, so a new MainActivity's positive press leads to Postad
		// instead.
		MainActivity again = main();
		again.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Postad.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quitWithAdsOffLeavesAtOnce() {
		MyApplication.setAds(false);
		MainActivity main = main();
		main.onBackPressed();
		// With ads off, no dialog is shown and the activity finishes directly.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(main.isFinishing());
	}
}
