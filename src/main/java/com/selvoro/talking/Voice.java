/*
 * Records the microphone as 16-bit mono at 22050 Hz and plays the take back at an output rate
 * chosen by the caller or drawn from AUDIO_FREQUENCY_OUT, so faster and higher in pitch. listen
 * and play each stop the current worker thread, then store a new thread in worker and start it.
 * Every loop and callback checks worker == self, so a stopped or replaced thread winds down
 * without touching the screen. Results reach OnVoiceListener on the main thread through post.
 */
package com.selvoro.talking;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;

/**
 * Talk back: listens on the microphone, records while the input is louder than the limit and
 * plays the recording back at a higher output rate, so in a higher voice.
 */
public class Voice {

	public static int AUDIO_FREQUENCY_DEFAULT = 22050;
	/** Output rates, all above the recording rate. */
	public static int[] AUDIO_FREQUENCY_OUT = { 30000, 27000, 33000 };

	public static final String PREFERENCES_VOICE_LISTEN = "VoiceListen";
	public static final String PREFERENCES_VOICE_SENSITY = "VoiceSensity";
	private static final String SENSITY_AUTO = "auto";
	private static final int AMPLITUDE_LIMIT_DEFAULT = 5000;
	private static final int SILENCE_MS = 600;
	private static final int RECORD_MAX_MS = 10000;

	private final Activity activity;
	private final ImageView imageView;
	private final Handler handler = new Handler();
	private final SparseArray<short[]> voices = new SparseArray<short[]>();

	private OnVoiceListener onVoiceListener;
	/**
	 * -1 means no measured limit, and readPreferences then falls back to AMPLITUDE_LIMIT_DEFAULT.
	 */
	private int amplitudeAuto = -1;
	private int amplitudeLimit = AMPLITUDE_LIMIT_DEFAULT;
	private boolean listenEnabled = true;
	private boolean random;
	private int lastVoiceID = -1;
	/**
	 * volatile so a worker sees at once that stop or a new start has replaced it.
	 */
	private volatile Thread worker;

