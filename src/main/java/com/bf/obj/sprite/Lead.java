/*
 * Models one player unit on a scrolling grid. The user drags it and drops it on a free slot, where
 * it uses its skill. Each frame, update runs a small state machine: 0 idle, 1 rising, 2 and 3
 * sliding left and right, 5 dying, 6 dropping one cell. The unit reads and changes the game
 * canvas's shared lists of leads, aggs, goods, bullets and hitAggs through
 * BFFAActivity.instance.gameCanvas. posY is stored without scroll, and adding the canvas scrollY
 * gives the screen y. The companion Man sprite draws the unit, and setHp keeps its health in step.
 */
package com.bf.obj.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.allinone.bftool.T;
import com.allinone.bftool.i.ICanvas;
import com.allinone.bftool.pic.Pic;
import com.bf.aabc_dglmywzn_cj.BFFAActivity;
import com.bf.obj.eff.Bullet;
import com.bf.sound.MUAU;
import com.bf.sound.MuAuPlayer;
import com.bf.tool.GameData;

/**
 * touchPoints, screenWidth and screenHeight used below are not declared here, so they come from
 * ICanvas.
 */
public class Lead extends ICanvas {

	/**
	 * posX and posY are the centre of the unit's cell. Screen y is posY + getOffsetY().
	 */
	private int 	posX;
	private int		posY;
	/**
	 * State codes used by update: 0 idle, 1 rising, 2 left, 3 right, 5 dying, 6 try to drop one
	 * cell.
	 */
	private int		state;
	/**
	 * Set once by setState from the canMove checks and consumed by update, which moves only while
	 * the flag is true.
	 */
	private boolean	movingLeft;
	private boolean	movingRight;
	private boolean	movingUp;
	private int 	speed;
	public  Man		man;

	private int  	type;
	private int		power;
	/**
	 * In state 0, a ready unit below this y enters state 1. takeHit uses fallLimit + 65 as the
	 * lowest y from which a dodge may drop a cell.
	 */
	private int 	fallLimit		= 600;
	private int		limit			= 3;
	private int 	timer;
	/**
	 * Copied from GameData.fieldBounds. The code uses index 0 as left, 1 as top, 2 as right and 3
	 * as bottom.
	 */
	private int[]	bounds			= new int[4];
	private int 	size;
	private int 	hp;
	private int 	maxHp;

	/**
	 * ready is true from construction until the first state-0 update clears it, and handleTouch
	 * ignores touches while it is set.
	 */
	private boolean held;
	private boolean ready;

	/**
	 * Enable perks that depend on type in attackAgg, triggerSkill and takeHit.
	 */
	private boolean boosted;
	private boolean upgraded;

	private boolean enabled;
	/**
	 * A non-null grabPoint marks a drag in progress. origin keeps the position from before the
	 * drag so a failed drop can restore it.
	 */
	private Point grabPoint;
	private int[]	origin			= new int[2];

	/**
	 * For types other than 6 and 9, a drag above screen y 510 is clamped to this line, and atLine
	 * makes drawShape show the marker bar.
	 */
	private int     lineY           = 510;
	private boolean atLine;

	public boolean selected;

