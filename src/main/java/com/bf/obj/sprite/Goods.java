/*
 * Item on the map that is used up by contact with a lead or by touch. Type 0 adds value to the
 * canvas coins when tapped or when a lead overlaps it. Type 1 can be dragged, and dropped on a
 * lead it restores that lead's hp to its maximum. Type 2 has no effect here but blocks agg
 * movement. Phase 0 means active, and any other phase makes update remove the item from the canvas
 * goods list.
 */
package com.bf.obj.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.i.ICanvas;
import com.allinone.bftool.pic.Pic;
import com.allinone.bftool.util.ToolMath;
import com.allinone.bftool.util.ToolPic;
import com.bf.aabc_dglmywzn_cj.BFFAActivity;
import com.bf.tool.GameData;

public class Goods extends ICanvas {
	private Point dragPoint;
	private int height;
	private int phase;
	public int points;
	private int posX, posY;
	private int[] startPos = new int[2];
	private int type;
	private int value;
	private int width;

	public Goods(int x, int y, int type, int value) {
		posX = x;
		posY = y;
		this.type = type;
		phase = 0;
		width = 30;
		height = 30;
		this.value = value;
		points = 10;
	}
	
	private static Lead leadAt(int i) {
		return (Lead) BFFAActivity.instance.gameCanvas.leads
				.get(i);
	}
	
	/**
	 * Overlap uses 30-pixel squares around this item and each lead in map coordinates, and the
	 * first overlapping lead uses up type 0 or 1 goods. Type 2 still returns true but changes
	 * nothing.
	 */
	private boolean touchLead() {
		int i = 0;
		while (i < BFFAActivity.instance.gameCanvas.leads
				.size()) {
			if (ToolMath.isRectCollide(posX - height / 2, posY - width / 2,
					height, width,
					leadAt(i).getPosX() - height / 2,
					leadAt(i).getPosY() - width / 2, height,
					width)) {
				switch (type) {
				case 0:
					collect();
					break;
				case 1:
					leadAt(i).setHp(leadAt(i).getMaxHp());
					phase++;
					break;
				}
				return true;
			} else {
				i++;
			}
		}
		return false;
	}
	
	private void collect() {
		BFFAActivity.instance.gameCanvas.setCoins(BFFAActivity.instance.gameCanvas.getCoins()
				+ value);
		phase++;
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		ToolPic.drawImage(canvas, paint, Pic.get(GameData.goodsPic[type]), posX, posY
				+ BFFAActivity.instance.gameCanvas.scrollY, 0);
	}

	@Override
	public final void handleTouch() {
		if (touchPoints.get(0) != null) {
			switch (phase) {
			case 0:
				switch (type) {
				case 0:
					if (ToolMath.isRectCollide(((Point) touchPoints.get(0)).x,
							((Point) touchPoints.get(0)).y,
							1, 1, posX - GameData.cellSize
									/ 2, posY
									+ BFFAActivity.instance.gameCanvas.scrollY
									- GameData.cellSize / 2,
									GameData.cellSize, GameData.cellSize)) {
						collect();
					}
					break;
				case 1:
					// The first touch inside the cell records the start position. Later touches
					// move the item to the finger, converted to map y by subtracting scrollY.
					if (dragPoint == null) {
						if (ToolMath.isRectCollide(((Point) touchPoints.get(0)).x,
								((Point) touchPoints.get(0)).y, 1,
								1, posX - GameData.cellSize
										/ 2, posY
										+ BFFAActivity.instance.gameCanvas.scrollY
										- GameData.cellSize / 2,
										GameData.cellSize, GameData.cellSize)) {
							dragPoint = (Point) touchPoints
									.get(0);
							startPos[0] = posX;
							startPos[1] = posY;
						}
					} else {
						dragPoint = (Point) touchPoints.get(0);
						posX = dragPoint.x;
						posY = dragPoint.y
								- BFFAActivity.instance.gameCanvas.scrollY;
					}
					break;
				}
				break;
			}
		}
		else if (dragPoint != null) {
			dragPoint = null;
			// An item dropped away from every lead snaps back to where the drag began.
			if (!touchLead()) {
				posX = startPos[0];
				posY = startPos[1];
			}
		}
	}

	@Override
	public final void update() {
		switch (phase) {
		case 0:
			// Called every frame while active, so a lead standing on the item, or a dragged type 1
			// item passing over a lead, uses it up without a release.
			touchLead();
			break;
		default:
			BFFAActivity.instance.gameCanvas.goods
					.remove(this);
			break;
		}
	}

	@Override
	public final void release() {
	}
	
	public final int getX() {
		return posX;
	}

	public final int getY() {
		return posY;
	}
	
	public final int getType() {
		return type;
	}

	/**
	 * Any non-zero phase removes the item on the next update.
	 */
	public final void markDestroyed() {
		phase = 1;
	}
}
