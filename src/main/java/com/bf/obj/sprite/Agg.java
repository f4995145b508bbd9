/*
 * Enemy unit that moves cell by cell on a scrolling grid, blocks and is blocked by other units,
 * and shoots at leads. decide picks a move state from the canvas leads' positions, and setState
 * checks once whether the neighbouring cell is free. update then steps the position by speed each
 * frame until it lands on the next cell centre and returns to state 0. attackTargets scans the
 * kind's attack offsets and adds Bullet objects aimed at leads. takeDamage lowers health, and
 * state 5 marks a dying unit that update removes. Positions are map coordinates; scrollY is added
 * to get screen y.
 */
package com.bf.obj.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.allinone.bftool.i.ICanvas;
import com.allinone.bftool.util.ToolMath;
import com.bf.aabc_dglmywzn_cj.BFFAActivity;
import com.bf.obj.eff.Bullet;
import com.bf.tool.GameData;

public class Agg extends ICanvas {

	/**
	 * posX and posY are the cell centre in map coordinates; the screen y is posY plus the canvas
	 * scrollY.
	 */
	private int posX, posY;
	private int kind;
	private int speed;
	private int state;
	private int health;
	private int cellSize;
	/**
	 * Copy of mapBounds taken at construction; only the left edge, bounds[0], is read, as the
	 * origin for snapping x to the grid.
	 */
	private int[] bounds = new int[4];
	public Man sprite;
	private Point targetPoint;
	private int stepCount;
	private boolean movingDown;
	private boolean movingLeft;
	private boolean movingRight;
	private boolean movingUp;
	/**
	 * Set while this agg holds the shared touch selection, cleared on release.
	 */
	private boolean targeted;

	public Agg(int x, int y, int kind) {
		posX = x;
		posY = y;
		this.kind = kind;
		state = 0;
		speed = GameData.aggSpeed;
		cellSize = GameData.cellSize;
		health = GameData.aggMaxHp[kind];
		sprite = new Man(kind + 10, ManAction.STAND, health, health);
		for (int i = 0; i < 4; i++) {
			bounds[i] = GameData.mapBounds[i];
		}
	}

	private static int getScrollY() {
		return BFFAActivity.instance.gameCanvas.scrollY;
	}

	/**
	 * Move states 1 (down), 2 (left), 3 (right) and 6 (up) check the target cell only here. If it
	 * is blocked, the flag stays false and the next update returns to state 0 without moving.
	 * Other states only store the value.
	 */
	public final void setState(int state) {
		stepCount = 0;
		this.state = state;
		switch (state) {
		case 1:
			if (canMoveDown(posX, posY)) {
				movingDown = true;
				break;
			}
			movingDown = false;
			break;
		case 2:
			if (canMoveLeft(posX, posY)) {
				movingLeft = true;
				break;
			}
			movingLeft = false;
			break;
		case 3:
			if (canMoveRight(posX, posY)) {
				movingRight = true;
				break;
			}
			movingRight = false;
			break;
		case 6:
			if (canMoveUp(posX, posY)) {
				movingUp = true;
				break;
			}
			movingUp = false;
		}
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		// Draws only a health bar, and nothing when health is 0 or less. Width is health *
		// cellSize / max with the multiply done first: cellSize 40, max 100 and health 25 give
		// 1000 / 100 = 10 pixels, drawn 5 pixels tall above the sprite.
		if (health > 0) {
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(posX - cellSize / 2,
					sprite.y - cellSize - 5,
					posX - cellSize / 2 + health * cellSize
							/ GameData.aggMaxHp[kind], sprite.y - cellSize, paint);
		}
	}