    /**
     * type indexes leadHp, leadPower, leadRange and hurtDamage in GameData, so it must be a valid
     * index for each of those tables.
     */
    public Lead(int x, int y, int type) {
        this.posX = x;
        this.posY = y;
        this.type = type;
        state = 0;
        speed = GameData.moveSpeed;
        size = GameData.cellSize;
        hp = GameData.leadHp[type];
        maxHp = hp;
        power = GameData.leadPower[type];
        held = false;
        ready = true;
        boosted = false;
        upgraded = false;
        enabled = true;
        man = new Man(type, ManAction.STAND, hp, maxHp);
        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = GameData.fieldBounds[i];
        }
    }

	private static Lead getLead(int i) {
		return (Lead)BFFAActivity.instance.gameCanvas.leads.get(i);
	}

	private static Agg getAgg(int i) {
		return (Agg)BFFAActivity.instance.gameCanvas.aggs.get(i);
	}

	private static Goods getGoods(int i) {
		return (Goods)BFFAActivity.instance.gameCanvas.goods.get(i);
	}

	/**
	 * Each call takes one point. At zero or below the goods are marked destroyed.
	 */
	public static void hitGoods(Goods goods) {
		goods.points--;
		if (goods.points <= 0) {
			goods.markDestroyed();
		}
	}

	/**
	 * Returns the index of the first lead whose size-by-size square, centred on it, contains the
	 * point, or -1. The point is in field coordinates, and this unit itself can match.
	 */
	private int findLeadAt(int x, int y) {
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.leads.size(); i++) {
			if (T.toolMath.isRectCollide(x, y, 1, 1, getLead(i).posX - (size / 2), getLead(i).posY - (size / 2), size, size)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Enemies of kind 7 to 9 block a 3-by-3-cell square. For example, with size 60 the square runs
	 * 90 px each side of the centre.
	 */
	private int findAggAt(int x, int y) {
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.aggs.size(); i++) {
			int rangeX = size;
			int rangeY = size;
			switch (getAgg(i).getKind()) {
				case 7:
				case 8:
				case 9:
					rangeX = size * 3;
					rangeY = size * 3;
					break;
				default:
					break;
			}
			if (T.toolMath.isRectCollide(x, y, 1, 1, getAgg(i).getX() - (rangeX / 2), getAgg(i).getY() - (rangeY / 2), rangeX, rangeY)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only goods of type 2 count. Overlapping goods of any other type still give -1.
	 */
	private int findGoodsAt(int x, int y) {
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.goods.size(); i++) {
			if (T.toolMath.isRectCollide(x, y, 1, 1, getGoods(i).getX() - (size / 2), getGoods(i).getY() - (size / 2), size, size)) {
				switch (getGoods(i).getType()) {
					case 2:
						return i;
				}
			}
		}
		return -1;
	}

	private static int[][][] getSlots() {
		return BFFAActivity.instance.gameCanvas.gridPositions;
	}

	private int indexOfLeadAt(int x, int y) {
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.leads.size(); i++) {
			if (T.toolMath.isRectCollide(x, y, 1, 1, getLead(i).posX - (size / 2), getLead(i).posY - (size / 2), size, size))
				return i;
		}
		return -1;
	}

	/**
	 * The count includes the unit being dragged, so 1 means no other lead shares the point.
	 */
	private int countLeadsAt(int x, int y) {
		int j = 0;
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.leads.size(); i++) {
			if (T.toolMath.isRectCollide(x, y, 1, 1, getLead(i).posX - (size / 2), getLead(i).posY - (size / 2), size, size))
				j++;
		}
		return j;
	}

	private static int getOffsetY() {
		return BFFAActivity.instance.gameCanvas.scrollY;
	}

	// Shoots at every type 2 goods in the cell and at the first enemy found there
	private boolean fireAt(int x, int y) {
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.goods.size(); i++) {
			if (T.toolMath.isRectCollide(getGoods(i).getX(), getGoods(i).getY(), 1, 1, x - (size / 2), y - (size / 2), size, size)) {
				switch(getGoods(i).getType()) {
					case 2:
						// The bullet target adds the scroll and lifts the target by half a cell,
						// turning the goods' field position into screen space.
						BFFAActivity.instance.gameCanvas.bullets.add(new Bullet(man.x, man.y, getGoods(i).getX(), getGoods(i).getY() + getOffsetY() - (size / 2), this, getGoods(i)));
						break;
				}
			}
		}
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.aggs.size(); i++) {
			int rangeX = size;
			int rangeY = size;
			if (getAgg(i).getKind() > 6) {
				rangeX = size * 3;
				rangeY = size * 3;
			}
			if (T.toolMath.isRectCollide(getAgg(i).getX(), getAgg(i).getY(), 1, 1, x - (rangeX / 2), y - (rangeY / 2), rangeX, rangeY)) {
				if (posY > getAgg(i).getY()) {
					man.setAction(ManAction.ATTACK_UP);
				} else if (posX < getAgg(i).getX() && posY == getAgg(i).getY()) {
					man.setAction(ManAction.ATTACK_RIGHT);
				} else if (posX > getAgg(i).getX() && posY == getAgg(i).getY()) {
					man.setAction(ManAction.ATTACK_LEFT);
				} else {
					man.setAction(ManAction.ATTACK);
				}
				BFFAActivity.instance.gameCanvas.bullets.add(new Bullet(man.x, man.y, getAgg(i).sprite.x, getAgg(i).sprite.y, this, getAgg(i)));
				return true;
			}
		}
		return false;
	}

	/**
	 * The left cell is passable when it is inside the left bound and holds no lead, enemy or
	 * type-2 goods. If a lead blocks it, the move is allowed only when that lead could itself move
	 * left, checked recursively; a dying lead (state 5) blocks. The recursion ends at the bound.
	 */
	private boolean canMoveLeft(int x, int y) {
		if (x - size > GameData.fieldBounds[0]) {
			int lead = findLeadAt(x - size, y);
			int agg = findAggAt(x - size, y);
			int goods = findGoodsAt(x - size, y);
			if (lead < 0 && agg < 0 && goods < 0) {
				return true;
			} else {
				if (lead >= 0) {
					if (getLead(lead).state == 5) {
						return false;
					}
					if (getLead(lead).canMoveLeft(getLead(lead).posX, getLead(lead).posY)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean canMoveRight(int x, int y) {
		if (x + size < GameData.fieldBounds[2]) {
			int lead = findLeadAt(x + size, y);
			int agg = findAggAt(x + size, y);
			int goods = findGoodsAt(x + size, y);
			if (lead < 0 && agg < 0 && goods < 0) {
				return true;
			} else {
				if (lead >= 0) {
					if (getLead(lead).state == 5) {
						return false;
					}
					if (getLead(lead).canMoveRight(getLead(lead).posX, getLead(lead).posY)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean canMoveUp(int x, int y) {
		// The top-bound test adds the scroll to compare in screen space, while the cell lookups
		// use field y.
		if (y + getOffsetY() - size > GameData.fieldBounds[1]) {
			int lead = findLeadAt(x, y - size);
			int agg = findAggAt(x, y - size);
			int goods = findGoodsAt(x, y - size);
			if (lead < 0 && agg < 0 && goods < 0) {
				return true;
			} else {
				if (lead >= 0) {
					if (getLead(lead).state == 5) {
						return false;
					}
					if (getLead(lead).canMoveUp(getLead(lead).posX, getLead(lead).posY)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Changes only this unit's bar limit. Man keeps its own maxHp.
	 */
	public final void setMaxHp(int i) {
		maxHp = i;
	}

	@Override
	public final void draw(Canvas c, Paint p) {
		if (hp > 0) {
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.FILL);
			c.drawRect(posX - (size / 2), man.y - size - 5, posX - (size / 2) +(hp * size / maxHp), man.y - size, p);
		}
	}

	/**
	 * Type 2 boosted deals double power when T.random(10) returns 1. Type 6 boosted, on that roll,
	 * removes a fifth of the table maximum from enemies of kind above 6 and all current health
	 * from the rest. A kill sets the enemy to state 5 and grants the type's reward. Type 4 gains 2
	 * power up to base + 10: with base 8, power 17 becomes 18.
	 */
	public final void attackAgg(Agg enemy) {
		switch (type) {
			case 2:
				if (boosted && T.random(10) == 1) {
					enemy.takeDamage(power * 2);
				} else {
					enemy.takeDamage(power);
				}
				break;
			case 6:
				if (boosted && T.random(10) == 1) {
					if (enemy.getKind() > 6) {
						enemy.takeDamage(GameData.aggMaxHp[enemy.getKind()] / 5);
					} else {
						enemy.takeDamage(enemy.getHealth());
					}
				} else {
					enemy.takeDamage(power);
				}
				break;
			default:
				enemy.takeDamage(power);
				break;
		}
		if (enemy.getHealth() <= 0) {
			enemy.setState(5);
			enemy.sprite.setAction(ManAction.DIE);
			switch (type) {
				case 1:
					if (boosted) {
						// setHp does no clamping, so this heal can lift hp past maxHp.
						setHp(hp + 10);
					}
					break;
				case 4:
					if (boosted) {
						if (power + 2 >= GameData.leadPower[type] + 10) {
							power = GameData.leadPower[type] + 10;
						} else {
							power += 2;
						}
					}
					break;
				case 8:
					if (boosted) {
						// Spawns a new type-8 unit at the dead enemy's position.
						BFFAActivity.instance.gameCanvas.leads.add(new Lead(enemy.getX(), enemy.getY(), 8));
					}
					break;
			}
			int value = GameData.goodsValue;
			if (type == 9 && boosted) {
				value *= 2;
			}
			// This local type hides the field for the rest of the method. Values 0 and 1 drop
			// goods of that type, and any other value drops nothing.
			int type = T.random(3);
			if (type < 2) {
				BFFAActivity.instance.gameCanvas.goods.add(new Goods(enemy.getX(), enemy.getY(), type, value));
			}
		} else {
			enemy.sprite.setAction(ManAction.HURT);
			switch (type) {
				case 1:
					// Pushes a surviving enemy into its state 6 only if it is idle, not in the top
					// cell row and clear above.
					if (upgraded && enemy.getState() == 0 && enemy.getY() > size && enemy.isAboveClear(enemy.getX(), enemy.getY())) {
						enemy.setState(6);
					}
					break;
				case 7:
					if (boosted && T.random(3) == 1 && enemy.getState() == 0 && enemy.getY() > size && enemy.isAboveClear(enemy.getX(), enemy.getY())) {
						enemy.setState(6);
					}
					break;
			}
		}
		// A surviving enemy is recorded only once per position
		if (enemy.getHealth() > 0) {
			for (int i = 0; i < BFFAActivity.instance.gameCanvas.hitAggs.size(); i++) {
				if (((Agg) BFFAActivity.instance.gameCanvas.hitAggs.get(i)).getX() == enemy.getX() && ((Agg) BFFAActivity.instance.gameCanvas.hitAggs.get(i)).getY() == enemy.getY()) {
					return;
				}
			}
		}
		// Defeated enemies are appended each time, even if an entry at the same position is
		// already listed.
		BFFAActivity.instance.gameCanvas.hitAggs.add(enemy);
	}

	@Override
	public final void handleTouch() {
		if (touchPoints.get(0) != null && !ready) {
			if (BFFAActivity.instance.gameCanvas.paused || BFFAActivity.instance.gameCanvas.gameOver || BFFAActivity.instance.gameCanvas.bullets.size() != 0 || state == 5) {
				if (state == 5 && BFFAActivity.instance.gameCanvas.focusLead == this) {
					BFFAActivity.instance.gameCanvas.touchHeld = false;
				}
				return;
			}
			if (grabPoint == null) {
				if (!BFFAActivity.instance.gameCanvas.touchHeld && T.toolMath.isRectCollide(((Point) touchPoints.get(0)).x, ((Point) touchPoints.get(0)).y, 1, 1, this.posX - (size / 2), this.posY + getOffsetY() - (size / 2), size, size)) {
					BFFAActivity.instance.gameCanvas.touchHeld = true;
					grabPoint = (Point) touchPoints.get(0);
					origin[0] = posX;
					origin[1] = posY;
					held = true;
					selected = true;
					BFFAActivity.instance.gameCanvas.focusLead = this;
				}
			} else {
				switch (type) {
					case 6:
					case 9:
						posX = ((Point) touchPoints.get(0)).x;
						posY = ((Point) touchPoints.get(0)).y - getOffsetY();
						break;
					default:
						// Touch y is in screen space, so it is compared with lineY directly and
						// converted to field y by subtracting the scroll.
						if (((Point) touchPoints.get(0)).y < lineY) {
							atLine = true;
							posX = ((Point) touchPoints.get(0)).x;
							posY = lineY - getOffsetY();
						} else {
							atLine = false;
							posX = ((Point) touchPoints.get(0)).x;
							posY = ((Point) touchPoints.get(0)).y - getOffsetY();
						}
						break;
				}
			}
		} else if (grabPoint != null) {
			atLine = false;
			BFFAActivity.instance.gameCanvas.touchHeld = false;
			selected = false;
			BFFAActivity.instance.gameCanvas.focusLead = null;
			held = false;
			// Slot positions are in screen space. A break only leaves the current row, so the
			// search goes on with the next row.
			for (int i = 0; i < getSlots().length; i++) {
				for (int j = 0; j < getSlots()[i].length; j++) {
					if (T.toolMath.isRectCollide(posX, posY + getOffsetY(), 1, 1, getSlots()[i][j][0] - (size / 2), getSlots()[i][j][1] - (size / 2), size, size)) {
						if (findAggAt(posX, posY) != -1)/*Check for monsters*/ {
							break;
						}
						if (findGoodsAt(posX, posY) != -1)/*Cannot place on goods*/ {
							break;
						}
						// At most 1 is allowed because the dragged unit counts itself.
						if (countLeadsAt(posX, posY) <= 1) {
							/*No other lead may occupy the slot*/
						} else break;
						// Snap into the slot if it lies above the bottom limit
						if (posY + getOffsetY() < 720) {
							posX = getSlots()[i][j][0];
							posY = getSlots()[i][j][1] - getOffsetY();
							for (int k = 0; k < origin.length; k++) {
								origin[k] = 0;
							}
							grabPoint = null;
							triggerSkill();
							return;
						}
					}
				}
			}
			// No slot accepted the unit, so it returns to where the drag began.
			grabPoint = null;
			posX = origin[0];
			posY = origin[1];
			for (int i = 0; i < origin.length; i++) {
				origin[i] = 0;
			}
			grabPoint = null;
		}
	}

	@Override
	public final void update() {
		// Moves the sprite to the screen position, lifted by half a cell.
		man.setPosition(posX, posY + BFFAActivity.instance.gameCanvas.scrollY - (size / 2));
		boolean canDrop;
		int x;
		int y;
		switch (state) {
			case 0:
				if (posY > fallLimit && ready) {
					setState(1);
				} else {
					if (hp <= 0) {
						setState(5);
						man.setAction(ManAction.DIE);
					}
					if (ready) {
						ready = false;
						if (BFFAActivity.instance.gameCanvas.introShown) {
							BFFAActivity.instance.gameCanvas.hintVisible = true;
						}
					}
				}
				break;
			case 1:
				if (movingUp) {
					posY -= speed;
					// Rises by speed per frame until posY - 30 is a multiple of size. For example,
					// with size 60 and speed 10, posY 630 steps down to 570, where 540 % 60 is 0.
					if ((posY - 30) % size == 0) {
						movingUp = false;
					} else return;
				}
				setState(0);
				break;
			case 2:
				if (movingLeft) {
					posX -= speed;
					// Slides until the unit is centred on a column measured from the left bound.
					if ((posX - bounds[0] - (size / 2)) % size == 0) {
						;
					} else return;
				}
				setState(0);
				break;
			case 3:
				if (movingRight) {
					posX += speed;
					if ((posX - bounds[0] - (size / 2)) % size == 0) {
						;
					} else return;
				}
				setState(0);
				break;
			case 5:
				// While the DIE animation is before frame 16, the unit is removed only once no
				// enemies remain. With a later frame or any other action it is removed at once,
				// and the canvas drag lock is released if this unit held focus.
				if (man.frame < 16 && man.action == ManAction.DIE) {
					if (BFFAActivity.instance.gameCanvas.aggs.size() <= 0) {
						BFFAActivity.instance.gameCanvas.leads.remove(this);
						if (BFFAActivity.instance.gameCanvas.focusLead == this) {
							BFFAActivity.instance.gameCanvas.focusLead = null;
							BFFAActivity.instance.gameCanvas.touchHeld = false;
						}
					}
				} else {
					BFFAActivity.instance.gameCanvas.leads.remove(this);
					if (BFFAActivity.instance.gameCanvas.focusLead == this) {
						BFFAActivity.instance.gameCanvas.focusLead = null;
						BFFAActivity.instance.gameCanvas.touchHeld = false;
					}
				}
				break;
			case 6:
				x = posX;
				y = posY;
				canDrop = false;
				// Drops one cell when the cell below is inside the bottom bound and empty, then
				// enters state 1.
				if (y + getOffsetY() + size < GameData.fieldBounds[3]) {
					int lead = findLeadAt(x, y + size);
					int agg = findAggAt(x, y + size);
					int goods = findGoodsAt(x, y + size);
					if (lead < 0 && agg < 0 && goods < 0) {
						canDrop = true;
					}
				}
				if (canDrop) {
					posY += size;
					setState(1);
				} else {
					setState(0);
				}
				break;
		}
	}

	@Override
	public final void release() {
	}

	public final int getMaxHp() {
		return maxHp;
	}

	/**
	 * Resets timer and, for states 1 to 3, decides movement once on entry. A path that clears
	 * later does not restart the move.
	 */
	public final void setState(int i) {
		timer = 0;
		state = i;
		switch (i) {
			case 1:
				if (canMoveUp(posX, posY)) {
					movingUp = true;
				} else {
					movingUp = false;
				}
				break;
			case 2:
				if (canMoveLeft(posX, posY)) {
					movingLeft = true;
				} else {
					movingLeft = false;
				}
				break;
			case 3:
				if (canMoveRight(posX, posY)) {
					movingRight = true;
				} else {
					movingRight = false;
				}
				break;
		}
	}

	/**
	 * True when no lead is in the cell to the left or the cell below-left of the point.
	 */
	public final boolean	isFreeLeft(int x, int y) {
		int lead1 = indexOfLeadAt(x - size, y + size);
		int lead2 = indexOfLeadAt(x - size, y);
		if (lead1 < 0 && lead2 < 0) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean	isFreeRight(int x, int y) {
		int lead1 = indexOfLeadAt(x + size, y + size);
		int lead2 = indexOfLeadAt(x + size, y);
		if (lead1 < 0 && lead2 < 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void	setPosX(int x) {
		posX = x;
	}

	public final void	setPosY(int y) {
		posY = y;
	}

	/**
	 * Forwards hp to the sprite so its health bar matches. There is no clamping here.
	 */
	public final void	setHp(int i) {
		hp = i;
		man.setHp(hp);
	}

	/**
	 * Repeats the release drop logic, but only when no enemies remain and this unit is still
	 * selected.
	 */
	public final void	relocate() {
		if (BFFAActivity.instance.gameCanvas.aggs.size() <= 0 && selected) {
            atLine = false;
			BFFAActivity.instance.gameCanvas.touchHeld = false;
			selected = false;
			BFFAActivity.instance.gameCanvas.focusLead = null;
			held = false;
			for (int i = 0; i < getSlots().length; i++) {
				for (int j = 0; j < getSlots()[i].length; j++) {
					if (T.toolMath.isRectCollide(posX, posY + getOffsetY(), 1, 1, getSlots()[i][j][0] - (size / 2), getSlots()[i][j][1] - (size / 2), size, size)) {
						if (findAggAt(posX, posY) != -1)/*Check for monsters*/ {
							break;
						}
						if (findGoodsAt(posX, posY) != -1)/*Cannot place on goods*/ {
							break;
						}
						if (countLeadsAt(posX, posY) <= 1) {
							/*No other lead may occupy the slot*/
						} else break;
						// Snap into the slot if it lies above the bottom limit
						if (posY + getOffsetY() < 720) {
							posX = getSlots()[i][j][0];
							posY = getSlots()[i][j][1] - getOffsetY();
							for (int k = 0; k < origin.length; k++) {
								origin[k] = 0;
							}
							grabPoint = null;
							triggerSkill();
							return;
						}
					}
				}
			}
			grabPoint = null;
			posX = origin[0];
			posY = origin[1];
			for (int i = 0; i < origin.length; i++) {
				origin[i] = 0;
			}
			grabPoint = null;
		}
	}

	public final void	setPower(int i) {
		power = i;
	}

	public final void markReady() {
		ready = true;
	}

	public final int	getPosX() {
		return posX;
	}

	public final int	getPosY() {
		return posY;
	}

	public final int	getState() {
		return state;
	}

	public final int	getHp() {
		return hp;
	}

	public final boolean	isHeld() {
		return held;
	}

	public final int	getPower() {
		return power;
	}

	public final int	getType() {
		return type;
	}

	public final void	boost() {
		boosted = true;
	}

	public final boolean	isBoosted() {
		return boosted;
	}

	public final void	upgrade() {
		upgraded = true;
	}

	public final boolean	isUpgraded() {
		return upgraded;
	}

	/**
	 * A dying unit does nothing. leadRange[type] lists [dx, dy] cell offsets from the unit. Type 5
	 * heals the first wounded, living lead it finds, scanning offsets in order, and then stops.
	 * The heal is 20, 15 or 10 for upgraded, boosted or base, capped at maxHp: hp 95 of 100
	 * becomes 100. Type 4 fires at every cell. The default type stops after the first enemy shot.
	 */
	public final void triggerSkill() {
		if (state != 5) {
			boolean healed = false;
			switch (type) {
				case 5:
					// Heals the first wounded lead in range
					for (int i = 0; i < GameData.leadRange[type].length; i++) {
                        int x = posX + (GameData.leadRange[type][i][0] * size);
                        int y = posY + (GameData.leadRange[type][i][1] * size);
						healed = false;
						for (int j = 0; j < BFFAActivity.instance.gameCanvas.leads.size(); j++) {
							if (T.toolMath.isRectCollide(getLead(j).posX, getLead(j).posY, 1, 1, x - (size / 2), y - (size / 2), size, size)) {
								if (getLead(j).hp < getLead(j).maxHp && getLead(j).hp > 0 && hp > 0) {
									if (posY > y) {
										man.setAction(ManAction.ATTACK_UP);
									} else {
										man.setAction(ManAction.ATTACK);
									}
									if (upgraded) {
										getLead(j).setHp(Math.min(getLead(j).hp + 20, getLead(j).maxHp));
									} else if (boosted) {
										getLead(j).setHp(Math.min(getLead(j).hp + 15, getLead(j).maxHp));
									} else {
										getLead(j).setHp(Math.min(getLead(j).hp + 10, getLead(j).maxHp));
									}
									MuAuPlayer.instance.playEffect(MUAU.heal);
									getLead(j).setState(0);
									healed = true;
									break;
								}
							}
						}
						if (healed) {
							return;
						}
					}
					return;
				case 4:
					for (int i = 0; i < GameData.leadRange[type].length; i++) {
                        int x = posX + (GameData.leadRange[type][i][0] * size);
                        int y = posY + (GameData.leadRange[type][i][1] * size);
						fireAt(x, y);
					}
					break;
				case 7:
					// Raises the power of leads in range, then fires at every cell in range
					for (int i = 0; i < GameData.leadRange[type].length; i++) {
						if (upgraded) {
                            int x = posX + (GameData.leadRange[type][i][0] * size);
                            int y = posY + (GameData.leadRange[type][i][1] * size);
							for (int j = 0; j < BFFAActivity.instance.gameCanvas.leads.size(); j++) {
								if (T.toolMath.isRectCollide(getLead(j).posX, getLead(j).posY, 1, 1, x - (size / 2), y - (size / 2), size, size)) {
									if (hp > 0) {
										// Adds 5 power on every trigger with no cap.
										getLead(j).power += 5;
									}	
								}
							}
						}
					}
					for (int i = 0; i < GameData.leadRange[type].length; i++) {
                        int x = posX + (GameData.leadRange[type][i][0] * size);
                        int y = posY + (GameData.leadRange[type][i][1] * size);
						fireAt(x, y);
					}
					break;
				default:
					for (int i = 0; i < GameData.leadRange[type].length; i++) {
                        int x = posX + (GameData.leadRange[type][i][0] * size);
                        int y = posY + (GameData.leadRange[type][i][1] * size);
						if (fireAt(x, y)) {
							return;
						}
					}
					break;
			}
		}
	}

	/**
	 * Type 0 boosted dodges on a roll and may drop a cell, while type 1 does so on its own roll
	 * and also uses its skill. Type 3 takes damage and, if boosted and still alive, strikes back.
	 * Type 9 upgraded dodges on a roll into state 6 whatever its state. Every other case subtracts
	 * hurtDamage[type].
	 */
	public final void takeHit() {
		man.setAction(ManAction.HURT);
		switch (type) {
			case 0:
				if (boosted && T.random(4) == 1) {
					if (state == 0 && posY < fallLimit + 65) {
						setState(6);
					}
				} else {
					setHp(hp - GameData.hurtDamage[type]);
				}
				break;
			case 3:
				setHp(hp - GameData.hurtDamage[type]);
				if (boosted) {
					if (hp > 0) {
						triggerSkill();
					}
				}
				break;
			case 1:
				if (T.random(5) == 1) {
					if (state == 0 && posY < fallLimit + 65) {
						setState(6);
					}
					triggerSkill();	
				} else {
					setHp(hp - GameData.hurtDamage[type]);
				}
				break;
			case 9:
				if (upgraded && T.random(2) == 0) {
					setState(6);
				} else {
					setHp(hp - GameData.hurtDamage[type]);
				}
				break;
			default:
				setHp(hp - GameData.hurtDamage[type]);
				break;
		}
	}

	/**
	 * While the unit is clamped at the line, draws the red bar lifted by half a cell and image 122
	 * or 123 at the screen centre, chosen by type parity. Then shades each range cell with a
	 * translucent rounded square in screen space.
	 */
	public final void drawShape(Canvas c, Paint p) {
		if (atLine) {
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.FILL);
			c.drawRect(0, lineY - 5 - (size / 2), screenWidth, lineY + 5 - (size / 2), p);
			T.pic.drawImage(c, p, Pic.get(122 + (type % 2)), (screenWidth / 2), (screenHeight / 2), 0);
		}
		for (int i = 0; i < GameData.leadRange[type].length; i++) {
            int r = GameData.leadRange[type][i][1];
            int s = GameData.leadRange[type][i][0];
			switch (type) {
				case 4:
					p.setColor(Color.rgb(12, 237, 245));
					break;
				case 5:
					p.setColor(Color.rgb(18, 144, 8));
					break;
				default:
					p.setColor(Color.BLUE);
					break;
			}
			p.setAlpha(100);
			p.setStyle(Paint.Style.FILL);
			c.drawRoundRect(new RectF(posX - (size / 2) + (size * s), posY - (size / 2) + (size * r) + getOffsetY(), posX + (size / 2) + (s * size), posY + (size / 2) + (r * size) + getOffsetY()), 10, 10, p);
			// Restores full alpha so later drawing with the shared Paint is opaque.
			p.setAlpha(255);
		}
	}
}
