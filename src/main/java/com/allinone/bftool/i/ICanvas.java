package com.allinone.bftool.i;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;

/**
 * A screen or a thing on it. The screen space is 480 x 800; touchPoints maps each pressed pointer
 * to its Point in that space and is empty when nothing is pressed.
 */
public abstract class ICanvas {
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public static HashMap touchPoints = new HashMap();

	public abstract void draw(Canvas g, Paint p);

	public abstract void handleTouch();

	public abstract void update();

	public abstract void release();

	/**
	 * Called by IDisplay when this canvas becomes the current one.
	 */
	public void init() {
	}

	/**
	 * Called by IDisplay when another canvas takes this one's place.
	 */
	public void stop() {
	}
}
