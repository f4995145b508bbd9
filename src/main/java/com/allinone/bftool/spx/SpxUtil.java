package com.allinone.bftool.spx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.allinone.bftool.T;

/**
 * An animated sprite: the frames of its action, one every frameDelay ms, drawn centred at x, y. A
 * change of action starts again at frame 0.
 */
public class SpxUtil {
	public int spxId;
	public int action;
	public int lastAction;
	public int frame;
	public int frameDelay;
	public int frameStep;
	public boolean loop;
	public int x;
	public int y;
	private long frameTime;

	public final void setAction(int action) {
		this.action = action;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void draw(Canvas c, Paint p) {
		long now = T.currentTime();
		if (action != lastAction) {
			lastAction = action;
			frame = 0;
			frameTime = now;
		} else if (now - frameTime >= frameDelay) {
			frameTime = now;
			frame += frameStep;
			if (frame >= SpxCtrl.FRAMES) {
				frame = loop ? 0 : SpxCtrl.FRAMES - 1;
			}
		}
		Bitmap sheet = SpxCtrl.instance.get(spxId);
		int w = sheet.getWidth() / SpxCtrl.FRAMES;
		int h = sheet.getHeight() / SpxCtrl.ACTIONS;
		c.drawBitmap(sheet, new Rect(frame * w, action * h, frame * w + w, action * h + h),
				new Rect(x - w / 2, y - h / 2, x + w / 2, y + h / 2), p);
	}
}
