/*
 * Runs one level of a grid game on top of ICanvas. initGame lays out a six-column grid, puts
 * enemies (Agg) and items (Goods) on random free cells, loads images, then initLevel loads
 * animations, builds the offscreen layer and picks the first screen state. The host then calls
 * handleTouch, update and draw each frame. screenState selects the pause menu, the result and
 * intro overlays, or live play (-1). In play, a button starts the leads moving, update steps
 * through them one at a time and then runs an enemy phase (clearing) before the next turn.
 * Progress is written to DB when the level is left.
 */
package com.bf.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.T;
import com.allinone.bftool.i.ICanvas;
import com.allinone.bftool.pic.Pic;
import com.allinone.bftool.spx.SpxCtrl;
import com.bf.aabc_dglmywzn_cj.BFFAActivity;
import com.bf.db.DB;
import com.bf.obj.eff.Bullet;
import com.bf.obj.sprite.Agg;
import com.bf.obj.sprite.Goods;
import com.bf.obj.sprite.Lead;
import com.bf.obj.sprite.Man;
import com.bf.sound.MUAU;
import com.bf.sound.MuAuPlayer;
import com.bf.status.PS;
import com.bf.tool.Eff;
import com.bf.tool.GameData;
import com.bf.tool.LayerData;
import com.bf.tool.UIB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

/**
 * The overridden handleTouch, update, draw and stop are the hooks ICanvas exposes. Every public
 * list below is shared state that both the turn logic and the drawing code walk each frame.
 */
public class GameCanvas extends ICanvas {

	// 公共判断
	public boolean introShown;// 介绍图是否已展示
	/**
	 * While true during play, a touch anywhere only advances hintIndex through
	 * LayerData.hintImages, and drawScene paints the current hint over the board.
	 */
	public boolean hintVisible;

	// 消除相关
	public int checkIndex;// 检测下标
	/**
	 * Position in hitAggs of the enemy currently acting in the hit-enemy branch of the clearing
	 * phase.
	 */
	public int hitAggIndex;
	/**
	 * clearing marks the enemy phase and leadsMoving the lead phase. leadsFinished is set when the
	 * leads finish while bullets are still alive. waitingAgg is reset to false at each turn start
	 * and must be false for a hit enemy to take a move.
	 */
	public boolean clearing, leadsMoving, leadsFinished, waitingAgg;
	/**
	 * turns counts started turns for the HUD. displayCoins climbs by one per update toward coins,
	 * so the HUD counts up instead of jumping.
	 */
	private int turns, coins, displayCoins;
	public boolean touchHeld;
	public boolean paused, gameOver;
	/**
	 * Vertical offset added to every world y when drawing and when testing positions on screen. It
	 * grows by scrollStep until it lands on a multiple of cellSize or reaches the 600 limit.
	 */
	public int scrollY;
	private int level;
	private int stage;
	/**
	 * Chooses which DB record is read and written: 0 uses RoomInfo and ItemInfo, 1 uses RoomFlags
	 * and ItemFlags.
	 */
	private int mode;
	public final String tag="GameCanvas";

	/**
	 * Image ids put into picIdsA for every level; buildPicList adds the level-specific ids after
	 * these.
	 */
	private int[] basePicIds = new int[] { 4,7,8,14,16,18,19,20,52, 53, 54, 55, 56,
			57, 58, 59, 60, 61, 62, 63, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77,
			78,82,85,86,93,96,97,105,110,120,121,122,123,124,125,126,109,129};

	/**
	 * Image ids put into picIdsB alongside the level background.
	 */
	private int[] extraPicIds = new int[] { 95, 104 };

	// 需要考虑的障碍物
	private boolean isBlocked(int tarX, int tarY) {
		// Tests whether the single pixel (tarX, tarY) lies inside any obstacle. An enemy covers
		// one cell centred on it, but kinds 7 to 9 cover a box three cells wide. With cellSize c,
		// such a box spans from x - 1.5c to x + 1.5c.
		for (int i = 0; i < aggs.size(); i++) {
			int aoeSize = cellSize;
			switch (((Agg) aggs.get(i)).getKind()) {
			case 7:
			case 8:
			case 9:
				aoeSize = cellSize * 3;
				break;
			}
			if (T.toolMath.isRectCollide(tarX, tarY, 1, 1,
					((Agg) aggs.get(i)).getX() - aoeSize / 2, ((Agg) aggs.get(i)).getY()
							- aoeSize / 2, aoeSize, aoeSize))
				return true;
		}

		// Only goods of type 2 block. These are the only type initGame places.
		for (int i = 0; i < goods.size(); i++) {
			switch (((Goods) goods.get(i)).getType()) {
			case 2:
				if (T.toolMath.isRectCollide(tarX, tarY, 1, 1, ((Goods) goods.get(i)).getX()
						- cellSize / 2, ((Goods) goods.get(i)).getY() - cellSize / 2,
						cellSize, cellSize))
					return true;
				break;
			}
		}

		// A lead standing on the point blocks only if the cell directly above it is itself
		// blocked. The recursion walks up a column of stacked leads until it meets an obstacle
		// (true) or a free cell (false). Each step moves up by cellSize, so it ends.
		for (int i = 0; i < leads.size(); i++) {
			if (T.toolMath.isRectCollide(tarX, tarY, 1, 1,
					((Lead) leads.get(i)).getPosX() - cellSize / 2, ((Lead) leads.get(i))
							.getPosY()
							- cellSize / 2, cellSize, cellSize)) {
				if (isBlocked(((Lead) leads.get(i)).getPosX(), ((Lead) leads.get(i)).getPosY()
						- cellSize))
					return true;
			}
		}
		return false;
	}

	// UI控制
	private int screenState;
	/**
	 * Last pause-menu row chosen. draw shows frame i for that row and frame i + 3 for the others.
	 */
	private int menuIndex;
	/**
	 * Sub-state of play; only value 0 is handled by draw, handleTouch and update.
	 */
	private int gameState;
	private int subState;
	/**
	 * Index into LayerData.hintImages; the last hint is drawn 200 px higher than the rest.
	 */
	private int hintIndex;
	/**
	 * Number of levels; update ends the game with state 3 once level reaches maxLevel - 1, and
	 * state 1 otherwise.
	 */
	private int maxLevel;
	/**
	 * displayScore steps one unit per update toward targetScore; initGame loads both from the
	 * stored score.
	 */
	private int targetScore, displayScore;
	/**
	 * Once at least 1000 ms pass since secondStartTime, update lowers timerSeconds by one (never
	 * below 0) and restarts the second.
	 */
	private long frameTime, secondStartTime;
	private int timerSeconds;
	private int touchX, touchY;

	public boolean aggTouched;
	/**
	 * aggIndex walks aggs during the normal enemy phase. aggActed makes sure decide is called only
	 * once for the current enemy.
	 */
	private int aggIndex;
	private boolean aggActed;
	private boolean scrolling;
	/**
	 * Both are copied from GameData in initGame. Every grid and sprite-key calculation divides by
	 * cellSize, so it must be set before the first draw.
	 */
	private int scrollStep;
	private int cellSize;

	/**
	 * frameBitmap holds a snapshot of the board taken by setState; overlay states draw it as their
	 * background so the board appears frozen behind them.
	 */
	private Bitmap frameBitmap, bufferBitmap;
	private Canvas frameCanvas, bufferCanvas;
	private Paint drawPaint, bufferPaint;

	/**
	 * State of a highlight image blinking over one of the four bottom buttons. Alpha rises and
	 * falls twice, with a step that grows by transitionAccel each frame.
	 */
	private boolean transitioning;
	private int transitionAlpha;
	private int transitionAlphaStep;
	private int transitionAccel = 7;
	private int transitionKind, transitionPhase;

	/**
	 * Rotation in degrees of the pause-menu icon; it advances 5 per draw and wraps to 0 past 360.
	 */
	private int menuAngle;

	/**
	 * Drop-in animation of the pause menu: menuOffsetY starts at -750 and falls with speed growing
	 * by menuAccel until it reaches 0. menuPhase then moves past 0.
	 */
	private int menuOffsetY;
	private int menuSpeed;
	private int menuAccel;
	private int menuPhase;

	/**
	 * Each entry is a two-element list [x, y] of Integer cell centres. Entries are removed as
	 * enemies and goods are placed, so no two share a cell.
	 */
	private ArrayList freeCells = new ArrayList();// 空白格子信息
	private Lead selectedLead = null;
	private Agg selectedAgg = null;
	private int[] reservedValues = new int[4];

