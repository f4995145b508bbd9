/*
 * Draws a unit's animated sprite: SpxUtil animation with sprite id equal to the unit type, a frame
 * delay of 100, and looping. Under the sprite it draws image 70. Above it, it draws a red health
 * bar, but only while hp is above zero and below maxHp.
 */
package com.bf.obj.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.allinone.bftool.T;
import com.allinone.bftool.pic.Pic;
import com.allinone.bftool.spx.SpxUtil;
import com.bf.tool.GameData;

public class Man extends SpxUtil {

	private int hp;

	private int maxHp;

	private int	size;

	public Man(int id, int action, int hp, int max) {
		this.spxId = id;
		frameDelay = 100;
		this.action = action;
		this.frameStep = 1;
		this.lastAction = this.action;
		loop = true;
		this.hp = hp;
		this.maxHp = max;
		size = GameData.cellSize;
	}

	public final void setHp(int i) {
		hp = i;
	}

	public final void setMaxHp(int i) {
		maxHp = i;
	}

	@Override
	public final void draw(Canvas c, Paint p) {
		super.draw(c, p);
		T.pic.drawImage(c, p, Pic.get(70), x, y + 35, 0);
		if (hp > 0) {
			if (hp < maxHp) {
				p.setColor(Color.RED);
				p.setStyle(Paint.Style.FILL);
				c.drawRect(x - (size / 2), y - (size / 2) - 5, x - (size / 2) +(hp * size / maxHp), y - (size / 2), p);
			}
		}
	}
}
