package com.allinone.bftool;

import android.os.SystemClock;
import android.util.Log;

import com.allinone.bftool.util.ToolMath;
import com.allinone.bftool.util.ToolPic;
import com.allinone.bftool.util.ToolText;

import java.util.Random;

/**
 * The engine's tools in one place: drawing, geometry, text, time and chance.
 */
public class T {
	public static ToolPic pic = new ToolPic();
	public static ToolMath toolMath = new ToolMath();
	public static ToolText textTool = new ToolText();
	private static Random random = new Random();

	/**
	 * Milliseconds since boot, for the game's timing.
	 */
	public static long currentTime() {
		return SystemClock.uptimeMillis();
	}

	/**
	 * A number in [0, n).
	 */
	public static int random(int n) {
		return random.nextInt(n);
	}

	/**
	 * A number in [a, b).
	 */
	public static int randomInt(int a, int b) {
		return a + random.nextInt(b - a);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
