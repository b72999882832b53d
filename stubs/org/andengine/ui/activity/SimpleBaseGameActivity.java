/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A game activity: its content is the game view, a plain FrameLayout whose touches go to the
 * scene. The engine is built in onCreate; resources and scene once the game view's surface would
 * exist: at the first resume, or, while an activity it started for a result before then is
 * pending, once that result is back and the activity is resumed.
 */
public abstract class SimpleBaseGameActivity extends Activity {
	protected Engine mEngine;
	private final TextureManager textureManager = new TextureManager();
	private final VertexBufferObjectManager vertexBufferObjectManager = new VertexBufferObjectManager();
	private final Handler handler = new Handler();
	private boolean gameCreated;
	private boolean resumed;
	private int requestPending = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEngine = new Engine(onCreateEngineOptions());
		// AndEngine's game view is a GL surface view that draws the scene; this one draws nothing.
		FrameLayout gameView = new FrameLayout(this);
		gameView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return mEngine.onTouch(motionEvent);
			}
		});
		setContentView(gameView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		createGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	/** Android shows no window, so no surface, while an activity started during launch is pending. */
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		if (!gameCreated) {
			requestPending = requestCode;
		}
	}

	/** The subclass handles the result first; the surface of a resumed activity comes after. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestPending) {
			requestPending = -1;
			handler.post(new Runnable() {
				public void run() {
					createGame();
				}
			});
		}
	}

	private void createGame() {
		if (gameCreated || !resumed || requestPending != -1 || isFinishing()) {
			return;
		}
		gameCreated = true;
		try {
			onCreateResources();
			mEngine.setScene(onCreateScene());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract void onCreateResources() throws Exception;

	protected abstract Scene onCreateScene() throws Exception;

	public Engine getEngine() {
		return mEngine;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return vertexBufferObjectManager;
	}
}
