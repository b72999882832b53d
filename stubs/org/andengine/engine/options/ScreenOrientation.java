/*
 * Stand-in for the AndEngine 2D game engine, which this source does not ship: only the classes
 * and members the sticker editor calls. It draws nothing on screen.
 */
package org.andengine.engine.options;

public enum ScreenOrientation { LANDSCAPE_FIXED, PORTRAIT_FIXED }