	public ArrayList hitAggs = new ArrayList();
	public int movesLeft = 3;
	public ArrayList leads = new ArrayList();
	public ArrayList aggs = new ArrayList();
	public ArrayList bullets = new ArrayList();
	public ArrayList goods = new ArrayList();
	/**
	 * Pixel centre of each cell as [row][col][0 for x, 1 for y], filled in initGame.
	 */
	public int[][][] gridPositions = new int[GameData.gridRows][GameData.gridCols][2];

	/**
	 * Sprites keyed by on-screen cell index row * 6 + col. TreeMap iterates keys in ascending
	 * order, so upper rows draw first and lower rows overlap them.
	 */
	TreeMap spriteMap = new TreeMap();
	/**
	 * Drawn after all mapped sprites, so it appears above everything on the board.
	 */
	public Lead focusLead = null;

	/**
	 * The same two lists are handed to Pic.load and later Pic.release, so they must keep their
	 * contents between buildPicList and release.
	 */
	private ArrayList picIdsA;
	private ArrayList picIdsB;

	// 滑入
	private boolean sliding;
	/**
	 * Banner slide: it starts at slideStartX, moves left with accelerating speed to the screen
	 * centre and holds there. sceneDuration ms after startSlide it continues left until slideX is
	 * at or below slideStopX.
	 */
	private int slideX;

	private int sceneDuration = 2000;
	private int slideSpeed;
	private long sceneStartTime;

	private int slideStopX = -200;
	private int slideStartX = 680;

	private int slideAccel = 10;
	private int slideImageId;

	// 闪烁
	private boolean fading;

	/**
	 * Flash image: it fades in with an accelerating step and is held at full alpha. flashDuration
	 * ms after it starts it fades out the same way and clears fading.
	 */
	private int fadeAlpha;
	private long flashStartTime;
	private int flashDuration = 2000;
	private int fadeAccel = 10;
	private int fadeSpeed;
	private int flashImageId;

	// 放大
	private boolean expanding;

	/**
	 * Growing image: its height rises toward expandMaxHeight, holds, and after expandDuration ms
	 * shrinks back to 0. Its width is scaled by the same ratio.
	 */
	private int expandHeight;
	private long expandStartTime;
	private int expandAccel = 10;
	private int expandSpeed;
	private int expandDuration = 2000;
	private int expandMaxHeight = 286;

	/**
	 * Only the image-id lists are made here; every other piece of level state is set by initGame.
	 */
	public GameCanvas() {

		picIdsA = new ArrayList();
		picIdsB = new ArrayList();
	}

	/**
	 * Paints the whole live board back to front: background, grid tiles, goods, attack ranges,
	 * sprites in row order, bullets, HUD, then the timed effects and hints. The transition, slide,
	 * fade and expand animations advance inside this method, so they run at the draw rate.
	 */
	private void drawScene(Canvas layer, Paint brush) {

		// Two copies of the background, 800 px apart, are drawn at the left edge, with a
		// transformed copy at the right edge. All of them move with scrollY.
		for (int i = 0; i < 2; i++) {
			T.pic.drawImage(layer, brush, Pic.get(LayerData.backgrounds[level]), 0, screenHeight / 2
					- i * 800 + scrollY, 3);

			T.pic.drawImageTransformed(layer, brush, Pic.get(LayerData.backgrounds[level]), screenWidth,
					screenHeight / 2- i * 800 + scrollY, 4, 4);
		}

		// Twelve rows of three tiles at a fixed 120 px spacing. Starting 600 px above the screen,
		// they scroll in with the board.
		for (int i = 0; i < 12; i++) {
			for (int j = 0; j < 3; j++) {
				T.pic.drawImage(layer, brush, Pic.get(68), GameData.gridX[0] + j * 120 + 60, i * 120
						- 600 + 60 + scrollY, 0);
			}
		}

		// On level 0 only, a red band 10 px tall is drawn at a fixed height that does not follow
		// scrollY.
		if (level == 0) {
			brush.setColor(Color.RED);
			brush.setStyle(Paint.Style.FILL);
			layer.drawRect(0, 10 * 50 + 5 - cellSize / 2, screenWidth,
					10 * 50 + 15 - cellSize / 2, brush);
		}

		for (int i = 0; i < goods.size(); i++) {
			((Goods) goods.get(i)).draw(layer, brush);
		}

		// Attack ranges are drawn before the sprites so that units appear on top of them.
		for (int i = 0; i < aggs.size(); i++) {
			if (((Agg) aggs.get(i)).isTargeted())
				((Agg) aggs.get(i)).drawAttackRange(layer, brush);
		}

		// Worked key with cellSize 120 and scrollY 0: a lead at posY 660 and posX 300 gives row
		// (660 - 60) / 120 = 5 and col (300 - 60) / 120 = 2, so key 5 * 6 + 2 = 32. Selected leads
		// are left out of the map.
		spriteMap.clear();
		for (int i = 0; i < leads.size(); i++) {
			if (!((Lead) leads.get(i)).selected)
				spriteMap.put((((((Lead) leads.get(i)).getPosY() - cellSize / 2 + scrollY) / cellSize)
						* 6 + (((Lead) leads.get(i)).getPosX() - cellSize / 2)
						/ cellSize), ((Lead) leads.get(i)).man);
		}

		// Enemies are inserted after leads, so an enemy whose key equals a lead's replaces that
		// lead for this frame.
		for (int i = 0; i < aggs.size(); i++) {
			spriteMap
					.put(((((Agg) aggs.get(i)).getY() - cellSize / 2 + scrollY) / cellSize)
							* 6
							+ (((Agg) aggs.get(i)).getX() - cellSize / 2) / cellSize,
							((Agg) aggs.get(i)).sprite);
		}

		Collection sprites = spriteMap.values();
		for (Man man : (Collection<Man>) sprites) {
			man.draw(layer, brush);
		}

		if (focusLead != null) {
			focusLead.man.draw(layer, brush);
		}

		// Shapes of held leads are drawn after all sprites so they stay visible above them.
		for (int i = 0; i < leads.size(); i++) {
			if (((Lead) leads.get(i)).isHeld())
				((Lead) leads.get(i)).drawShape(layer, brush);
		}

		for (int i = 0; i < bullets.size(); i++) {
			((Bullet) bullets.get(i)).draw(layer, brush);
		}

		// Overlay and HUD: turns is printed at (100, 38) and displayCoins at (305, 38).
		T.pic.drawImage(layer, brush, Pic.get(LayerData.overlays[level]), screenWidth / 2, scrollY - 600, 1);
		T.pic.drawImage(layer, brush, Pic.get(76), screenWidth / 2, screenHeight, 2);
		T.pic.drawImageTransformed(layer, brush, Pic.get(77), 98, 760, 0, 2);
		T.pic.drawImage(layer, brush, Pic.get(77), 383, 760, 0);

		T.pic.drawImage(layer, brush, Pic.get(71), screenWidth / 2, 0, 1);
		T.pic.drawImage(layer, brush, Pic.get(72), 0, 0, 5);
		T.pic.drawNumber(layer, brush, Pic.get(74), turns, 100, 38, 0);
		T.pic.drawImage(layer, brush, Pic.get(73), 180, 0, 5);
		T.pic.drawNumber(layer, brush, Pic.get(74), displayCoins, 305, 38, 0);
		T.pic.drawImage(layer, brush, Pic.get(75), screenWidth - 15, 15, 6);

		// transitionKind picks which button gets the highlight, at x 97, 192, 288 or 382. Phases 0
		// to 3 are fade in, out, in, out; the last one clears transitioning. With accel 7 the step
		// runs 7, 14, 21 and alpha runs 7, 21, 42, 70, 105, 147, 196, 252, 315, so it clamps to
		// 255 on the ninth frame.
		if (transitioning) {
			int iconX = 0;
			switch (transitionKind) {
			case 0:
				iconX = 97;
				break;
			case 1:
				iconX = 192;
				break;
			case 2:
				iconX = 288;
				break;
			case 3:
				iconX = 382;
				break;
			}
			switch (transitionPhase) {
			case 0:
				transitionAlphaStep += transitionAccel;
				transitionAlpha += transitionAlphaStep;
				if (transitionAlpha >= 255) {
					transitionAlpha = 255;
					transitionPhase++;
					transitionAlphaStep = 0;
				}
				break;
			case 1:
				transitionAlphaStep += transitionAccel;
				transitionAlpha -= transitionAlphaStep;
				if (transitionAlpha <= 0) {
					transitionAlpha = 0;
					transitionPhase++;
					transitionAlphaStep = 0;
				}
				break;
			case 2:
				transitionAlphaStep += transitionAccel;
				transitionAlpha += transitionAlphaStep;
				if (transitionAlpha >= 255) {
					transitionAlpha = 255;
					transitionPhase++;
					transitionAlphaStep = 0;
				}
				break;
			case 3:
				transitionAlphaStep += transitionAccel;
				transitionAlpha -= transitionAlphaStep;
				if (transitionAlpha <= 0) {
					transitionAlpha = 0;
					transitionPhase++;
					transitionAlphaStep = 0;
					transitioning = false;
				}
				break;
			}
			brush.setAlpha(transitionAlpha);
			T.pic.drawImage(layer, brush, Pic.get(109), iconX, 760, 0);
			brush.setAlpha(255);
		}

		// Before sceneDuration has passed, the banner moves left and clamps to the centre. After
		// it, the banner moves left again until it passes slideStopX.
		if (sliding) {
			if (T.currentTime() - sceneStartTime > sceneDuration) {
				if (slideX > slideStopX) {
					slideSpeed += slideAccel;
					slideX -= slideSpeed;
				} else {
					sliding = false;
					slideSpeed = 0;
				}
			} else {
				if (slideX > screenWidth / 2) {
					slideSpeed += slideAccel;
					slideX -= slideSpeed;
				} else {
					slideX = screenWidth / 2;
					slideSpeed = 0;
				}
			}

			T.pic.drawImage(layer, brush, Pic.get(slideImageId), slideX, screenHeight / 2, 0);
		}

		if (fading) {
			if (T.currentTime() - flashStartTime > flashDuration) {
				if (fadeAlpha > 0) {
					fadeSpeed += fadeAccel;
					fadeAlpha -= fadeSpeed;
					if (fadeAlpha <= 0) {
						fadeAlpha = 0;
						fadeSpeed = 0;
						fading = false;
					}
				}
			} else {
				if (fadeAlpha < 255) {
					fadeSpeed += fadeAccel;
					fadeAlpha += fadeSpeed;
					if (fadeAlpha >= 255) {
						fadeAlpha = 255;
						fadeSpeed = 0;
					}
				}
			}
			brush.setAlpha(fadeAlpha);
			T.pic.drawImage(layer, brush, Pic.get(flashImageId), screenWidth / 2, screenHeight - 100, 0);
			brush.setAlpha(255);
		}

		// Width follows height. With expandMaxHeight 286, a height of 143 draws the image at half
		// its width, centred on the screen.
		if (expanding) {
			if (T.currentTime() - expandStartTime > expandDuration) {
				if (expandHeight > 0) {
					expandSpeed += expandAccel;
					expandHeight -= expandSpeed;
					if (expandHeight <= 0) {
						expandHeight = 0;

						expandSpeed = 0;
						expanding = false;
					}
				}
			} else {
				if (expandHeight < expandMaxHeight) {
					expandSpeed += expandAccel;
					expandHeight += expandSpeed;
					if (expandHeight >= expandMaxHeight) {
						expandHeight = expandMaxHeight;

						expandSpeed = 0;
					}
				}
			}

			T.pic.drawScaled(layer, brush, Pic.get(126), screenWidth / 2 -
			Pic.get(126).getWidth()*expandHeight/expandMaxHeight/2, screenHeight / 2 - expandHeight / 2,
			Pic.get(126).getWidth()*expandHeight/expandMaxHeight, expandHeight);
		}

		if (hintVisible) {
			
			if (hintIndex < LayerData.hintImages.length - 1) {
				T.pic.drawImage(layer, brush, Pic.get(LayerData.hintImages[hintIndex]),
						screenWidth / 2, screenHeight / 2, 0);
			} else {
				T.pic.drawImage(layer, brush, Pic.get(LayerData.hintImages[hintIndex]),
						screenWidth / 2, screenHeight / 2 - 200, 0);
				
			}
		}
	}

