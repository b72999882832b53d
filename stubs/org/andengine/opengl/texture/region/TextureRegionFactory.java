/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class TextureRegionFactory {
	public static TextureRegion createFromSource(BitmapTextureAtlas texture, IBitmapTextureAtlasSource source, int x, int y) {
		return new TextureRegion(texture, x, y, source.getTextureWidth(), source.getTextureHeight());
	}
}
