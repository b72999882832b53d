/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.entity.util;

import android.util.Log;

import org.andengine.engine.handler.IUpdateHandler;

/** Logs the frames per second of the frames it is told of. */
public class FPSLogger implements IUpdateHandler {
	private float seconds;
	private int frames;

	public void onUpdate(float secondsElapsed) {
		seconds += secondsElapsed;
		frames++;
		if (seconds >= 1) {
			Log.d("AndEngine", "FPS: " + frames / seconds);
			reset();
		}
	}

	public void reset() {
		seconds = 0;
		frames = 0;
	}
}
