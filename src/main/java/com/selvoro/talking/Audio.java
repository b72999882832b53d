/*
 * Applies a stored music-stream volume on construction, falling back to about 80% of the maximum
 * when none is stored.
 */
package com.selvoro.talking;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class Audio {
    private AudioManager audioManager;
    // preference key of the stored stream volume
    public final static String PREFERENCES_VOLUME = "Volume";


    Audio(final Context context, final SharedPreferences preferences) {
        final SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // Stored as a string; -1 marks no saved value, and non-numeric text throws
        // NumberFormatException.
        int newVolume = Integer.valueOf(settings.getString(PREFERENCES_VOLUME, "-1"));
        if (-1 == newVolume) {
            // default is ~80%
            newVolume = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80) / 100;
            // The default only raises a quieter stream, never lowers it.
            if (newVolume > audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                setVolume(newVolume);
        } else {
            // only update the volume if needed
            if (newVolume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                setVolume(newVolume);
        }
    }

    private void setVolume(final int newVolume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }
}