	public Voice(Activity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
		}
	}

	public void setOnVoiceListener(OnVoiceListener onVoiceListener) {
		this.onVoiceListener = onVoiceListener;
	}

	/** The limit StartActivity measured; -1 when there is none. */
	public void setAmplitudeLimitAutomatically(int amplitude) {
		// Takes effect only at the next readPreferences, and only while the sensitivity is "auto".
		amplitudeAuto = amplitude;
	}

	public void readPreferences() {
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// Listening is off only when the stored string is exactly "0"; a missing entry counts as
		// on.
		listenEnabled = !"0".equals(preferences.getString(PREFERENCES_VOICE_LISTEN, "1"));
		String sensity = preferences.getString(PREFERENCES_VOICE_SENSITY, SENSITY_AUTO);
		if (!SENSITY_AUTO.equals(sensity)) {
			// Any value other than "auto" must be a decimal string, as Integer.parseInt throws
			// NumberFormatException otherwise.
			amplitudeLimit = Integer.parseInt(sensity);
		} else {
			amplitudeLimit = amplitudeAuto == -1 ? AMPLITUDE_LIMIT_DEFAULT : amplitudeAuto;
		}
		imageView.setVisibility(listenEnabled ? View.VISIBLE : View.INVISIBLE);
	}

	/** A random output rate of AUDIO_FREQUENCY_OUT for each playback. */
	public void setRandom(boolean random) {
		this.random = random;
	}

	/**
	 * @param recordNow records from the start instead of waiting for a sound over the limit
	 */
	public void listen(final boolean recordNow) {
		// Ends any recording or playback first, so only the new thread stays current.
		stop();
		if (!listenEnabled) {
			return;
		}
		imageView.setImageResource(R.drawable.btn_talk_listening);
		start(new Thread() {
			@Override
			public void run() {
				record(this, recordNow);
			}
		});
	}

	/**
	 * @param loop how often the voice is repeated after the first time
	 */
	public void play(final int voiceID, int frequency, final int loop) {
		stop();
		final short[] voice = voices.get(voiceID);
		if (voice == null) {
			// A null thread skips the worker check, so this error is delivered even though stop
			// has just cleared worker.
			post(null, new Runnable() {
				public void run() {
					onVoiceListener.OnError();
				}
			});
			return;
		}
		// With random on, the frequency argument is ignored and one of the three rates is drawn.
		final int rate = random ? AUDIO_FREQUENCY_OUT[new Random().nextInt(AUDIO_FREQUENCY_OUT.length)] : frequency;
		imageView.setImageResource(R.drawable.btn_talk_talking);
		start(new Thread() {
			@Override
			public void run() {
				playback(this, voiceID, voice, rate, loop);
			}
		});
	}

	public int getLastVoiceID() {
		return lastVoiceID;
	}

	public void stop() {
		Thread thread = worker;
		// Clearing worker first is what makes the old thread's loops end; joining the current
		// thread itself would only wait out the timeout.
		worker = null;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	public void release() {
		stop();
		voices.clear();
	}

	private void start(Thread thread) {
		worker = thread;
		thread.start();
	}

	/** Runs on the main thread, unless the thread has been stopped meanwhile. */
	private void post(final Thread thread, final Runnable runnable) {
		handler.post(new Runnable() {
			public void run() {
				// Checked when the runnable runs, not when it is posted, so work queued by a
				// thread stopped meanwhile is dropped.
				if (onVoiceListener != null && (thread == null || worker == thread)) {
					runnable.run();
				}
			}
		});
	}

	private void record(Thread self, boolean recording) {
		// Size in bytes: the platform minimum, but at least 22050 / 10 = 2205.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(AUDIO_FREQUENCY_DEFAULT, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), AUDIO_FREQUENCY_DEFAULT / 10);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_FREQUENCY_DEFAULT, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			// No callback follows, so the listener hears nothing when the recorder can't be
			// initialized.
			return;
		}
		audioRecord.startRecording();
		// 22050 / 20 = 1102 samples, about 50 ms per read; the loudness check works on each chunk
		// as a whole.
		short[] buffer = new short[AUDIO_FREQUENCY_DEFAULT / 20];
		// 22050 * 10000 / 1000 = 220500 samples, ten seconds at most.
		short[] recorded = new short[AUDIO_FREQUENCY_DEFAULT * RECORD_MAX_MS / 1000];
		int length = 0;
		int quiet = 0;
		if (recording) {
			recordStart(self);
		}
		while (worker == self) {
			int read = audioRecord.read(buffer, 0, buffer.length);
			if (read < 0) {
				break;
			}
			int peak = 0;
			for (int i = 0; i < read; i++) {
				peak = Math.max(peak, Math.abs(buffer[i]));
			}
			if (!recording) {
				if (peak <= amplitudeLimit) {
					continue;
				}
				recording = true;
				recordStart(self);
			}
			// Clamps the copy so a full buffer is never overrun; the length check below then ends
			// the recording.
			int count = Math.min(read, recorded.length - length);
			System.arraycopy(buffer, 0, recorded, length, count);
			length += count;
			// Counts samples since the last loud chunk: the limit is 22050 * 600 / 1000 = 13230,
			// so 13 quiet chunks of 1102 in a row end the take.
			quiet = peak > amplitudeLimit ? 0 : quiet + read;
			if (quiet >= AUDIO_FREQUENCY_DEFAULT * SILENCE_MS / 1000 || length == recorded.length) {
				// IDs start at 0 from the initial -1 and rise by one per finished recording.
				final int voiceID = ++lastVoiceID;
				// only the last recording is played back
				voices.clear();
				// Copies only the filled length, so a short phrase doesn't keep ten seconds of
				// zeros.
				voices.put(voiceID, Arrays.copyOf(recorded, length));
				post(self, new Runnable() {
					public void run() {
						onVoiceListener.OnRecordStop();
					}
				});
				break;
			}
		}
		audioRecord.stop();
		audioRecord.release();
	}

	private void recordStart(Thread self) {
		post(self, new Runnable() {
			public void run() {
				imageView.setImageResource(R.drawable.btn_talk_recording);
				onVoiceListener.OnRecordStart();
			}
		});
	}

	private void playback(Thread self, final int voiceID, short[] voice, int rate, int loop) {
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 2 * voice.length);
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		post(self, new Runnable() {
			public void run() {
				onVoiceListener.OnPlayStart(voiceID);
			}
		});
		byte[] data = new byte[2 * voice.length];
		ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asShortBuffer().put(voice);
		// Expected play time in ms; for example 22050 samples, loop 0 and rate 30000 give 22050 *
		// 1 * 1000 / 30000 = 735. The long cast keeps the product from overflowing int.
		long end = System.currentTimeMillis() + (long) voice.length * (loop + 1) * 1000 / rate;
		audioTrack.play();
		// Writes the whole voice loop + 1 times, stopping early once the thread is replaced.
		for (int i = 0; i <= loop && worker == self; i++) {
			audioTrack.write(data, 0, data.length);
		}
		// Polls every 20 ms until the computed end time or until the thread is replaced.
		while (worker == self && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		audioTrack.stop();
		audioTrack.release();
		// No OnPlayStop after stop or after a new listen or play.
		if (worker == self) {
			post(self, new Runnable() {
				public void run() {
					onVoiceListener.OnPlayStop(voiceID);
				}
			});
		}
	}

	public interface OnVoiceListener {
		void OnRecordStart();

		void OnRecordStop();

		void OnPlayStart(int voiceID);

		void OnPlayStop(int voiceID);

		void OnError();
	}
}