	/**
	 * Restarts the blink from alpha 0 and phase 0. The kind only chooses which button it covers.
	 */
	private void startTransition(int kind) {
		transitionAlpha = 0;
		transitionAlphaStep = 0;
		transitionPhase = 0;
		transitioning = true;
		transitionKind = kind;
	}

	/**
	 * Snapshots the current board into frameBitmap before switching. The overlay for nextState
	 * then draws over a frozen image. The snapshot is dimmed unless the state being left is 2,
	 * since screenState is read before it is reassigned.
	 */
	private void setState(int nextState) {
		drawScene(frameCanvas, drawPaint);
		if (screenState != 2)
			Eff.instance.drawDim(frameCanvas, drawPaint);
		screenState = nextState;
		// paused holds only in the pause menu. gameOver holds for the result states 1 to 3.
		paused = nextState == 0;
		gameOver = nextState >= 1 && nextState <= 3;
		switch (nextState) {
		// Resets the menu drop so each pause animates in from 750 px above the screen.
		case 0:
			menuAngle = 0;
			menuOffsetY = -750;
			menuSpeed = 0;
			menuAccel = 10;
			menuPhase = 0;
			break;
		case 1:
			Eff.instance.initFrame();
			break;
		case 2:
			Eff.instance.initSlide();
			break;
		case 3:
			Eff.instance.resetSpin();
			break;
		case 4:
			Eff.instance.initResult();
			break;
		case 5:
			Eff.instance.initScroll();
			break;
		case 6:
			Eff.instance.initFail();
			break;
		}
	}

	/**
	 * -1 is the default pause menu; values 1 to 3 are dialogs opened from it, each with its own
	 * effect setup.
	 */
	private void setSubState(int nextSubState) {
		subState = nextSubState;
		switch (nextSubState) {
		case 1:
			Eff.instance.setScene(7);
			break;
		case 2:
			Eff.instance.initMode(0);
			break;
		case 3:
			Eff.instance.setScene(129);
			break;
		}
	}

	/**
	 * Expects leads and aggs to be filled already, since it loads animations for the lead types
	 * and enemy kinds present. initGame calls it last for this reason.
	 */
	private void initLevel() {
		touchY = 0;
		touchX = 0;
		int k;
		// Holds the lead types followed by each distinct enemy kind plus 10. Three enemies of
		// kinds 3, 3 and 5 add 13 and 15. Slots not filled keep the default 0.
		int[] activeIds = new int[leads.size() + aggs.size()];

		for (k = 0; k < leads.size(); k++) {
			activeIds[k] = ((Lead) leads.get(k)).getType();
		}

		// 敌人动画编号去重
		int[] enemyTypes = new int[aggs.size()];
		int activeTypeCount = 0;
		for (int i = 0; i < aggs.size(); i++) {
			boolean hasType = false;
			for (int j = 0; j < activeTypeCount; j++) {
				if (((Agg) aggs.get(i)).getKind() + 10 == enemyTypes[j]) {
					hasType = true;
					break;
				}
			}
			if (!hasType) {
				enemyTypes[activeTypeCount] = ((Agg) aggs.get(i)).getKind() + 10;
				activeTypeCount++;
			}
		}
		for (k = 0; k < activeTypeCount; k++) {
			activeIds[leads.size() + k] = enemyTypes[k];
		}
		SpxCtrl.instance.load(activeIds);
		// 后台图层
		frameBitmap = Bitmap.createBitmap(screenWidth,
				screenHeight, Bitmap.Config.ARGB_4444);
		bufferBitmap = Bitmap.createBitmap(screenWidth,
				screenHeight, Bitmap.Config.ARGB_4444);
		frameCanvas = new Canvas(frameBitmap);
		// 前台图层
		bufferCanvas = new Canvas(bufferBitmap);
		drawPaint = new Paint();
		bufferPaint = new Paint();

		// Slot 0 of the mode's DB record acts as a first-run flag. Any value other than 1 opens on
		// the state-5 intro and sets introShown. saveProgress writes 1 there, so the intro shows
		// until the first save.
		if (mode == 0) {
			if (DB.instance.getRoomInfo()[0] != 1) {
				setState(5);
				introShown = true;
			} else {
				setState(-1);
				introShown = false;
			}
		} else {
			if (DB.instance.getRoomFlags()[0] != 1) {
				setState(5);
				introShown = true;
			} else {
				setState(-1);
				introShown = false;
			}
		}
		gameState = 0;
		menuIndex = 0;
		setSubState(-1);
		hintIndex = 0;

	}

