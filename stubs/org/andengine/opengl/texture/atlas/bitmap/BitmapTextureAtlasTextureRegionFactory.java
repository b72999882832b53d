/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapTextureAtlasTextureRegionFactory {

	/** Adds the image of an asset to the texture at x, y. */
	public static TextureRegion createFromAsset(BitmapTextureAtlas texture, final Context context, final String assetPath, int x, int y) {
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode(context, assetPath, bounds);
		IBitmapTextureAtlasSource source = new IBitmapTextureAtlasSource() {
			public int getTextureWidth() {
				return bounds.outWidth;
			}

			public int getTextureHeight() {
				return bounds.outHeight;
			}

			public Bitmap onLoadBitmap(Bitmap.Config bitmapConfig) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = bitmapConfig;
				return decode(context, assetPath, options);
			}
		};
		texture.addTextureAtlasSource(source, x, y);
		return TextureRegionFactory.createFromSource(texture, source, x, y);
	}

	private static Bitmap decode(Context context, String assetPath, BitmapFactory.Options options) {
		try {
			InputStream inputStream = context.getAssets().open(assetPath);
			try {
				return BitmapFactory.decodeStream(inputStream, null, options);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to load asset " + assetPath, e);
		}
	}
}
