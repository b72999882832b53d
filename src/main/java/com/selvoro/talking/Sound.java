/*
 * Loads one sound per animation number into a SoundPool when constructed and plays it by that
 * number. Only the latest stream ID is kept, so stop() ends the stream started last. destroy()
 * stops that stream and frees the pool.
 */
package com.selvoro.talking;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the raw sound "a<animation number>" of an animation; animations without one play nothing.
 */
public class Sound {

	/**
	 * Up to four sounds can play at once on the music stream.
	 */
	private final SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private final SparseIntArray sounds = new SparseIntArray();
	private int streamID;

	public Sound(Context context) {
		for (int animationID = 0; animationID <= Animations.ANIMATION_TALK_EXTENDED; animationID++) {
			int resID = context.getResources().getIdentifier(Animations.ANIMATION_ID + animationID, "raw", context.getPackageName());
			if (resID != 0) {
				// Numbers without a raw resource get no entry.
				sounds.put(animationID, soundPool.load(context, resID, 1));
			}
		}
	}

	public void play(int animationID, boolean loop) {
		// A missing entry reads as 0, which skips playing.
		int soundID = sounds.get(animationID);
		if (soundID != 0) {
			// A loop value of -1 repeats until stop(), and 0 plays once.
			streamID = soundPool.play(soundID, 1f, 1f, 1, loop ? -1 : 0, 1f);
		}
	}

	public void stop() {
		if (streamID != 0) {
			soundPool.stop(streamID);
			streamID = 0;
		}
	}

	public void destroy() {
		stop();
		soundPool.release();
	}
}
