package com.allinone.bftool.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ToolText {
	/**
	 * Draws text wrapped into the box (x, y, w, h); lines that do not fit below are left out.
	 */
	public final void drawText(Canvas c, Paint p, String text, int x, int y, int w, int h, int color, int size) {
		p.setColor(color);
		p.setTextSize(size);
		int lineY = y + size;
		int start = 0;
		while (start < text.length() && lineY <= y + h) {
			int count = Math.max(1, p.breakText(text, start, text.length(), true, w, null));
			c.drawText(text, start, start + count, x, lineY, p);
			start += count;
			lineY += size * 5 / 4;
		}
	}
}
