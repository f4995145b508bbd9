package com.allinone.bftool.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Drawing with anchors: 0 centre, 1 top-centre, 2 bottom-centre, 3 left-centre, 4 right-centre, 5
 * top-left, 6 top-right. A strip holds equal frames side by side. Transforms are J2ME's Sprite
 * ones: 0 none, 1 mirror and 180, 2 mirror, 3 180, 4 mirror and 270, 5 90, 6 270, 7 mirror and 90.
 */
public class ToolPic {
	private static final int[] rotations = { 0, 180, 0, 180, 270, 90, 270, 90 };
	private static final boolean[] mirrors = { false, true, true, false, true, false, false, true };

	private static int anchorX(int anchor, int w) {
		switch (anchor) {
		case 3:
		case 5:
			return 0;
		case 4:
		case 6:
			return w;
		default:
			return w / 2;
		}
	}

	private static int anchorY(int anchor, int h) {
		switch (anchor) {
		case 1:
		case 5:
		case 6:
			return 0;
		case 2:
			return h;
		default:
			return h / 2;
		}
	}

	private static void drawRegion(Canvas c, Paint p, Bitmap bmp, int sx, int w, int x, int y, int anchor, int transform) {
		int h = bmp.getHeight();
		int tw = transform >= 4 ? h : w;
		int th = transform >= 4 ? w : h;
		c.save();
		c.translate(x - anchorX(anchor, tw) + tw / 2f, y - anchorY(anchor, th) + th / 2f);
		c.rotate(rotations[transform]);
		if (mirrors[transform]) {
			c.scale(-1, 1);
		}
		c.clipRect(-w / 2f, -h / 2f, w - w / 2f, h - h / 2f);
		c.drawBitmap(bmp, -w / 2f - sx, -h / 2f, p);
		c.restore();
	}

	public static void drawImage(Canvas c, Paint p, Bitmap bmp, int x, int y, int anchor) {
		drawRegion(c, p, bmp, 0, bmp.getWidth(), x, y, anchor, 0);
	}

	public static void drawImageTransformed(Canvas c, Paint p, Bitmap bmp, int x, int y, int anchor, int transform) {
		drawRegion(c, p, bmp, 0, bmp.getWidth(), x, y, anchor, transform);
	}

	/**
	 * Draws frame number frame of a strip of frames, centred on (x, y).
	 */
	public static void drawFrame(Canvas c, Paint p, Bitmap bmp, int x, int y, int frame, int frames) {
		drawSprite(c, p, bmp, x, y, frame, frames, 0, 0);
	}

	public static void drawSprite(Canvas c, Paint p, Bitmap bmp, int x, int y, int frame, int frames, int anchor, int transform) {
		int w = bmp.getWidth() / frames;
		drawRegion(c, p, bmp, frame * w, w, x, y, anchor, transform);
	}

	/**
	 * Turns the picture by deg degrees about its point (px, py), which lands on (x, y).
	 */
	public static void drawRotated(Canvas c, Paint p, Bitmap bmp, int px, int py, int deg, int x, int y) {
		c.save();
		c.translate(x, y);
		c.rotate(deg);
		c.drawBitmap(bmp, -px, -py, p);
		c.restore();
	}

	/**
	 * Stretches the picture over the box whose top-left corner is (x, y).
	 */
	public static void drawScaled(Canvas c, Paint p, Bitmap bmp, int x, int y, int w, int h) {
		c.drawBitmap(bmp, null, new Rect(x, y, x + w, y + h), p);
	}

	/**
	 * n in the digits of a 10-frame strip, the whole number placed by the anchor.
	 */
	public static void drawNumber(Canvas c, Paint p, Bitmap bmp, int n, int x, int y, int anchor) {
		drawDigits(c, p, bmp, n, x, y, 1, anchor);
	}

	/**
	 * As drawNumber, with leading zeros up to minDigits digits.
	 */
	public static void drawDigits(Canvas c, Paint p, Bitmap bmp, int n, int x, int y, int minDigits, int anchor) {
		String digits = String.valueOf(n);
		while (digits.length() < minDigits) {
			digits = "0" + digits;
		}
		int w = bmp.getWidth() / 10;
		int left = x - anchorX(anchor, w * digits.length());
		int top = y - anchorY(anchor, bmp.getHeight());
		for (int i = 0; i < digits.length(); i++) {
			drawRegion(c, p, bmp, (digits.charAt(i) - '0') * w, w, left + i * w, top, 5, 0);
		}
	}
}