	// 状态判断
	private boolean allLeadsDone() {
		// True when every lead is in state 0 or 5, every enemy is in state 0 or 4, and no bullet
		// is alive. Each turn-starting button requires it. Empty lists count as done.
		for (int i = 0; i < leads.size(); i++) {
			if (((Lead) leads.get(i)).getState() != 0 && ((Lead) leads.get(i)).getState() != 5)
				return false;
		}
		for (int i = 0; i < aggs.size(); i++) {
			if (((Agg) aggs.get(i)).getState() != 0 && ((Agg) aggs.get(i)).getState() != 4)
				return false;
		}
		if (bullets.size() != 0)
			return false;
		return true;
	}

	private boolean allLeadsSafe() {
		// Like allLeadsDone but ignores enemies. The bullet test sits inside the loop, so with no
		// leads it returns true even while bullets exist.
		for (int i = 0; i < leads.size(); i++) {
			if (((Lead) leads.get(i)).getState() != 0 && ((Lead) leads.get(i)).getState() != 5
					|| bullets.size() != 0) {
				return false;
			}
		}
		return true;
	}

	private void buildPicList() {
		// Clearing first keeps repeated calls from piling up ids. The level background goes in
		// list B and the level overlay in list A.
		picIdsA.clear();
		picIdsB.clear();
		for (int id : basePicIds) {
			picIdsA.add(new Integer(id));
		}
		for (int id : extraPicIds) {
			picIdsB.add(new Integer(id));
		}
		picIdsB.add(new Integer(LayerData.backgrounds[level]));
		picIdsA.add(new Integer(LayerData.overlays[level]));
		switch (mode) {
		case 0:
			// Hint images are loaded under the same first-run test initLevel uses, so they are
			// present whenever the intro path can show them.
			if (DB.instance.getRoomInfo()[0] != 1) {
				for (int i = 0; i < LayerData.hintImages.length; i++) {
					picIdsA.add(new Integer(LayerData.hintImages[i]));
				}
			}
			break;
		case 1:
			if (DB.instance.getRoomFlags()[0] != 1) {
				for (int i = 0; i < LayerData.hintImages.length; i++) {
					picIdsA.add(new Integer(LayerData.hintImages[i]));
				}
			}
			break;
		}
		Pic.load(picIdsA, picIdsB);
	}

	/**
	 * Stores [1, highest level reached, coins + coinStep, stage]. If the stored best is 4 and
	 * level is 3, 4 is kept. Slot 0 set to 1 ends first-run behaviour.
	 */
	private void saveProgress() {
		switch (mode) {
		case 0:
			int[] roomInfo = new int[] {
					1,
					level >= DB.instance.getRoomInfo()[1] ? level : DB
							.instance.getRoomInfo()[1], coins + GameData.coinStep,
					stage };
			DB.instance.setRoomInfo(roomInfo);
			// The item record always has six slots: the types of the first six leads, then -1 for
			// each empty slot.
			int[] items = new int[6];
			for (int i = 0; i < items.length; i++) {
				if (leads.size() > i) {
					items[i] = ((Lead) leads.get(i)).getType();
				} else {
					items[i] = -1;
				}
			}
			DB.instance.setItemInfo(items);
			DB.instance.save();
			break;
		case 1:
			int[] roomInfo2 = new int[] {
					1,
					level >= DB.instance.getRoomFlags()[1] ? level : DB
							.instance.getRoomFlags()[1], coins + GameData.coinStep,
					stage };
			DB.instance.setRoomFlags(roomInfo2);
			int[] items2 = new int[6];
			for (int i = 0; i < items2.length; i++) {
				if (leads.size() > i) {
					items2[i] = ((Lead) leads.get(i)).getType();
				} else {
					items2[i] = -1;
				}
			}
			DB.instance.setItemFlags(items2);
			DB.instance.save();
			break;
		}
	}

	private void saveAndExit() {
		saveProgress();
		BFFAActivity.instance.startMenuLoad();
	}

	/**
	 * Same save as saveAndExit, but it also sets needsReset on the menu canvas before handing
	 * control back to it.
	 */
	private void saveAndNext() {
		saveProgress();
		BFFAActivity.instance.menuCanvas.needsReset = true;
		BFFAActivity.instance.startMenuLoad();
	}

	public final void setMode(int newMode) {
		this.mode = newMode;
	}

	/**
	 * Draws in three passes: a background, the content for the current state, and the buttons for
	 * that state. States 0 to 3, 5 and 6 show the frozen frameBitmap under their overlay. State 4
	 * draws no background, and play (default) paints the live board.
	 */
	@Override
	public final void draw(Canvas layer, Paint brush) {
		switch (screenState) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
			T.pic.drawImage(layer, brush, frameBitmap, screenWidth / 2,
					screenHeight / 2, 0);
			break;
		case 4:
			break;
		}

		switch (screenState) {
		case 0:
			switch (subState) {
			case 0:
				break;
			case 1:
				Eff.instance.drawBackdrop(layer, brush);
				break;
			case 2:
				Eff.instance.drawMenu(layer, brush);
				break;
			case 3:
				Eff.instance.drawBackdrop(layer, brush);
				break;
			default:
				// Default pause menu: panel and title offset by menuOffsetY, then three rows 90 px
				// apart starting at 300, matching the button bounds set in handleTouch.
				T.pic.drawImage(layer, brush, Pic.get(59), screenWidth / 2, menuOffsetY + 330,
						0);
				T.pic.drawImage(layer, brush, Pic.get(60), screenWidth / 2, menuOffsetY + 153, 0);
				for (int i = 0; i < 3; i++) {
					if (menuIndex == i) {
						T.pic.drawFrame(layer, brush, Pic.get(61), screenWidth / 2, i * 90 + 300
								+ menuOffsetY, i, 6);
					} else {
						T.pic.drawFrame(layer, brush, Pic.get(61), screenWidth / 2, i * 90 + 300
								+ menuOffsetY, i + 3, 6);
					}
				}
				T.pic.drawImage(layer, brush, Pic.get(62), 395, menuOffsetY + 700, 0);
				T.pic.drawRotated(layer, brush, Pic.get(63), 60, 60, menuAngle, 395,
						menuOffsetY + 700);
				menuAngle += 5;
				if (menuAngle > 360)
					menuAngle = 0;
				break;
			}
			break;
		case 1:
			Eff.instance.drawSpinner(layer, brush);
			break;
		case 2:
			Eff.instance.drawFooter(layer, brush);
			break;
		case 3:
			Eff.instance.drawHome(layer, brush);
			break;
		case 4:
			Eff.instance.updateResult();
			break;
		case 5:
			Eff.instance.drawLogo(layer, brush);
			break;
		case 6:
			Eff.instance.updateFail();
			break;
		default:
			switch (gameState) {
			case 0:
				drawScene(layer, brush);
				break;
			}
			break;
		}

