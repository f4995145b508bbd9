package com.bf.tool;

import android.graphics.Color;

/**
 * The game's tables. Lead tables are indexed by lead type 0..9, agg tables by agg kind 0..9 (7 to 9
 * are the 3x3 bosses). Ranges and areas are cell offsets {dx, dy}; a negative dy points up the
 * field, toward the enemies.
 */
public class GameData {
	public static final int cellSize = 60;
	public static final int gridRows = 12;
	public static final int gridCols = 6;
	/** Left edges of the six columns. */
	public static final int[] gridX = { 60, 120, 180, 240, 300, 360 };
	public static final int scrollSpeed = 10;
	public static final int moveSpeed = 10;
	public static final int aggSpeed = 10;
	/** Left, top, right and bottom of the field, on screen. */
	public static final int[] fieldBounds = { 60, 0, 420, 720 };
	public static final int[] mapBounds = { 60, 60, 420, 720 };
	/** Where the team enters, below the screen, by start slot. */
	public static final int[][] startPositions = { { 90, 810 }, { 150, 810 }, { 210, 810 },
			{ 270, 810 }, { 330, 810 }, { 390, 810 } };

	public static final int startCoins = 500;
	/** Taken for a retry or a quit; a saved game adds it back, so a cleared level earns it. */
	public static final int coinStep = 50;
	public static final int goodsValue = 20;
	/** Pictures of coins (0), heal items (1) and obstacles (2). */
	public static final int[] goodsPic = { 85, 86, 97 };

	public static final int[] costs = { 100, 120, 150, 200, 250, 150, 300, 300, 350, 400 };
	public static final int[] leadHp = { 120, 80, 100, 150, 70, 80, 90, 110, 90, 80 };
	public static final int[] leadPower = { 30, 20, 25, 25, 20, 5, 35, 20, 25, 25 };
	/** Hp a lead of each type loses to a hit. */
	public static final int[] hurtDamage = { 10, 12, 10, 8, 14, 12, 10, 10, 12, 12 };
	public static final int[] powerLevels = { 45, 30, 40, 40, 30, 10, 50, 30, 40, 40 };
	public static final int[] hpLevels = { 180, 120, 150, 220, 110, 120, 140, 160, 140, 120 };
	/** Power, hp, boost and upgrade prices, by lead type. */
	public static final int[][] upgradeCosts = { { 60, 60, 100, 150 }, { 60, 60, 100, 150 },
			{ 80, 80, 120, 180 }, { 80, 80, 120, 180 }, { 100, 100, 150, 200 },
			{ 60, 60, 100, 150 }, { 120, 120, 150, 250 }, { 120, 120, 150, 250 },
			{ 150, 150, 200, 300 }, { 150, 150, 200, 300 } };
	public static final int[][][] leadRange = {
			{ { 0, -1 } },
			{ { 0, -1 }, { 0, -2 }, { 0, -3 } },
			{ { 0, -1 }, { 0, -2 } },
			{ { 0, -1 }, { -1, -1 }, { 1, -1 } },
			{ { -1, -2 }, { 0, -2 }, { 1, -2 } },
			{ { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } },
			{ { -1, 0 }, { 1, 0 }, { 0, -1 } },
			{ { -1, 0 }, { 1, 0 }, { 0, -1 } },
			{ { 0, -1 }, { 0, -2 } },
			{ { 0, -1 }, { -1, -1 }, { 1, -1 }, { 0, -2 } } };

	public static final int[] aggMaxHp = { 40, 50, 60, 70, 80, 90, 100, 200, 250, 300 };
	public static final int[][][] attackArea = {
			{ { 0, 1 } },
			{ { 0, 1 }, { 0, 2 } },
			{ { -1, 1 }, { 0, 1 }, { 1, 1 } },
			{ { 0, 1 }, { -1, 0 }, { 1, 0 } },
			{ { 0, 1 }, { 0, 2 }, { 0, 3 } },
			{ { 0, 1 }, { -1, 1 }, { 1, 1 }, { 0, 2 } },
			{ { 0, 1 }, { 0, 2 } },
			{ { -1, 2 }, { 0, 2 }, { 1, 2 } },
			{ { -1, 2 }, { 0, 2 }, { 1, 2 }, { 0, 3 } },
			{ { -2, 0 }, { 2, 0 }, { -1, 2 }, { 0, 2 }, { 1, 2 } } };

	/** Team screen: the ten types' slots, three a page of 375 px, and the six team places. */
	public static final int[][] slotPos = { { 117, 370 }, { 242, 370 }, { 367, 370 }, { 492, 370 },
			{ 617, 370 }, { 742, 370 }, { 867, 370 }, { 992, 370 }, { 1117, 370 }, { 1242, 370 } };
	public static final int[][] queuePos = { { 80, 590 }, { 144, 590 }, { 208, 590 }, { 272, 590 },
			{ 336, 590 }, { 400, 590 } };
	/** The power, hp, boost and upgrade buttons of the upgrade screen. */
	public static final int[][] buttonPos = { { 90, 580 }, { 190, 580 }, { 290, 580 }, { 390, 580 } };
	/** Stage select: 15 stages, three a row. */
	public static final int[][] stagePos = { { 100, 200 }, { 240, 200 }, { 380, 200 }, { 100, 310 },
			{ 240, 310 }, { 380, 310 }, { 100, 420 }, { 240, 420 }, { 380, 420 }, { 100, 530 },
			{ 240, 530 }, { 380, 530 }, { 100, 640 }, { 240, 640 }, { 380, 640 } };

	/** Titles and back buttons of Eff's pages: 0 the help page, 1 the about page. */
	public static final int[] modeTitleImages = { 16, 15 };
	public static final int[] modeButtonImages = { 18, 18 };
	public static final int modeTextColor = Color.WHITE;
	public static final int modeTextSize = 24;
}
