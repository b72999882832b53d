/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends Entity {
	private final List<ITouchArea> touchAreas = new ArrayList<ITouchArea>();
	private boolean touchAreaBindingOnActionDown;
	private boolean frontToBack;
	private ITouchArea boundTouchArea;

	public void setBackgroundEnabled(boolean backgroundEnabled) {
	}

	public void setTouchAreaBindingOnActionDownEnabled(boolean enabled) {
		touchAreaBindingOnActionDown = enabled;
	}

	public void setOnAreaTouchTraversalFrontToBack() {
		frontToBack = true;
	}

	public void registerTouchArea(ITouchArea touchArea) {
		touchAreas.add(touchArea);
	}

	public boolean unregisterTouchArea(ITouchArea touchArea) {
		return touchAreas.remove(touchArea);
	}

	/**
	 * Hands the touch to the touch area under it (the last registered first, front to back); with
	 * binding, the area that took ACTION_DOWN gets the rest of the gesture.
	 */
	public boolean onSceneTouchEvent(TouchEvent touchEvent) {
		int action = touchEvent.getAction();
		if (touchAreaBindingOnActionDown && boundTouchArea != null && action != TouchEvent.ACTION_DOWN) {
			ITouchArea bound = boundTouchArea;
			if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
				boundTouchArea = null;
			}
			// Passes scene coordinates as the local ones, unlike AndEngine, which converts them to
			// the area's own coordinates.
			return bound.onAreaTouched(touchEvent, touchEvent.getX(), touchEvent.getY());
		}
		for (int i = 0; i < touchAreas.size(); i++) {
			ITouchArea touchArea = touchAreas.get(frontToBack ? touchAreas.size() - 1 - i : i);
			if (touchArea.contains(touchEvent.getX(), touchEvent.getY()) && touchArea.onAreaTouched(touchEvent, touchEvent.getX(), touchEvent.getY())) {
				if (action == TouchEvent.ACTION_DOWN) {
					boundTouchArea = touchArea;
				}
				return true;
			}
		}
		return false;
	}
}
