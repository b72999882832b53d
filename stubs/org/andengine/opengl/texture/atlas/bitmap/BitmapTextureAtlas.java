/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.opengl.texture.atlas.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

import java.util.ArrayList;
import java.util.List;

/** A texture of the given size; load() draws its sources into it. */
public class BitmapTextureAtlas {
	private final int width;
	private final int height;
	private final List<Object[]> sources = new ArrayList<Object[]>();
	private Bitmap bitmap;

	public BitmapTextureAtlas(TextureManager textureManager, int width, int height) {
		this(textureManager, width, height, TextureOptions.NEAREST);
	}

	/**
	 * The options and manager are ignored here; AndEngine uses them to filter and load the
	 * texture.
	 */
	public BitmapTextureAtlas(TextureManager textureManager, int width, int height, TextureOptions textureOptions) {
		this.width = width;
		this.height = height;
	}

	public void addTextureAtlasSource(IBitmapTextureAtlasSource source, int x, int y) {
		if (x < 0 || y < 0 || x + source.getTextureWidth() > width || y + source.getTextureHeight() > height) {
			throw new IllegalArgumentException("Source does not fit the texture");
		}
		sources.add(new Object[] { source, x, y });
	}

	public void load() {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (Object[] source : sources) {
			Bitmap sourceBitmap = ((IBitmapTextureAtlasSource) source[0]).onLoadBitmap(Bitmap.Config.ARGB_8888);
			canvas.drawBitmap(sourceBitmap, (Integer) source[1], (Integer) source[2], null);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
