/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface ITouchArea {
	boolean contains(float x, float y);

	boolean onAreaTouched(TouchEvent sceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY);
}
