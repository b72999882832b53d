package com.selvoro.inapp.sticker;

import android.graphics.Bitmap;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * A bitmap as the source of a texture. It keeps its own copy, so the caller may recycle the
 * bitmap once the texture is loaded.
 */
public class BitmapTextureAtlasSource implements IBitmapTextureAtlasSource {

	private final Bitmap bitmap;

	public BitmapTextureAtlasSource(Bitmap bitmap) {
		// The constructor makes an immutable ARGB_8888 copy. The texture size is taken from that
		// copy.
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override
	public int getTextureWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getTextureHeight() {
		return bitmap.getHeight();
	}

	@Override
	public Bitmap onLoadBitmap(Bitmap.Config bitmapConfig) {
		// Every load gets a fresh copy in the requested config, so the kept bitmap itself is never
		// handed out.
		return bitmap.copy(bitmapConfig, false);
	}
}