	public final void drawAttackRange(Canvas canvas, Paint paint) {
		// Each attack offset is a (dx, dy) pair in cells. One translucent rounded square is drawn
		// per offset, centred on this agg's cell shifted by that many cells, with scrollY added
		// for screen y.
		for (int i = 0; i < GameData.attackArea[kind].length; i++) {
			int dy = GameData.attackArea[kind][i][1];
			int dx = GameData.attackArea[kind][i][0];
			switch (kind) {
			case 6:
				paint.setColor(Color.rgb(12, 237, 245));
				break;
			default:
				paint.setColor(Color.BLUE);
				break;
			}
			paint.setAlpha(100);
			paint.setStyle(Paint.Style.FILL);
			float left = posX - cellSize / 2 + cellSize * dx;
			float top = posY - cellSize / 2 + cellSize * dy + getScrollY();
			float right = posX + cellSize / 2 + cellSize * dx;
			float bottom = posY + cellSize / 2 + cellSize * dy + getScrollY();
			canvas.drawRoundRect(new RectF(left, top, right, bottom), 10.0F, 10.0F, paint);
			// The paint is shared, so alpha goes back to opaque for later draws.
			paint.setAlpha(255);
		}
	}

	private static Goods goodsAt(int i) {
		return (Goods) BFFAActivity.instance.gameCanvas.goods
				.get(i);
	}

	private static Lead leadAt(int i) {
		return (Lead) BFFAActivity.instance.gameCanvas.leads
				.get(i);
	}

	private static Agg enemyAt(int i) {
		return (Agg) BFFAActivity.instance.gameCanvas.aggs
				.get(i);
	}

