/*
 * Reads an on/off switch from the app's default preference file and, while it is on, plays once
 * the vibration pattern stored for an animation index; stop cancels any running vibration.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates with the pattern that Options.VIBRATOR_POOL gives an animation, while the vibration
 * preference is on.
 */
public class Vibration {

	public static final String PREFERENCES_VIBRATION = "Vibration";

	private final Activity activity;
	private final Vibrator vibrator;
	private boolean enabled = true;

	public Vibration(Activity activity) {
		this.activity = activity;
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void readPreferences() {
		enabled = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).getBoolean(PREFERENCES_VIBRATION, true);
	}

	public void vibrate(int animationID) {
		// Indices outside the pool and empty patterns give no vibration rather than an exception.
		if (enabled && animationID >= 0 && animationID < Options.VIBRATOR_POOL.length && Options.VIBRATOR_POOL[animationID].length > 0) {
			// A repeat index of -1 means the pattern is not repeated.
			vibrator.vibrate(Options.VIBRATOR_POOL[animationID], -1);
		}
	}

	public void stop() {
		vibrator.cancel();
	}
}
