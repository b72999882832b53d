/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.entity.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.andengine.entity.Entity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures an area of the screen to a file. With no renderer here, the capture is a plain image
 * of the asked size; the callback follows once capture() has returned.
 */
public class ScreenCapture extends Entity {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void capture(int x, int y, int width, int height, final String filePath, final IScreenCaptureCallback callback) {
		Exception failure = null;
		if (width <= 0 || height <= 0) {
			failure = new IllegalArgumentException("Empty capture area");
		} else {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			try {
				FileOutputStream out = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				failure = e;
			}
			bitmap.recycle();
		}
		final Exception exception = failure;
		handler.post(new Runnable() {
			public void run() {
				if (exception == null) {
					callback.onScreenCaptured(filePath);
				} else {
					callback.onScreenCaptureFailed(filePath, exception);
				}
			}
		});
	}

	public interface IScreenCaptureCallback {
		void onScreenCaptured(String filePath);

		void onScreenCaptureFailed(String filePath, Exception exception);
	}
}