	private int findGoodsIndex(int x, int y) {
		// The probe is a single point, except for kinds 7, 8 and 9, whose probe square is two
		// cells wide.
		int length = 1;
		switch (kind) {
		case 7:
		case 8:
		case 9:
			length = cellSize * 2;
			break;
		}
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.goods
				.size(); i++) {
			if (ToolMath.isRectCollide(x - length / 2, y - length / 2, length,
					length,
					goodsAt(i).getX() - cellSize / 2,
					goodsAt(i).getY() - cellSize / 2, cellSize,
					cellSize)) {
				// Only goods of type 2 block; overlapping goods of other types are ignored.
				switch (goodsAt(i).getType()) {
				case 2:
					return i;
				default:
					break;
				}
			}
		}
		return -1;
	}

	/**
	 * Any lead whose one-cell square overlaps the probe blocks, whatever its state, and the first
	 * such index is returned.
	 */
	private int findLeadIndex(int x, int y) {
		int length = 1;
		switch (kind) {
		case 7:
		case 8:
		case 9:
			length = cellSize * 2;
			break;
		}
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.leads
				.size(); i++) {
			if (ToolMath.isRectCollide(x - length / 2, y - length / 2, length,
					length,
					leadAt(i).getPosX() - cellSize / 2,
					leadAt(i).getPosY() - cellSize / 2, cellSize,
					cellSize)) {
				return i;
			}
		}
		return -1;
	}

	// Returns 10 when the area lies outside the map, -1 when it is free
	private int findEnemyIndex(int x, int y) {
		int length = 1;
		switch (kind) {
		case 7:
		case 8:
		case 9:
			length = cellSize * 2;
			break;
		}
		// x is tested against the map edges directly, y only after adding scrollY, so the vertical
		// edges are compared in screen space.
		if (x + length / 2 > GameData.mapBounds[2]
				|| x - length / 2 < GameData.mapBounds[0]
				|| y + length / 2 + getScrollY() > GameData.mapBounds[3]
				|| y - length / 2 + getScrollY() < GameData.mapBounds[1]) {
			return 10;
		}

		int enemyLength;
		// Other aggs of kinds 7, 8 and 9 occupy a three-cell square, all others one cell. An agg
		// at exactly this agg's position is skipped, which keeps this agg from colliding with
		// itself.
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.aggs
				.size(); i++) {
			switch (enemyAt(i).kind) {
			case 7:
			case 8:
			case 9:
				enemyLength = cellSize * 3;
				break;
			default:
				enemyLength = cellSize;
				break;
			}

			if ((ToolMath.isRectCollide(x - length / 2, y - length / 2, length,
					length,
					enemyAt(i).posX - enemyLength / 2,
					enemyAt(i).posY - enemyLength / 2,
					enemyLength, enemyLength))
					&& (enemyAt(i).posX != posX || enemyAt(i).posY != posY)) {
				return i;
			}
		}
		return -1;
	}

	private boolean canMoveDown(int x, int y) {
		// A move is refused at the map edge and whenever a probe finds a lead, another agg, type 2
		// goods, or the out-of-map value 10. The same rule holds for all four directions.
		if (y + cellSize + getScrollY() < GameData.mapBounds[3]) {
			int leadIndex = findLeadIndex(x, y + cellSize);
			int enemyIndex = findEnemyIndex(x, y + cellSize);
			int goodsIndex = findGoodsIndex(x, y + cellSize);
			if (leadIndex < 0 && enemyIndex < 0 && goodsIndex < 0) {
				return true;
			}
		}
		return false;
	}

	private boolean canMoveLeft(int x, int y) {
		if (x - cellSize > GameData.mapBounds[0]) {
			int leadIndex = findLeadIndex(x - cellSize, y);
			int enemyIndex = findEnemyIndex(x - cellSize, y);
			int goodsIndex = findGoodsIndex(x - cellSize, y);
			if (leadIndex < 0 && enemyIndex < 0 && goodsIndex < 0) {
				return true;
			}
		}
		return false;
	}

	private boolean canMoveUp(int x, int y) {
		if (y - cellSize + getScrollY() > GameData.mapBounds[1]) {
			int leadIndex = findLeadIndex(x, y - cellSize);
			int enemyIndex = findEnemyIndex(x, y - cellSize);
			int goodsIndex = findGoodsIndex(x, y - cellSize);
			if (leadIndex < 0 && enemyIndex < 0 && goodsIndex < 0) {
				return true;
			}
		}
		return false;
	}

	private boolean canMoveRight(int x, int y) {
		if (x + cellSize < GameData.mapBounds[2]) {
			int leadIndex = findLeadIndex(x + cellSize, y);
			int enemyIndex = findEnemyIndex(x + cellSize, y);
			int goodsIndex = findGoodsIndex(x + cellSize, y);
			if (leadIndex < 0 && enemyIndex < 0 && goodsIndex < 0) {
				return true;
			}
		}
		return false;
	}

	// Checks the cells above the given point: free of other aggs, or all outside the map
	public final boolean isAboveClear(int x, int y) {
		int above = findEnemyIndex(x, y - cellSize * 2);
		int aboveRight = findEnemyIndex(cellSize + x, y - cellSize);
		int aboveLeft = findEnemyIndex(x - cellSize, y - cellSize);
		// Mixed results, such as one probe free and another out of the map or occupied, give
		// false.
		return above < 0 && aboveRight < 0 && aboveLeft < 0
				|| above == 10 && aboveRight == 10 && aboveLeft == 10;
	}

	@Override
	public final void handleTouch() {
		if (touchPoints.get(0) != null) {
			// aggTouched is a canvas-wide flag that lets only one agg take a touch at a time.
			// Because the last term requires it to be false, a dying agg (state 5) is never
			// selected. The hit test compares the touch with this agg's cell in screen space.
			if ((state != 5 || BFFAActivity.instance.gameCanvas.aggTouched)
					&& targetPoint == null
					&& !BFFAActivity.instance.gameCanvas.aggTouched) {

				if (ToolMath.isRectCollide(((Point) touchPoints.get(0)).x,
						((Point) touchPoints.get(0)).y, 1, 1,
						posX - cellSize / 2, posY
								+ BFFAActivity.instance.gameCanvas.scrollY
								- cellSize / 2, cellSize,
						cellSize)) {
					BFFAActivity.instance.gameCanvas.aggTouched = true;
					targetPoint = (Point) touchPoints.get(0);
					targeted = true;
				}

			}

		} else if (targetPoint != null) {
			// Only the agg that took the touch has a targetPoint, so only it clears the shared
			// flag on release.
			BFFAActivity.instance.gameCanvas.aggTouched = false;
			targeted = false;
			targetPoint = null;
		}
	}

	@Override
	public final void update() {
		// The sprite is placed half a cell above the cell centre, in screen coordinates.
		sprite.setPosition(posX, posY + BFFAActivity.instance.gameCanvas.scrollY
				- cellSize / 2);
		switch (state) {
		case 0:
			// Idle aggs are dropped from the canvas list once they pass below the bottom map edge.
			if (posY + getScrollY() > GameData.mapBounds[3]) {
				BFFAActivity.instance.gameCanvas.aggs
						.remove(this);
			}
			return;
		case 1:
			if (movingDown) {
				// Movement stops only when the position lands exactly on a cell centre, so speed
				// must divide cellSize. With cellSize 40, speed 8 and posY 60, the positions run
				// 68, 76, 84, 92, 100; (100 - 20) % 40 is 0, so the step ends after five frames.
				posY += speed;
				if ((posY - cellSize / 2) % cellSize != 0) {
					return;
				}
				setState(0);
				return;
			}
			setState(0);
			return;
		case 2:
			if (movingLeft) {
				posX -= speed;
				// Horizontal alignment is measured from the left map edge, bounds[0], while
				// vertical alignment in states 1 and 6 is measured from zero.
				if ((posX - bounds[0] - cellSize / 2) % cellSize != 0) {
					return;
				}
				setState(0);
				return;
			}
			setState(0);
			return;
		case 3:
			if (movingRight) {
				posX += speed;
				if ((posX - bounds[0] - cellSize / 2) % cellSize != 0) {
					return;
				}
				setState(0);
				return;
			}
			setState(0);
			return;
		case 5:
			// A dying agg is removed when its death animation reaches frame 16, or at once if its
			// action is no longer DIE.
			if (sprite.frame >= 16
					|| sprite.action != ManAction.DIE) {
				BFFAActivity.instance.gameCanvas.aggs
						.remove(this);
				return;
			}
			return;
		case 6:
			if (movingUp) {
				posY -= speed;
				if ((posY - cellSize / 2) % cellSize != 0) {
					return;
				}
				setState(0);
				return;
			}
			setState(0);
			return;
		default:
			return;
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

	public final int getState() {
		return state;
	}
	
	public final int getHealth() {
		return health;
	}
	
	public final boolean isTargeted() {
		return targeted;
	}
	
	public final int getKind() {
		return kind;
	}

	public final void takeDamage(int damage) {
		// Health is not clamped and can fall below zero, in which case draw skips the bar.
		health -= damage;
		sprite.setHp(health);

	}

	public static void damage(Lead target) {
		// A lead that already has no hp is never hit further.
		if (target.getHp() > 0) {
			target.takeHit();
		}
	}
	
	public final void attackTargets() {
		// Kind 6 fires at every offset that holds a lead, so one call can add several bullets.
		// Other kinds stop after the first offset that produces a shot.
		switch (kind) {
		case 6:
			for (int i = 0; i < GameData.attackArea[kind].length; i++) {
				fireAt(GameData.attackArea[kind][i][0] * cellSize + posX,
						GameData.attackArea[kind][i][1] * cellSize + posY);
			}
			break;
		default:
			for (int i = 0; i < GameData.attackArea[kind].length; i++) {
				if (fireAt(GameData.attackArea[kind][i][0] * cellSize + posX,
						GameData.attackArea[kind][i][1] * cellSize + posY)) {
					break;
				}
			}
			break;
		}
	}
	
	private boolean fireAt(int x, int y) {
		// Only the first non-dying lead whose position falls inside the cell square at (x, y) is
		// shot, so each call adds at most one bullet.
		for (int i = 0; i < BFFAActivity.instance.gameCanvas.leads
				.size(); i++) {
			if (leadAt(i).getState() != 5) {
				
				if (ToolMath.isRectCollide(
						leadAt(i).getPosX(),
						leadAt(i).getPosY(), 1, 1,
						x - cellSize / 2, y
								- cellSize / 2, cellSize,
						cellSize)) {
					// A lead higher on the map gives ATTACK_UP, and one in the same row gives
					// RIGHT or LEFT. Anything else, including a lead diagonally below, gives
					// ATTACK_DOWN.
					if (posY > leadAt(i).getPosY()) {
						sprite.setAction(ManAction.ATTACK_UP);
					} else if (posX < leadAt(i).getPosX()
							&& posY == leadAt(i).getPosY()) {
						sprite.setAction(ManAction.ATTACK_RIGHT);
					} else if (posX > leadAt(i).getPosX()
							&& posY == leadAt(i).getPosY()) {
						sprite.setAction(ManAction.ATTACK_LEFT);
					} else {
						sprite.setAction(ManAction.ATTACK_DOWN);
					}
					// The bullet runs between screen positions, from this sprite to the lead's man
					// sprite. As kind 3, it damages the lead on arrival.
					BFFAActivity.instance.gameCanvas.bullets
							.add(new Bullet(sprite.x,
									sprite.y, leadAt(i).man.x,
									leadAt(i).man.y, this, leadAt(i)));
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Chooses one move per call, and the first matching rule wins. The order is: same column,
	 * leads one or two cells left, one or two right, three to five left, three to five right, then
	 * a patrol move. Each rule needs its target cell free, and a blocked rule falls through to the
	 * next.
	 */
	public final void decide() {
		search: {
			// A lead in the same column: move towards it if the way is free
			for (int i = 0; i < BFFAActivity.instance.gameCanvas.leads.size(); i++) {
				if (leadAt(i).getPosX() != posX) {
					continue;
				}
				// A lead below means trying down only, and a lead level with or above this agg
				// means trying up only. If that move is blocked, the next lead in the list is
				// tried.
				if (leadAt(i).getPosY() > posY) {
					if (canMoveDown(posX, posY)) {
						setState(1);
						break search;
					}
				} else if (canMoveUp(posX, posY)) {
					setState(6);
					break search;
				}
			}
			for (int j = 0; j < BFFAActivity.instance.gameCanvas.leads.size(); j++) {
				if (leadAt(j).getPosX() == posX - cellSize ||
						leadAt(j).getPosX() == posX - cellSize * 2) {
					if (canMoveLeft(posX, posY)) {
						setState(2);
						break search;
					}
				}
			}
			for (int j = 0; j < BFFAActivity.instance.gameCanvas.leads.size(); j++) {
				if (leadAt(j).getPosX() == posX + cellSize ||
						leadAt(j).getPosX() == posX + cellSize * 2) {
					if (canMoveRight(posX, posY)) {
						setState(3);
						break search;
					}
				}
			}
			for (int j = 0; j < BFFAActivity.instance.gameCanvas.leads.size(); j++) {
				if (leadAt(j).getPosX() == posX - cellSize * 3 ||
						leadAt(j).getPosX() == posX - cellSize * 4 ||
						leadAt(j).getPosX() == posX - cellSize * 5) {
					if (canMoveLeft(posX, posY)) {
						setState(2);
						break search;
					}
				}
			}
			for (int j = 0; j < BFFAActivity.instance.gameCanvas.leads.size(); j++) {
				if (leadAt(j).getPosX() == posX + cellSize * 3 ||
						leadAt(j).getPosX() == posX + cellSize * 4 ||
						leadAt(j).getPosX() == posX + cellSize * 5) {
					if (canMoveRight(posX, posY)) {
						setState(3);
						break search;
					}
				}
			}
			// No lead nearby: move down until the bottom limit, then up
			int bottom;
			// Kinds 7, 8 and 9 measure from one cell lower, so they turn back upward one cell
			// earlier than other kinds.
			switch (kind) {
			case 7:
			case 8:
			case 9:
				bottom = posY + getScrollY() + cellSize;
				break;
			default:
				bottom = posY + getScrollY();
				break;
			}
			if (bottom < 735) {
				setState(1);
			} else {
				setState(6);
			}
		}
		// Runs after every choice, since each break search exits here; with no moves left the
		// canvas is flagged as waiting on aggs.
		if (BFFAActivity.instance.gameCanvas.movesLeft <= 0) {
			BFFAActivity.instance.gameCanvas.waitingAgg = true;
		}
	}
}
