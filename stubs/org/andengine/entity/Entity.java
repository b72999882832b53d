/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Entity {
	private final List<Entity> children = new ArrayList<Entity>();
	private Entity parent;
	private float x;
	private float y;
	private float scaleX = 1;
	private float scaleY = 1;
	private float rotation;
	private float alpha = 1;
	private int zIndex;

	public Entity() {
	}

	public Entity(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Attaching an entity that already has a parent is not checked here, unlike AndEngine, which
	 * throws.
	 */
	public void attachChild(Entity entity) {
		entity.parent = this;
		children.add(entity);
	}

	public boolean detachChild(Entity entity) {
		if (entity != null && children.remove(entity)) {
			entity.parent = null;
			return true;
		}
		return false;
	}

	public boolean detachSelf() {
		return parent != null && parent.detachChild(this);
	}

	public Entity getParent() {
		return parent;
	}

	public int getChildCount() {
		return children.size();
	}

	public Entity getChildByIndex(int index) {
		return children.get(index);
	}

	/** Orders the children by z-index; children of equal z-index keep their order. */
	public void sortChildren() {
		Collections.sort(children, new Comparator<Entity>() {
			public int compare(Entity a, Entity b) {
				return Integer.compare(a.zIndex, b.zIndex);
			}
		});
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setScale(float scale) {
		scaleX = scale;
		scaleY = scale;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getRotation() {
		return rotation;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public int getZIndex() {
		return zIndex;
	}
}
