/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	public RatioResolutionPolicy(float width, float height) {
	}
}
