package com.bf.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.util.ToolMath;

import java.util.HashMap;

/**
 * A touch area. A press that begins inside and is released inside makes one click.
 */
public class UIButton {
	private int x, y, w, h;
	private Point press;
	private boolean pressedInside;
	private boolean held;
	private boolean clicked;

	/**
	 * (x, y) is the centre.
	 */
	public final void setBounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	private boolean contains(Point point) {
		return ToolMath.isRectCollide(point.x, point.y, 1, 1, x - w / 2, y - h / 2, w, h);
	}

	public final void onTouch(HashMap touchPoints) {
		Point point = (Point) touchPoints.get(Integer.valueOf(0));
		if (point != null) {
			// IDisplay keeps one Point for the whole press, so a new object is a new press.
			if (point != press) {
				press = point;
				pressedInside = contains(point);
			}
			held = pressedInside && contains(point);
		} else if (press != null) {
			clicked = pressedInside && contains(press);
			press = null;
			held = false;
		}
	}

	public final boolean isClicked() {
		boolean result = clicked;
		clicked = false;
		return result;
	}

	public final void draw(Canvas c, Paint p) {
		if (held) {
			p.setColor(Color.WHITE);
			p.setStyle(Paint.Style.FILL);
			p.setAlpha(90);
			c.drawRect(x - w / 2, y - h / 2, x + w / 2, y + h / 2, p);
			p.setAlpha(255);
		}
	}
}
