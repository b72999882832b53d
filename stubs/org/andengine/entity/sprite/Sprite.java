/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A textured rectangle; scaled and turned around its centre. */
public class Sprite extends Entity implements ITouchArea {
	private final TextureRegion textureRegion;
	private boolean flippedHorizontal;
	private boolean flippedVertical;

	public Sprite(float x, float y, TextureRegion textureRegion, VertexBufferObjectManager vertexBufferObjectManager) {
		super(x, y);
		this.textureRegion = textureRegion;
	}

	public float getWidth() {
		return textureRegion.getWidth();
	}

	public float getHeight() {
		return textureRegion.getHeight();
	}

	public void setFlippedHorizontal(boolean flippedHorizontal) {
		this.flippedHorizontal = flippedHorizontal;
	}

	public boolean isFlippedHorizontal() {
		return flippedHorizontal;
	}

	public void setFlippedVertical(boolean flippedVertical) {
		this.flippedVertical = flippedVertical;
	}

	public boolean isFlippedVertical() {
		return flippedVertical;
	}

	/**
	 * Rotation is ignored here, unlike AndEngine, which tests the point against the rotated
	 * sprite.
	 */
	public boolean contains(float x, float y) {
		float halfWidth = getWidth() * getScaleX() / 2;
		float halfHeight = getHeight() * getScaleY() / 2;
		float centreX = getX() + getWidth() / 2;
		float centreY = getY() + getHeight() / 2;
		return Math.abs(x - centreX) <= halfWidth && Math.abs(y - centreY) <= halfHeight;
	}

	public boolean onAreaTouched(TouchEvent sceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {
		return false;
	}
}
