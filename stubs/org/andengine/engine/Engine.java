/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.engine;

import android.view.MotionEvent;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Engine {
	private final EngineLock engineLock = new EngineLock();
	private final List<IUpdateHandler> updateHandlers = new ArrayList<IUpdateHandler>();
	private Scene scene;

	public Engine(EngineOptions engineOptions) {
	}

	public EngineLock getEngineLock() {
		return engineLock;
	}

	public void registerUpdateHandler(IUpdateHandler updateHandler) {
		// Handlers are only stored and never called here, unlike AndEngine, which calls them every
		// frame.
		updateHandlers.add(updateHandler);
	}

	public void setScene(Scene scene) {
		this.scene = scene;
	}

	public Scene getScene() {
		return scene;
	}

	/** Hands a touch on the game view to the scene. */
	public boolean onTouch(MotionEvent motionEvent) {
		return scene != null && scene.onSceneTouchEvent(new TouchEvent(motionEvent.getX(), motionEvent.getY(), motionEvent.getActionMasked(), motionEvent));
	}

	public static class EngineLock extends ReentrantLock {
	}
}