		// Buttons drawn per state mirror the ones handleTouch tests in the same state.
		switch (screenState) {
		case 0:
			switch (subState) {
			case 0:
				break;
			case 1:
				UIB.instance.leftButton.draw(layer, brush);
				UIB.instance.rightButton.draw(layer, brush);
				break;
			case 2:
				UIB.instance.rightButton.draw(layer, brush);
				break;
			case 3:
				UIB.instance.leftButton.draw(layer, brush);
				UIB.instance.rightButton.draw(layer, brush);
				break;
			default:
				UIB.instance.topButton.draw(layer, brush);
				UIB.instance.lowerButton.draw(layer, brush);
				UIB.instance.bottomButton.draw(layer, brush);
				UIB.instance.middleButton.draw(layer, brush);
				break;
			}
			break;
		case 1:
			UIB.instance.lowerButton.draw(layer, brush);
			break;
		case 2:
			UIB.instance.leftButton.draw(layer, brush);
			UIB.instance.rightButton.draw(layer, brush);
			break;
		case 3:
			UIB.instance.rightButton.draw(layer, brush);
			break;
		case 4:
			UIB.instance.lowerButton.draw(layer, brush);
			break;
		case 5:
			UIB.instance.rightButton.draw(layer, brush);
			break;
		case 6:
			break;
		default:
			switch (gameState) {
			case 0:
				UIB.instance.topButton.draw(layer, brush);
				UIB.instance.leftButton.draw(layer, brush);
				UIB.instance.rightButton.draw(layer, brush);
				UIB.instance.bottomButton.draw(layer, brush);
				UIB.instance.lowerButton.draw(layer, brush);
				UIB.instance.middleButton.draw(layer, brush);
				UIB.instance.bottomRightButton.draw(layer, brush);
				break;
			}
			break;
		}

	}

	/**
	 * Replaces the lead list and places each lead on a start slot chosen by team size. One lead
	 * uses slot 2, two use 2 and 3, three use 1 to 3, four use 1 to 4, and five or six start from
	 * slot 0. Other sizes get no position. Each lead is then marked ready.
	 */
	public final void setLeads(ArrayList newLeads) {
		this.leads = newLeads;
		for (int i = 0; i < newLeads.size(); i++) {
			// 按人数分配起始位置
			switch (newLeads.size()) {
			case 1:
				((Lead) newLeads.get(0)).setPosX(GameData.startPositions[2][0]);
				((Lead) newLeads.get(0)).setPosY(GameData.startPositions[2][1]);
				break;
			case 2:
				((Lead) newLeads.get(0)).setPosX(GameData.startPositions[2][0]);
				((Lead) newLeads.get(0)).setPosY(GameData.startPositions[2][1]);
				((Lead) newLeads.get(1)).setPosX(GameData.startPositions[3][0]);
				((Lead) newLeads.get(1)).setPosY(GameData.startPositions[3][1]);
				break;
			case 3:
				((Lead) newLeads.get(0)).setPosX(GameData.startPositions[1][0]);
				((Lead) newLeads.get(0)).setPosY(GameData.startPositions[1][1]);
				((Lead) newLeads.get(1)).setPosX(GameData.startPositions[2][0]);
				((Lead) newLeads.get(1)).setPosY(GameData.startPositions[2][1]);
				((Lead) newLeads.get(2)).setPosX(GameData.startPositions[3][0]);
				((Lead) newLeads.get(2)).setPosY(GameData.startPositions[3][1]);
				break;
			case 4:
				((Lead) newLeads.get(0)).setPosX(GameData.startPositions[1][0]);
				((Lead) newLeads.get(0)).setPosY(GameData.startPositions[1][1]);
				((Lead) newLeads.get(1)).setPosX(GameData.startPositions[2][0]);
				((Lead) newLeads.get(1)).setPosY(GameData.startPositions[2][1]);
				((Lead) newLeads.get(2)).setPosX(GameData.startPositions[3][0]);
				((Lead) newLeads.get(2)).setPosY(GameData.startPositions[3][1]);
				((Lead) newLeads.get(3)).setPosX(GameData.startPositions[4][0]);
				((Lead) newLeads.get(3)).setPosY(GameData.startPositions[4][1]);
				break;
			case 5:
				((Lead) newLeads.get(0)).setPosX(GameData.startPositions[0][0]);
				((Lead) newLeads.get(0)).setPosY(GameData.startPositions[0][1]);
				((Lead) newLeads.get(1)).setPosX(GameData.startPositions[1][0]);
				((Lead) newLeads.get(1)).setPosY(GameData.startPositions[1][1]);
				((Lead) newLeads.get(2)).setPosX(GameData.startPositions[2][0]);
				((Lead) newLeads.get(2)).setPosY(GameData.startPositions[2][1]);
				((Lead) newLeads.get(3)).setPosX(GameData.startPositions[3][0]);
				((Lead) newLeads.get(3)).setPosY(GameData.startPositions[3][1]);
				((Lead) newLeads.get(4)).setPosX(GameData.startPositions[4][0]);
				((Lead) newLeads.get(4)).setPosY(GameData.startPositions[4][1]);
				break;
			case 6:
				((Lead) newLeads.get(0)).setPosX(GameData.startPositions[0][0]);
				((Lead) newLeads.get(0)).setPosY(GameData.startPositions[0][1]);
				((Lead) newLeads.get(1)).setPosX(GameData.startPositions[1][0]);
				((Lead) newLeads.get(1)).setPosY(GameData.startPositions[1][1]);
				((Lead) newLeads.get(2)).setPosX(GameData.startPositions[2][0]);
				((Lead) newLeads.get(2)).setPosY(GameData.startPositions[2][1]);
				((Lead) newLeads.get(3)).setPosX(GameData.startPositions[3][0]);
				((Lead) newLeads.get(3)).setPosY(GameData.startPositions[3][1]);
				((Lead) newLeads.get(4)).setPosX(GameData.startPositions[4][0]);
				((Lead) newLeads.get(4)).setPosY(GameData.startPositions[4][1]);
				((Lead) newLeads.get(5)).setPosX(GameData.startPositions[5][0]);
				((Lead) newLeads.get(5)).setPosY(GameData.startPositions[5][1]);
				break;
			}
			((Lead) newLeads.get(i)).markReady();
		}
	}

	/**
	 * Stage 1 forces level 10; any other stage leaves level as set.
	 */
	public final void setStage(int newStage) {
		this.stage = newStage;
		switch (newStage) {
		case 1:
			level = 10;
			break;
		}
	}

	/**
	 * Caches the first touch point and then handles the current screen state. Each button's bounds
	 * are set just before it is tested, and a click returns at once, so one call performs at most
	 * one action.
	 */
	@Override
	public final void handleTouch() {
		if (touchPoints.get(0) != null) {
			touchX = ((Point) touchPoints.get(0)).x;
			touchY = ((Point) touchPoints.get(0)).y;
		}
		switch (screenState) {
		case 0:
			switch (subState) {
			case 0:
				break;
			// The left button turns sound and music on and loads them; the right one turns them
			// off, stops playback and releases the player. Both return to the default menu.
			case 1:
				UIB.instance.leftButton.setBounds(60, 680, 180, 180);
				UIB.instance.leftButton.onTouch(touchPoints);
				if (UIB.instance.leftButton.isClicked()) {
					PS.soundEnabled = true;
					PS.musicEnabled = true;
					MuAuPlayer.instance.loadSounds();
					MuAuPlayer.instance.startMusic();
					setSubState(-1);
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				UIB.instance.rightButton.setBounds(420, 680, 180, 180);
				UIB.instance.rightButton.onTouch(touchPoints);
				if (UIB.instance.rightButton.isClicked()) {
					PS.soundEnabled = false;
					PS.musicEnabled = false;
					MuAuPlayer.instance.stopMusic();
					MuAuPlayer.instance.stopAllEffects();
					MuAuPlayer.instance.release();
					setSubState(-1);
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				break;
			case 2:
				UIB.instance.rightButton.setBounds(415, 740, 180, 180);
				UIB.instance.rightButton.onTouch(touchPoints);
				if (UIB.instance.rightButton.isClicked()) {
					setSubState(-1);
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				break;
			// Quit dialog: leaving charges coinStep only when coins exceed it, then saves and
			// exits. The right button just closes the dialog.
			case 3:
				UIB.instance.leftButton.setBounds(60, 680, 180, 180);
				UIB.instance.leftButton.onTouch(touchPoints);
				if (UIB.instance.leftButton.isClicked()) {
					setSubState(-1);
					if (coins > GameData.coinStep)
						coins -= GameData.coinStep;
					saveAndExit();
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				UIB.instance.rightButton.setBounds(420, 680, 180, 180);
				UIB.instance.rightButton.onTouch(touchPoints);
				if (UIB.instance.rightButton.isClicked()) {
					setSubState(-1);
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				break;
			default:
				// The y values 300, 390 and 480 match the three menu rows drawn at i * 90 + 300.
				UIB.instance.topButton.setBounds(screenWidth / 2, 300, 290, 80);
				UIB.instance.topButton.onTouch(touchPoints);
				if (UIB.instance.topButton.isClicked()) {
					menuIndex = 0;
					setState(-1);
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				UIB.instance.middleButton.setBounds(screenWidth / 2, 390, 290, 80);
				UIB.instance.middleButton.onTouch(touchPoints);
				if (UIB.instance.middleButton.isClicked()) {
					menuIndex = 1;
					setSubState(1);
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				UIB.instance.lowerButton.setBounds(screenWidth / 2, 480, 290, 80);
				UIB.instance.lowerButton.onTouch(touchPoints);
				if (UIB.instance.lowerButton.isClicked()) {
					menuIndex = 2;
					setSubState(2);
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				UIB.instance.bottomButton.setBounds(395, 700, 150, 150);
				UIB.instance.bottomButton.onTouch(touchPoints);
				if (UIB.instance.bottomButton.isClicked()) {
					menuIndex = 3;
					setSubState(3);
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				break;
			}
			break;
		// Level is raised before saving, so saveProgress compares the next level with the stored
		// best. From level 3, 4 is stored unless the best is already higher.
		case 1:
			UIB.instance.lowerButton.setBounds(screenWidth / 2, 645, 250, 150);
			UIB.instance.lowerButton.onTouch(touchPoints);
			if (UIB.instance.lowerButton.isClicked()) {
				level++;
				saveAndNext();
				MuAuPlayer.instance.playEffect(MUAU.click);
				return;
			}
			break;
		// Both buttons charge coinStep when coins exceed it. Left saves and goes on through
		// saveAndNext; right saves and exits.
		case 2:
			UIB.instance.leftButton.setBounds(110, 730, 210, 100);
			UIB.instance.leftButton.onTouch(touchPoints);
			if (UIB.instance.leftButton.isClicked()) {
				if (coins > GameData.coinStep)
					coins -= GameData.coinStep;

				saveAndNext();
				MuAuPlayer.instance.playEffect(MUAU.click);
				return;
			}
			UIB.instance.rightButton.setBounds(370, 730, 210, 100);
			UIB.instance.rightButton.onTouch(touchPoints);
			if (UIB.instance.rightButton.isClicked()) {
				if (coins > GameData.coinStep)
					coins -= GameData.coinStep;
				saveAndExit();
				return;
			}
			break;
		case 3:
			UIB.instance.rightButton.setBounds(screenWidth / 2, 715, 200, 200);
			UIB.instance.rightButton.onTouch(touchPoints);
			if (UIB.instance.rightButton.isClicked()) {
				saveAndExit();
				MuAuPlayer.instance.playEffect(MUAU.click);
				return;
			}
			break;
		// In state 4 the whole screen is one button leading to the state-5 intro.
		case 4:
			UIB.instance.lowerButton.setBounds(screenWidth / 2,
					screenHeight / 2, screenWidth,
					screenHeight);
			UIB.instance.lowerButton.onTouch(touchPoints);
			if (UIB.instance.lowerButton.isClicked()) {
				setState(5);
				return;
			}
			break;
		case 5:
			UIB.instance.rightButton.setBounds(415, 740, 150, 150);
			UIB.instance.rightButton.onTouch(touchPoints);
			if (UIB.instance.rightButton.isClicked()) {
				setState(-1);
				MuAuPlayer.instance.playEffect(MUAU.click);
				return;
			}
			break;
		case 6:
			break;
		default:
			switch (gameState) {
			case 0:
				// With no enemies left, touches in play are ignored while update runs the
				// level-end walk-off.
				if (aggs.size() > 0) {
					// Hints swallow every touch. If the first-run flag is already 1, the hint
					// layer is simply closed. Mode 1 also resets hintIndex after the last hint;
					// mode 0 leaves it at the end.
					if (hintVisible) {
						switch (mode) {
						case 0:
							if (DB.instance.getRoomInfo()[0] != 1) {
								UIB.instance.topButton.setBounds(screenWidth / 2,
										screenHeight / 2, screenWidth,
										screenHeight);
								UIB.instance.topButton.onTouch(touchPoints);
								if (UIB.instance.topButton.isClicked()) {
									hintIndex++;
									if (hintIndex >= LayerData.hintImages.length) {
										hintVisible = false;
									}
								}
								return;
							}
							hintVisible = false;
							return;
						case 1:
							if (DB.instance.getRoomFlags()[0] != 1) {
								UIB.instance.topButton.setBounds(screenWidth / 2,
										screenHeight / 2, screenWidth,
										screenHeight);
								UIB.instance.topButton.onTouch(touchPoints);
								if (UIB.instance.topButton.isClicked()) {
									hintIndex++;
									if (hintIndex >= LayerData.hintImages.length) {
										hintVisible = false;
										hintIndex = 0;
									}
								}
								return;
							}
							hintVisible = false;
							return;
						default:
							return;
						}
					}
					UIB.instance.rightButton.setBounds(400, 40, 150, 100);
					UIB.instance.rightButton.onTouch(touchPoints);
					if (UIB.instance.rightButton.isClicked()) {
						setState(0);
						MuAuPlayer.instance.playEffect(MUAU.click);
						return;
					}

					UIB.instance.leftButton.setBounds(41, 30, 70, 70);
					UIB.instance.leftButton.onTouch(touchPoints);
					UIB.instance.leftButton.isClicked();

					UIB.instance.middleButton.setBounds(screenWidth / 2 - 150,
							screenHeight - 30, 100, 80);
					UIB.instance.middleButton.onTouch(touchPoints);
					// The highlight and sound play on every press. The turn starts only if nothing
					// is moving, clearing, or held and allLeadsDone holds. It then moves idle
					// leads to state 2 and counts a turn.
					if (UIB.instance.middleButton.isClicked()) {
						startTransition(0);
						if (!leadsMoving && !clearing && !touchHeld
								&& allLeadsDone()) {
							for (int i = 0; i < leads.size(); i++) {
								if (((Lead) leads.get(i)).getState() == 0) {
									((Lead) leads.get(i)).setState(2);
								}
							}
							leadsMoving = true;
							clearing = false;
							waitingAgg = false;
							turns++;
						}
						MuAuPlayer.instance.playEffect(MUAU.MOVE);
						return;
					}
					UIB.instance.lowerButton.setBounds(screenWidth / 2 + 50,
							screenHeight - 30, 100, 80);
					UIB.instance.lowerButton.onTouch(touchPoints);
					// Starts a turn and counts it without changing any lead's state.
					if (UIB.instance.lowerButton.isClicked()) {
						startTransition(2);
						if (!leadsMoving && !clearing && !touchHeld
								&& allLeadsDone()) {
							leadsMoving = true;
							clearing = false;
							waitingAgg = false;
							turns++;
						}
						MuAuPlayer.instance.playEffect(MUAU.MOVE);
						return;
					}
					UIB.instance.bottomRightButton.setBounds(screenWidth / 2 + 150,
							screenHeight - 30, 100, 80);
					UIB.instance.bottomRightButton.onTouch(touchPoints);
					// Same as the middle button but puts idle leads into state 3.
					if (UIB.instance.bottomRightButton.isClicked()) {
						startTransition(3);
						if (!leadsMoving && !clearing && !touchHeld
								&& allLeadsDone()) {
							for (int i = 0; i < leads.size(); i++) {
								if (((Lead) leads.get(i)).getState() == 0) {
									((Lead) leads.get(i)).setState(3);
								}
							}

							leadsMoving = true;
							clearing = false;
							waitingAgg = false;
							turns++;
						}
						MuAuPlayer.instance.playEffect(MUAU.MOVE);
						return;
					}
					UIB.instance.bottomButton.setBounds(screenWidth / 2 - 50,
							screenHeight - 30, 100, 80);
					UIB.instance.bottomButton.onTouch(touchPoints);
					// Advance button. deadLine tracks the largest on-screen y of leads not in
					// state 5. If a lead sits at or above 510 while the scroll is at its limit
					// (scrollY + cellSize >= 600), the growing image plays and no scroll happens.
					if (UIB.instance.bottomButton.isClicked()) {
						startTransition(1);
						if (!leadsMoving && !clearing && allLeadsDone()
								&& !touchHeld) {
							boolean scrollEnded = false;
							int deadLine = 0;
							for (int i = 0; i < leads.size(); i++) {
								if (((Lead) leads.get(i)).getState() != 5) {
									if (((Lead) leads.get(i)).getPosY() + scrollY > deadLine) {
										deadLine = ((Lead) leads.get(i)).getPosY()
												+ scrollY;
									}
									// 已滚到底，显示提示
									if (((Lead) leads.get(i)).getPosY() + scrollY <= 510
											&& scrollY + cellSize >= 600) {
										if (((Lead) leads.get(i)).getState() == 0) {
											leadsMoving = true;
											clearing = false;
											waitingAgg = false;
										}
										expandHeight = 0;
										expandSpeed = 0;
										expanding = true;
										expandStartTime = T.currentTime();
										scrollEnded = true;
										break;
									}
								}
							}

							// Otherwise the lowest leads are checked. If they sit at 670 or lower
							// and the cell above is blocked, a flash image plays and no scroll
							// happens. Failing both, the board scrolls one row: the turn is
							// counted, idle leads go to state 1, and enemies in state 0 or 4 are
							// reset to 0.
							if (!scrollEnded) {
								boolean deadLineFound = false;
								ArrayList deadLead = new ArrayList();
								for (int i = 0; i < leads.size(); i++) {
									if (((Lead) leads.get(i)).getPosY() + scrollY == deadLine) {
										deadLead.add(leads.get(i));
									}
								}

								for (int i = 0; i < deadLead.size(); i++) {
									if (deadLine >= 670
											&& isBlocked(((Lead) deadLead.get(i)).getPosX(),
													((Lead) deadLead.get(i)).getPosY()
															- cellSize)) {
										deadLineFound = true;
										flashStartTime = T.currentTime();
										fading = true;
										fadeSpeed = 0;
										flashImageId = T.randomInt(124, 126);
										for (int j = 0; j < leads.size(); j++) {
											if (((Lead) leads.get(j)).getState() == 0) {
												leadsMoving = true;
												clearing = false;
												waitingAgg = false;
											}
										}
										break;
									}
								}
								if (!deadLineFound) {
									scrolling = true;
									turns++;
									for (int i = 0; i < leads.size(); i++) {
										if (((Lead) leads.get(i)).getState() == 0) {
											((Lead) leads.get(i)).setState(1);
										}
									}
									leadsMoving = true;
									clearing = false;
									waitingAgg = false;
									for (int i = 0; i < aggs.size(); i++) {
										if (((Agg) aggs.get(i)).getState() == 0
												|| ((Agg) aggs.get(i)).getState() == 4)
											((Agg) aggs.get(i)).setState(0);
									}
								}
							}
						}
						MuAuPlayer.instance.playEffect(MUAU.MOVE);
						return;
					}
					// Touches that hit no HUD button are handed to goods, then leads, then
					// enemies.
					for (int i = 0; i < goods.size(); i++) {
						((Goods) goods.get(i)).handleTouch();
					}
					for (int i = 0; i < leads.size(); i++) {
						((Lead) leads.get(i)).handleTouch();
					}
					for (int i = 0; i < aggs.size(); i++) {
						((Agg) aggs.get(i)).handleTouch();
					}
					break;
				}
				return;
			}
			break;
		}
		// Reached only when no branch returned early; releasing the first touch clears the held
		// flag.
		if (touchPoints.get(0) == null && touchHeld)
			touchHeld = false;

	}

	@Override
	public final void update() {

		if (targetScore > displayScore) {
		    displayScore++;
		}
		if (targetScore < displayScore) {
			displayScore--;
		}

		switch (screenState) {
		case 0:
			switch (subState) {
			case 0:
			case 2:
				break;
			case 1:
				Eff.instance.updateSlide();
				break;
			case 3:
				Eff.instance.updateSlide();
				break;
			default:
				// Menu drop: speed 10, 20, 30 and so on gives offsets -740, -710, -650 and onward.
				// After eleven frames the offset is -90; the twelfth adds 120 to reach +30, and
				// the next frame snaps it to 0 and ends the phase.
				switch (menuPhase) {
				case 0:
					if (menuOffsetY < 0) {
						menuSpeed += menuAccel;
						menuOffsetY += menuSpeed;
					} else {
						menuSpeed = 0;
						menuPhase++;
						menuOffsetY = 0;
					}
					break;
				}
				break;
			}
			break;
		case 1:
			Eff.instance.updateGrow();
			break;
		case 2:
			Eff.instance.updateSlideIn();
			break;
		case 3:
			Eff.instance.updateGrow();
			break;
		case 4:
		case 5:
			break;
		// The state-6 overlay returns to play by itself once its effect reports finished.
		case 6:
			if (Eff.instance.isFinished())
				setState(-1);
			break;
		default:
			switch (gameState) {
			case 0:
				// Leads, enemies and bullets advance before the turn logic reads their states this
				// tick.
				for (int i = 0; i < leads.size(); i++) {
					((Lead) leads.get(i)).update();
				}
				for (int i = 0; i < aggs.size(); i++) {
					((Agg) aggs.get(i)).update();
				}
				for (int i = 0; i < hitAggs.size(); i++) {
					if (((Agg) hitAggs.get(i)).getState() == 5)
						hitAggs.remove(i);
				}
				for (int i = 0; i < bullets.size(); i++) {
					((Bullet) bullets.get(i)).update();
				}
				// Lead phase: one lead at a time via checkIndex. An idle lead triggers its skill,
				// and the index moves on only when that lead is back in state 0 or 5. After the
				// last lead, if no bullet is alive, the enemy phase starts with banner 121;
				// otherwise leadsFinished is set instead.
				if (leadsMoving) {
					if (checkIndex < leads.size()) {
						if (((Lead) leads.get(checkIndex)).getState() == 0) {
							((Lead) leads.get(checkIndex)).triggerSkill();
						}
						if (((Lead) leads.get(checkIndex)).getState() == 0
								|| ((Lead) leads.get(checkIndex)).getState() == 5) {
							checkIndex++;
							if (checkIndex >= leads.size()) {
								leadsMoving = false;
								leadsFinished = true;

								if (bullets.size() == 0) {
									leadsFinished = false;
									clearing = true;
									startSlide(121);
								}
								checkIndex = 0;
							}
						}
					} else {
						checkIndex = 0;
						leadsMoving = false;
					}
				}

				if (clearing) {
					// hitAggs take priority. Each one counts movesLeft down, calling decide
					// on each tick it is idle, while no Agg is awaited and leads are settled. At
					// zero it attacks and the next gets a fresh random count.
					if (hitAggs.size() > 0
							&& hitAggIndex < hitAggs.size()) {
						if (!waitingAgg
								&& ((Agg) hitAggs.get(hitAggIndex)).getState() == 0
								&& movesLeft > 0 && allLeadsSafe()) {
							movesLeft--;
							((Agg) hitAggs.get(hitAggIndex)).decide();
						}

						if (((Agg) hitAggs.get(hitAggIndex)).getState() == 0
								&& movesLeft <= 0) {
							((Agg) hitAggs.get(hitAggIndex)).attackTargets();
							movesLeft = T.randomInt(1, 4);
							hitAggIndex++;
							// After the last hit enemy attacks, the list is emptied, the enemy
							// phase ends and banner 120 slides in.
							if (hitAggIndex >= hitAggs.size()) {
								hitAggIndex = 0;
								hitAggs.clear();
								movesLeft = T.randomInt(1, 4);
								clearing = false;
								startSlide(120);
							}
							waitingAgg = false;
						}
					} else {
						// Normal enemy phase. Each enemy on screen (y + scrollY >= cellSize)
						// decides once. When it is back in state 0 or 5 it attacks if idle and on
						// screen, then the index moves on. Enemies still above the screen are
						// passed over once idle.
						if (aggs.size() > 0
								&& aggIndex < aggs.size()) {
							if (((Agg) aggs.get(aggIndex)).getState() == 0
									&& !aggActed && allLeadsSafe()) {
								if (((Agg) aggs.get(aggIndex)).getY() + scrollY >= cellSize) {
									aggActed = true;
									((Agg) aggs.get(aggIndex)).decide();
								}
							}

							if (((Agg) aggs.get(aggIndex)).getState() == 0
									|| ((Agg) aggs.get(aggIndex)).getState() == 5) {
								if (((Agg) aggs.get(aggIndex)).getY() + scrollY >= cellSize) {
									if (((Agg) aggs.get(aggIndex)).getState() == 0) {
										((Agg) aggs.get(aggIndex)).attackTargets();
									}
								}

								aggActed = false;
								aggIndex++;
							}

							if (aggIndex >= aggs.size()) {
								aggActed = false;
								aggIndex = 0;
								clearing = false;
								startSlide(120);
							}
							// Every tick spent in this branch also resets hitAggIndex, hitAggs and
							// movesLeft.
							hitAggIndex = 0;
							hitAggs.clear();
							movesLeft = T.randomInt(1, 4);
						} else {
							// With no enemies, or the index past the end, the phase ends at once
							// with banner 120.
							aggActed = false;
							aggIndex = 0;
							clearing = false;
							startSlide(120);
							hitAggIndex = 0;
							hitAggs.clear();
							movesLeft = T.randomInt(1, 4);
						}
					}
				}

				for (int i = 0; i < goods.size(); i++) {
					((Goods) goods.get(i)).update();
				}
				// Scrolls by scrollStep per tick until scrollY is a multiple of cellSize, which
				// means one row. A step of 10 with cellSize 120 takes 12 ticks. Scrolling stops
				// outright once scrollY + cellSize reaches 600.
				if (scrolling) {
					if (scrollY + cellSize < 600) {
						scrollY += scrollStep;
						if (scrollY % cellSize == 0) {
							scrolling = false;
						}
					} else {
						scrolling = false;
					}
				}
				// 关卡计时
				frameTime = T.currentTime();
				if ((frameTime - secondStartTime) >= 1000) {
					if (timerSeconds > 0) {
						timerSeconds--;
					}
					frameTime = secondStartTime = T.currentTime();
				}
				if (displayCoins < coins) {
					displayCoins++;
				}
				// 失败判定
				if (leads.size() == 0) {
					setState(2);
					MuAuPlayer.instance.playEffect(MUAU.LOSE);
				}

				// 过关判定
				if (aggs.size() == 0) {
					goods.clear();
					for (int i = 0; i < leads.size(); i++) {
						((Lead) leads.get(i)).relocate();
						if (((Lead) leads.get(i)).getState() == 0) {
							if (((Lead) leads.get(i)).getPosX() == GameData.gridX[0]
									+ cellSize * 2 + cellSize / 2) {
								((Lead) leads.get(i)).setState(1);
							} else if (((Lead) leads.get(i)).getPosX() == GameData.gridX[0]
									+ cellSize * 3 + cellSize / 2) {
								((Lead) leads.get(i)).setState(1);
							} else if (((Lead) leads.get(i)).getPosX() == GameData.gridX[0]
									+ cellSize / 2) {
								if (((Lead) leads.get(i)).isFreeRight(
										((Lead) leads.get(i)).getPosX(),
										((Lead) leads.get(i)).getPosY())) {
									((Lead) leads.get(i)).setState(3);
								}
							} else if (((Lead) leads.get(i)).getPosX() == GameData.gridX[0]
									+ cellSize * 1 + cellSize / 2) {
								if (((Lead) leads.get(i)).isFreeRight(
										((Lead) leads.get(i)).getPosX(),
										((Lead) leads.get(i)).getPosY())) {
									((Lead) leads.get(i)).setState(3);
								}
							} else if (((Lead) leads.get(i)).getPosX() == GameData.gridX[0]
									+ cellSize * 4 + cellSize / 2) {
								if (((Lead) leads.get(i)).isFreeLeft(
										((Lead) leads.get(i)).getPosX(),
										((Lead) leads.get(i)).getPosY())) {
									((Lead) leads.get(i)).setState(2);
								}
							} else {

								if (((Lead) leads.get(i)).isFreeLeft(
										((Lead) leads.get(i)).getPosX(),
										((Lead) leads.get(i)).getPosY())) {
									((Lead) leads.get(i)).setState(2);
								}
							}

							// A lead whose screen y is below 60 is sent to y -8000, keeping it far
							// off screen.
							if (((Lead) leads.get(i)).getPosY() + scrollY < 60) {
								((Lead) leads.get(i)).setPosY(-8000);
							}
						} else if (((Lead) leads.get(i)).getState() == 5) {
							leads.remove(i);
						}

					}

					// 全部角色离开画面后才过关
					boolean allOut = true;
					// The level ends only when every remaining lead's screen y is below 60.
					for (int i = 0; i < leads.size(); i++) {
						if (((Lead) leads.get(i)).getPosY() + scrollY >= 60) {
							allOut = false;
							break;
						}
					}
					if (allOut) {
						// Removes leads of repeated types, keeping the later one. With types [A,
						// B, A], j = 2 matches k = 0, giving [B, A]. The j-- and k-- keep both
						// indices on the same elements after the shift, so the saved item list
						// holds distinct types.
						for (int j = 0; j < leads.size(); j++) {
							for (int k = 0; k < j; k++) {
								if (((Lead) leads.get(j)).getType() == ((Lead) leads.get(k))
										.getType()) {
									leads.remove(k);
									k--;
									j--;
								}
							}
						}
						// With maxLevel 15, levels 14 and up show the final state 3; others show
						// state 1.
						if (level >= maxLevel - 1) {
							setState(3);
							MuAuPlayer.instance.playEffect(MUAU.WIN);
						} else {
							setState(1);
							MuAuPlayer.instance.playEffect(MUAU.WIN);
						}
					}
				}
				break;
			}
			break;
		}
	}

	public final void setCoins(int i) {
		this.coins = i;
	}

	@Override
	public final void stop() {

	}

	public final void setDisplayCoins(int i) {
		this.displayCoins = i;
	}

	/**
	 * Restarts the banner from slideStartX and times its hold from now.
	 */
	public final void startSlide(int imageId) {
		slideSpeed = 0;
		sceneStartTime = T.currentTime();
		slideX = slideStartX;
		sliding = true;
		slideImageId = imageId;
	}

	public final int getCoins() {
		return coins;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Expects setLevel, setMode and setLeads to have been called, since level indexes LayerData
	 * arrays and initLevel reads leads. The body resets all turn state, builds the grid and
	 * populates the board, then loads images, animations and the first screen state.
	 */
	public final void initGame() {
		maxLevel = 15;
		displayScore = targetScore = DB.instance.getScore();
		secondStartTime = frameTime = T.currentTime();
		timerSeconds = 60;
		scrollStep = GameData.scrollSpeed;
		cellSize = GameData.cellSize;
		aggTouched = false;
		goods.clear();
		aggs.clear();
		scrollY = 0;
		scrolling = false;
		aggActed = false;
		aggIndex = 0;
		clearing = false;
		hitAggIndex = 0;
		hitAggs.clear();
		movesLeft = T.randomInt(1, 4);
		checkIndex = 0;
		leadsMoving = false;
		leadsFinished = false;
		turns = 0;
		touchHeld = false;
		freeCells.clear();
		// Cell centres: x is offset from gridX[0] and y starts at row 0 with no scroll offset.
		for (int i = 0; i < gridPositions.length; i++) {
			for (int j = 0; j < gridPositions[i].length; j++) {
				gridPositions[i][j][0] = GameData.gridX[0] + cellSize * j
						+ cellSize / 2;
				gridPositions[i][j][1] = cellSize * i + cellSize / 2;
			}
		}
		// Every fifth level places one fixed enemy in row 5, column 2, raised 600 px. Levels 4, 9
		// and 14 give kinds 7, 8 and 9, the kinds isBlocked treats as three cells wide.
		if ((level + 1) % 5 == 0) {
			aggs.add(new Agg(gridPositions[5][2][0],
					gridPositions[5][2][1] - 600, (level + 1) / 5
							+ 6));
		}

		// Free cells are rows 7 to 17 of all six columns, 66 cells, shifted up 600 px so they
		// start above the screen and scroll into view. Row 5 of the fixed enemy lies outside this
		// range.
		for (int i = 7; i < 18; i++) {
			for (int j = 0; j < 6; j++) {
				ArrayList cell = new ArrayList();
				cell.add(Integer.valueOf(GameData.gridX[0] + cellSize * j + cellSize / 2));
				cell.add(Integer.valueOf(cellSize * i - 600 + cellSize / 2));
				freeCells.add(cell);
			}
		}
		// Enemy count comes from LayerData. Kinds are drawn from 6 values, or 7 from level 5 on.
		for (int i = 0; i < LayerData.enemyCounts[level]; i++) {
			int nextIndex = T.random(freeCells.size());
			ArrayList nextCoord = (ArrayList) freeCells.get(nextIndex);
			int kinds = 6;
			if (level >= 5)
				kinds = 7;
			aggs.add(new Agg((Integer) nextCoord.get(0),
					(Integer) nextCoord.get(1), T.random(kinds)));
			freeCells.remove(nextIndex);
		}
		// Goods are placed with type 2, the type isBlocked treats as an obstacle.
		for (int i = 0; i < LayerData.goodsCounts[level]; i++) {
			int nextIndex = T.random(freeCells.size());
			ArrayList nextCoord = (ArrayList) freeCells.get(nextIndex);
			goods.add(new Goods((Integer) nextCoord.get(0),
					(Integer) nextCoord.get(1), 2, 80));
			freeCells.remove(nextIndex);
		}
		hintVisible = false;
		sliding = false;
		fading = false;
		transitioning = false;

		// Images are loaded before initLevel, whose setState call draws the board into the
		// snapshot.
		buildPicList();
		initLevel();
		UIB.instance.reset();
	}

	/**
	 * Frees animations and images using the same id lists that were loaded, then drops the layer
	 * references.
	 */
	public final void release() {
		SpxCtrl.instance.release();
		Pic.release(picIdsA, picIdsB);
		if (frameBitmap != null) {
			frameBitmap = null;
			frameCanvas = null;
			drawPaint = null;
		}
		if (bufferBitmap != null) {
			bufferBitmap = null;
			bufferCanvas = null;
			bufferPaint = null;
		}
	}

	/**
	 * Only live play moves to the pause menu; any other state is left as it is.
	 */
	public final void pause() {
		if (screenState == -1)
			setState(0);
	}
}
