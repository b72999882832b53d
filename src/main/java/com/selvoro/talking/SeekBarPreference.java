/*
 * Offers a dialog preference whose seek bar changes the music stream volume live and keeps the
 * chosen value as a string. onCreateDialogView reads the saved level, falls back to the current
 * stream volume and remembers it. onProgressChanged applies every movement to the stream, and
 * onDialogClosed either persists the progress or restores the remembered level.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.selvoro.talking.talkingprincessfarmvillage.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Assigned in onCreateDialogView, so the seek bar callbacks and onDialogClosed rely on the
	 * dialog view having been built first.
	 */
	private AudioManager audioManager;

	/** Current volume */
	private Integer volumeLevel;

	/** SeekBar Element for Volume Preference */
	private SeekBar seekBar;

	/** ContextWrapper */
	private Context context;

	/**
	 * @param _context		Current Context
	 * @param _attrs		AttributeSet
	 */
	public SeekBarPreference(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);

		context = _context;

		setPositiveButtonText(R.string.all_ok);
		setNegativeButtonText(R.string.all_cancel);

	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Converts 20 dp to pixels with rounding: at density 1.5, 20 * 1.5 + 0.5 = 30.5, which
		// truncates to 30.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
		layout.setPadding(padding, padding, padding, padding);

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Activity.MODE_PRIVATE);
		// Reads the volume saved as a string under Audio.PREFERENCES_VOLUME; "-1" means nothing is
		// saved, and the current music stream volume is used instead.
		volumeLevel = Integer.valueOf(sharedPreferences.getString(Audio.PREFERENCES_VOLUME, "-1"));
		if(volumeLevel == -1) {
			volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		seekBar = new SeekBar(context);
		// The listener is attached before setProgress, so setting the initial progress can already
		// apply that level to the stream.
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekBar.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		seekBar.setProgress(volumeLevel);
		layout.addView(seekBar);

		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			persistString(seekBar.getProgress() + "");
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
		}
	}

	/**
	 * Callback Method to handle the change of the SeekBar
	 */
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
	}

	/** Unused Callback-Method of SeekBar */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	/** Unused Callback-Method of SeekBar */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
