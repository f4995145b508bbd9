/*
 * Moves a projectile along a precomputed line of points and applies its effect on arrival. Each
 * constructor fixes one of three kinds: 0 for a lead's shot at an agg, 1 for a lead's hit on
 * goods, and 3 for an agg's shot at a lead. update reads the point at the current step and
 * advances ten points. Once it passes the end, it applies the kind's effect and removes the bullet
 * from the canvas's shared bullets list. Drawing shows one fixed picture at the current point.
 */
package com.bf.obj.eff;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.i.ICanvas;
import com.allinone.bftool.pic.Pic;
import com.allinone.bftool.util.ToolMath;
import com.allinone.bftool.util.ToolPic;
import com.bf.aabc_dglmywzn_cj.BFFAActivity;
import com.bf.obj.sprite.Agg;
import com.bf.obj.sprite.Goods;
import com.bf.obj.sprite.Lead;
import com.bf.sound.MUAU;
import com.bf.sound.MuAuPlayer;

public class Bullet extends ICanvas {
	
	Lead target = null;
	Agg shooter = null;
	Goods goods;
	private int kind;
	private int[][] path;
	private int posX;
	private int posY;
	private int step;
	
	/**
	 * Kind 1: a lead hitting goods, which lose a point.
	 */
	public Bullet(int x, int y, int tX, int tY, Lead target, Goods goods) {
		posX = x;
		posY = y;
		path = ToolMath.getLinePoints(x, y, tX, tY);
		this.target = target;
		this.goods = goods;
		kind = 1;
	}
	
	public Bullet(int x, int y, int tX, int tY, Lead target, Agg shooter) {
		posX = x;
		posY = y;
		path = ToolMath.getLinePoints(x, y, tX, tY);
		this.target = target;
		this.shooter = shooter;
		kind = 0;
	}
	
	/**
	 * Overloads are picked by argument order: (Lead, Agg) gives kind 0 and (Agg, Lead) gives kind
	 * 3.
	 */
	public Bullet(int x, int y, int tX, int tY, Agg shooter, Lead target) {
		posX = x;
		posY = y;
		path = ToolMath.getLinePoints(x, y, tX, tY);
		this.target = target;
		this.shooter = shooter;
		kind = 3;
	}
	
	@Override
	public final void draw(Canvas canvas, Paint paint) {
		ToolPic.drawImage(canvas, paint, Pic.get(82), posX, posY, 0);
	}
	
	@Override
	public final void handleTouch() {
	}
	
	@Override
	public final void update() {
		// step is read before it advances by ten, so only every tenth point is visited. For a
		// 25-point path the update shows points 0, 10 and 20, and the third update (step 30)
		// applies the effect.
		posX = path[step][0];
		posY = path[step][1];
		step += 10;
		
		if (step >= path.length) {
			switch (kind) {
			case 0:
				if (shooter.getState() != 5) {
					target.attackAgg(shooter);
					MuAuPlayer.instance.playEffect(MUAU.hitAgg);
				}
				// size() <= 1 means this bullet, which stays in the list until the removal below,
				// is the last one in flight. Only then is leadsFinished swapped for clearing and
				// the slide started.
				if (BFFAActivity.instance.gameCanvas.bullets.size() <= 1) {
					if (!BFFAActivity.instance.gameCanvas.gameOver
							&& BFFAActivity.instance.gameCanvas.leadsFinished) {
						BFFAActivity.instance.gameCanvas.leadsFinished = false;
						BFFAActivity.instance.gameCanvas.clearing = true;
						BFFAActivity.instance.gameCanvas.startSlide(121);
					}
				}
				break;
			case 1:
				Lead.hitGoods(goods);
				MuAuPlayer.instance.playEffect(MUAU.goodsUsed);
				if (BFFAActivity.instance.gameCanvas.bullets.size() <= 1) {
					if (!BFFAActivity.instance.gameCanvas.gameOver
							&& BFFAActivity.instance.gameCanvas.leadsFinished) {
						BFFAActivity.instance.gameCanvas.leadsFinished = false;
						BFFAActivity.instance.gameCanvas.clearing = true;
						BFFAActivity.instance.gameCanvas.startSlide(121);
					}
				}
				break;
			case 3:
				Agg.damage(target);
				MuAuPlayer.instance.playEffect(MUAU.hitLead);
				break;
			}
			BFFAActivity.instance.gameCanvas.bullets.remove(this);
		}
	}
	
	@Override
	public final void release() {
	}
}
