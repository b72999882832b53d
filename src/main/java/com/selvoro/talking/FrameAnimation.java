/*
 * Shows one animation's frames in turn in an ImageView, posting a Runnable back to its Handler
 * after each frame. loadResource must run before play, because play ignores IDs outside the loaded
 * list. play resets the current slide, loop target and loop count, and showSlide advances them.
 * stop removes the pending post, and play calls stop first, so only one chain of posts runs at a
 * time.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the frames that Animations.dumpAnimsMain lists for an animation number, read from the
 * assets folder given by name, one frame every Animations.ANIMATION_INTERVAL ms.
 */
public class FrameAnimation {

	private final Activity activity;
	private final ImageView imageView;
	private final String name;
	/**
	 * Created on the constructing thread, so frames are posted back to that thread's looper.
	 */
	private final Handler handler = new Handler();
	private final ArrayList<List<String>> imagePool = new ArrayList<List<String>>();

	private OnFrameAnimationListener onFrameAnimationListener;
	private int currentAnimation = Animations.NO_ANIMATION;
	private int currentSlide;
	private int loop;
	private int loopsPlayed;

	private final Runnable nextSlide = new Runnable() {
		@Override
		public void run() {
			showSlide();
		}
	};

	public FrameAnimation(Activity activity, ImageView imageView, String name) {
		this.activity = activity;
		this.imageView = imageView;
		this.name = name;
	}

	public void setOnFrameAnimationListener(OnFrameAnimationListener onFrameAnimationListener) {
		this.onFrameAnimationListener = onFrameAnimationListener;
	}

	public void loadResource() {
		imagePool.clear();
		Animations.dumpAnimsMain(imagePool);
		if (onFrameAnimationListener != null) {
			onFrameAnimationListener.onResourceLoaded();
		}
	}

	/**
	 * @param loop how often the animation runs; -1 runs it until stop() or the next play()
	 */
	public void play(int animationID, int loop) {
		// Cancels any animation still running before starting the new one.
		stop();
		// This check also fails for every ID before loadResource, while the list is empty.
		if (animationID < 0 || animationID >= imagePool.size()) {
			return;
		}
		currentAnimation = animationID;
		this.loop = loop;
		loopsPlayed = 0;
		currentSlide = 0;
		showSlide();
	}

	public void stop() {
		handler.removeCallbacks(nextSlide);
		currentAnimation = Animations.NO_ANIMATION;
	}

	public int currentAnimation() {
		return currentAnimation;
	}

	private void showSlide() {
		List<String> slides = imagePool.get(currentAnimation);
		// Running past the last frame counts one pass. With loop 2 the frames run twice before the
		// listener is told; loop 0 and loop 1 both stop after one pass.
		if (currentSlide >= slides.size()) {
			loopsPlayed++;
			if (loop != -1 && loopsPlayed >= loop) {
				// Saved so the listener gets the finished ID while currentAnimation already reads
				// NO_ANIMATION, which lets the listener call play from the callback.
				int finished = currentAnimation;
				currentAnimation = Animations.NO_ANIMATION;
				if (onFrameAnimationListener != null) {
					onFrameAnimationListener.onAnimationFinish(finished);
				}
				// Nothing is posted here, so the chain ends.
				return;
			}
			currentSlide = 0;
		}
		try {
			// A frame that cannot be read leaves the old image shown, but the timing and onSlide
			// go on.
			InputStream inputStream = activity.getAssets().open(name + "/" + slides.get(currentSlide));
			imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
			inputStream.close();
		} catch (IOException e) {
		}
		if (onFrameAnimationListener != null) {
			// Passes the index of the frame just shown, before it advances.
			onFrameAnimationListener.onSlide(currentSlide);
		}
		currentSlide++;
		handler.postDelayed(nextSlide, Animations.ANIMATION_INTERVAL);
	}

	public interface OnFrameAnimationListener {
		void onAnimationFinish(int animationID);

		void onSlide(int currentSlide);

		void onResourceLoaded();
	}
}
