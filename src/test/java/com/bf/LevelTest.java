/*
 * Drives a level on the game canvas with simulated taps and drags, and checks how leads, enemies,
 * goods, scrolling and the end and pause screens respond. The helpers run in order: teamOf buys a
 * team on the team screen, toLevel writes room info and starts a stage, and field swaps the
 * generated enemies and goods for fixed ones so that results can be predicted. turn taps at height
 * 770 and polls the canvas flags until movement, clearing and bullets settle. Private canvas
 * fields are read reflectively through get.
 */
package com.bf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allinone.bftool.spx.SpxCtrl;
import com.bf.canvas.GameCanvas;
import com.bf.db.DB;
import com.bf.obj.sprite.Agg;
import com.bf.obj.sprite.Goods;
import com.bf.obj.sprite.Lead;
import com.bf.status.PS;
import com.bf.tool.GameData;

import org.junit.Test;

public class LevelTest extends GameTest {
	/**
	 * Set only by toLevel. Tests must call toLevel before field, lead or turn.
	 */
	private GameCanvas game;

	private int screenState() throws Exception {
		// The tests below expect -1 during play, 0 when paused, 5 on a first-play intro, and 1, 2
		// and 3 after a clear, a loss and the last clear.
		return (Integer) get(game, "screenState");
	}

	/**
	 * A new game in slot 1 with a team of these types (0 to 2), at the team screen.
	 */
	private void teamOf(int... types) throws Exception {
		toTeam(0);
		set(activity.menuCanvas, "coins", 10000);
		for (int type : types) {
			// No panelX offset is added, unlike TeamTest.buy, so this relies on the type panel not
			// having been paged. (240,180) confirms each purchase.
			tap(GameData.slotPos[type][0], GameData.slotPos[type][1]);
			tap(240, 180);
		}
	}

	/**
	 * Starts the level from stage select once the team is bought; the team then walks in.
	 */
	private void toLevel(int level, boolean firstPlay, int... types) throws Exception {
		teamOf(types);
		// Index 0 as 0 makes the level open on the intro screen (state 5), which toLevel then
		// dismisses.
		DB.instance.getRoomInfo()[0] = firstPlay ? 0 : 1;
		// Stage select starts only stages up to this value; see
		// stageSelectStartsOnlyUnlockedStages.
		DB.instance.getRoomInfo()[1] = level;
		tap(100, 720);
		tap(GameData.stagePos[level][0], GameData.stagePos[level][1]);
		waitLoaded();
		game = activity.gameCanvas;
		assertSame(game, current());
		if (firstPlay) {
			assertEquals(5, screenState());
			tap(415, 740);
		}
		assertEquals(-1, screenState());
		// Gives the team time to walk in before the tests read lead positions.
		waitMs(2500);
	}

	private Lead lead(int i) {
		// Indices follow the order the types were bought.
		return (Lead) game.leads.get(i);
	}

	/**
	 * Replaces the level's random enemies and obstacles by these enemies {x, y, kind}.
	 */
	private Agg[] field(int[]... aggs) {
		// Loads sprites 10 to 19 ahead of building the enemies, the same way the healer test loads
		// 5 before building a type-5 Lead.
		SpxCtrl.instance.load(new int[] { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 });
		// Clearing both lists removes the generated enemies and obstacles. field() with no rows
		// leaves an empty field, which the clear tests use to finish a level.
		game.aggs.clear();
		game.goods.clear();
		Agg[] added = new Agg[aggs.length];
		for (int i = 0; i < aggs.length; i++) {
			// Each row is {x, y, kind}. The returned array keeps references so tests can read
			// health and position after turns.
			added[i] = new Agg(aggs[i][0], aggs[i][1], aggs[i][2]);
			game.aggs.add(added[i]);
		}
		return added;
	}

	private void turn(int x) throws Exception {
		tap(x, 770);
		// Polls in 100 ms steps for at most 100 rounds, about 10 seconds. A turn that never
		// settles falls through to the assertions instead of hanging.
		for (int i = 0; i < 100 && (game.leadsMoving || game.clearing || game.bullets.size() > 0); i++) {
			waitMs(100);
		}
		waitMs(300);
	}

	@Test
	public void stageSelectStartsOnlyUnlockedStages() throws Exception {
		teamOf(0);
		DB.instance.getRoomInfo()[1] = 2;
		tap(100, 720);
		assertEquals(8, menu("state"));
		// With index 1 at 2, choosing stage 3 and tapping (430,765) leaves the menu in state 7 and
		// starts no level.
		tap(GameData.stagePos[3][0], GameData.stagePos[3][1]);
		tap(430, 765);
		assertEquals(7, menu("state"));
		assertSame(activity.menuCanvas, current());
		tap(100, 720);
		// With no stage tapped, (50,765) starts level 2, the value written to room info index 1.
		tap(50, 765);
		waitLoaded();
		assertSame(activity.gameCanvas, current());
		assertEquals(2, get(activity.gameCanvas, "level"));
	}

	@Test
	public void firstPlayShowsTheIntroThenTheHints() throws Exception {
		toLevel(0, true, 2);
		assertEquals(570, lead(0).getPosY());
		assertTrue(game.hintVisible);
		// The hint stays up after two taps and closes on the third.
		tap(240, 400);
		tap(240, 400);
		assertTrue(game.hintVisible);
		tap(240, 400);
		assertFalse(game.hintVisible);
	}

	@Test
	public void leadIsDraggedOnlyIntoAFreeCellBelowTheLine() throws Exception {
		toLevel(0, false, 0, 2);
		// The enemy at (330,630) occupies a cell. The one at (90,90) keeps an enemy on the field.
		field(new int[] { 330, 630, 0 }, new int[] { 90, 90, 0 });
		// Cells are 60 px apart. Lead 0 moves one cell left and one row down, from (210,570) to
		// (150,630).
		drag(210, 570, 150, 630);
		assertEquals(150, lead(0).getPosX());
		assertEquals(630, lead(0).getPosY());
		// Lead 1 is refused both the cell lead 0 now holds and the enemy's cell, so it stays at
		// (270,570).
		drag(270, 570, 150, 630);
		drag(270, 570, 330, 630);
		assertEquals(270, lead(1).getPosX());
		assertEquals(570, lead(1).getPosY());
		// The drag aims for y 300 but stops at 510, one row up; no higher row is accepted.
		drag(270, 570, 270, 300);
		assertEquals(270, lead(1).getPosX());
		assertEquals(510, lead(1).getPosY());
	}

	@Test
	public void aTurnLetsLeadsFireThenHitEnemiesAnswerFirst() throws Exception {
		toLevel(0, false, 2);
		// Enemy 0 stands one cell straight above the lead at (210,570). Enemy 1 is far off at the
		// top right.
		Agg[] aggs = field(new int[] { 210, 510, 0 }, new int[] { 390, 90, 0 });
		turn(290);
		// The enemy loses leadPower[2], and the lead loses hurtDamage[2] in return.
		assertEquals(GameData.aggMaxHp[0] - GameData.leadPower[2], aggs[0].getHealth());
		assertEquals(GameData.leadHp[2] - GameData.hurtDamage[2], lead(0).getHp());
		// The distant enemy has not moved after the first turn.
		assertEquals(390, aggs[1].getX());
		assertEquals(90, aggs[1].getY());
		assertEquals(1, get(game, "turns"));
		assertEquals(120, get(game, "slideImageId"));

		turn(290);
		waitMs(2000);
		assertFalse(game.aggs.contains(aggs[0]));
		// After the second turn enemy 0 is gone and enemy 1 has moved one cell left, from 390 to
		// 330.
		assertEquals(330, aggs[1].getX());
	}

	@Test
	public void enemyMovesTowardTheNearestLead() throws Exception {
		toLevel(0, false, 2);
		Agg[] aggs = field(new int[] { 210, 210, 0 }, new int[] { 330, 210, 0 }, new int[] { 90, 210, 0 },
				new int[] { 390, 90, 0 });
		aggs[0].decide();
		aggs[1].decide();
		aggs[2].decide();
		aggs[3].decide();
		// The lead is at x 210. The enemy in the same column gets state 1, x 330 and 390 (right of
		// it) get 2, and x 90 (left) gets 3.
		assertEquals(1, aggs[0].getState());
		assertEquals(2, aggs[1].getState());
		assertEquals(3, aggs[2].getState());
		assertEquals(2, aggs[3].getState());
		game.leads.clear();
		// With no leads left, a kind-7 enemy at y 690 takes state 6, and the kind-0 enemy that
		// earlier chose 3 now takes 1.
		Agg low = field(new int[] { 210, 690, 7 }, new int[] { 90, 210, 0 })[0];
		low.decide();
		assertEquals(6, low.getState());
		((Agg) game.aggs.get(1)).decide();
		assertEquals(1, ((Agg) game.aggs.get(1)).getState());
	}

	@Test
	public void leadsStepAsideUnlessBlocked() throws Exception {
		toLevel(0, false, 0, 2);
		field(new int[] { 390, 90, 0 });
		// A turn tapped at x 90 moves each lead one cell left: lead 0 from 210 to 150, lead 1 from
		// 270 to 210.
		turn(90);
		assertEquals(150, lead(0).getPosX());
		assertEquals(210, lead(1).getPosX());
		// The enemy at (90,570) fills the cell lead 0 would enter. Neither lead moves, not even
		// lead 1, whose next cell is held by lead 0.
		field(new int[] { 90, 570, 0 }, new int[] { 390, 90, 0 });
		turn(90);
		assertEquals(150, lead(0).getPosX());
		assertEquals(210, lead(1).getPosX());
		// Tapping at x 390 moves both leads one cell right.
		turn(390);
		assertEquals(270, lead(1).getPosX());
		assertEquals(210, lead(0).getPosX());
	}

	@Test
	public void advanceScrollsARowUntilTheFieldEnds() throws Exception {
		toLevel(0, false, 2);
		field(new int[] { 390, 90, 0 });
		turn(190);
		// One advance scrolls 60 px and moves the lead from y 570 to 510.
		assertEquals(60, game.scrollY);
		assertEquals(510, lead(0).getPosY());
		game.scrollY = 540;
		// The lead is placed at 510 minus the new scroll of 540. Another advance then leaves
		// scrollY at 540 and starts expanding instead.
		lead(0).setPosY(510 - 540);
		turn(190);
		assertEquals(540, game.scrollY);
		assertTrue((Boolean) get(game, "expanding"));
	}

	@Test
	public void advanceIsRefusedWhenTheWayAheadIsBlocked() throws Exception {
		toLevel(0, false, 2);
		lead(0).setPosY(690);
		// The enemy sits one cell straight ahead of the lead at (210,690). The advance is refused,
		// the scroll stays 0 and fading starts.
		field(new int[] { 210, 630, 0 });
		turn(190);
		assertEquals(0, game.scrollY);
		assertTrue((Boolean) get(game, "fading"));
	}

	@Test
	public void goodsAreCollectedHealAndObstaclesWearDown() throws Exception {
		toLevel(0, false, 2);
		field(new int[] { 390, 90, 0 });
		int coins = game.getCoins();
		game.goods.add(new Goods(150, 450, 0, GameData.goodsValue));
		// Tapping a kind-0 good adds its value to the coins.
		tap(150, 450);
		assertEquals(coins + GameData.goodsValue, game.getCoins());
		lead(0).setHp(10);
		game.goods.add(new Goods(90, 450, 1, GameData.goodsValue));
		// Dragging a kind-1 good onto the lead heals it from 10 back to its full leadHp[2].
		drag(90, 450, 210, 570);
		assertEquals(GameData.leadHp[2], lead(0).getHp());
		Goods rock = new Goods(210, 510, 2, 80);
		game.goods.add(rock);
		turn(290);
		// The kind-2 good starts with 80 points in front of the lead and has 9 after one turn.
		assertEquals(9, rock.points);
	}

	@Test
	public void healerHealsAWoundedLeadNoHigherThanItsMaximum() throws Exception {
		toLevel(0, false, 2);
		field(new int[] { 390, 90, 0 });
		SpxCtrl.instance.load(new int[] { 5 });
		game.leads.add(new Lead(lead(0).getPosX() + 60, lead(0).getPosY(), 5));
		// The lead is one point short of full, so the heal from the type-5 lead placed one cell
		// right must stop at the maximum.
		lead(0).setHp(GameData.leadHp[2] - 1);
		turn(290);
		assertEquals(GameData.leadHp[2], lead(0).getHp());
	}

	@Test
	public void clearedLevelSavesAndUnlocksTheNextStageAfterRelaunch() throws Exception {
		toLevel(0, false, 2);
		int coins = game.getCoins();
		field();
		// With an empty field the level clears, reaching state 1 within 6 seconds.
		waitMs(6000);
		assertEquals(1, screenState());
		tap(240, 645);
		waitLoaded();
		assertSame(activity.menuCanvas, current());
		assertEquals(7, menu("state"));
		// Returning to the team screen adds coinStep to the coins the level started with.
		assertEquals(coins + GameData.coinStep, menu("coins"));

		relaunch();
		// A new DB is built so the values below come from what was saved, not from the object the
		// level wrote to.
		DB.instance = new DB();
		assertEquals(1, DB.instance.getRoomInfo()[1]);
		assertEquals(coins + GameData.coinStep, DB.instance.getRoomInfo()[2]);
		assertEquals(2, DB.instance.getItemInfo()[0]);
		waitLoaded();
		// These taps go from the relaunched start through the menu to continuing slot 1, then open
		// stage select to show that stage 1 now starts.
		tap(420, 690);
		waitLoaded();
		tap(240, 660);
		tap(240, 250);
		tap(110, 640);
		waitMs(100);
		tap(100, 720);
		tap(GameData.stagePos[1][0], GameData.stagePos[1][1]);
		waitLoaded();
		assertEquals(1, get(activity.gameCanvas, "level"));
	}

	@Test
	public void losingEveryLeadOffersRetryOrExit() throws Exception {
		toLevel(0, false, 2);
		int coins = game.getCoins();
		// With its only lead at 0 hp the level is lost (state 2). Leaving through (110,730) keeps
		// the coins unchanged.
		lead(0).setHp(0);
		waitMs(3000);
		assertEquals(2, screenState());
		tap(110, 730);
		waitLoaded();
		assertEquals(7, menu("state"));
		assertEquals(coins, menu("coins"));
	}

	@Test
	public void lastLevelClearedEndsTheGame() throws Exception {
		toLevel(14, false, 2);
		field();
		waitMs(6000);
		assertEquals(3, screenState());
		tap(240, 715);
		waitLoaded();
		// Clearing level 14 ends on state 3 and leads to menu state -1, with the stored stage
		// still 14.
		assertEquals(-1, menu("state"));
		assertEquals(14, DB.instance.getRoomInfo()[1]);
	}

	@Test
	public void pauseMenuResumesSetsSoundShowsHelpAndQuits() throws Exception {
		toLevel(0, false, 2);
		// (400,40) pauses and (240,300) resumes. controller.pause() from the activity lifecycle
		// pauses as well.
		tap(400, 40);
		assertEquals(0, screenState());
		assertTrue(game.paused);
		tap(240, 300);
		assertEquals(-1, screenState());
		controller.pause();
		assertEquals(0, screenState());
		// The sub-states follow the taps: (240,390) opens 1, where (60,680) turns sound on.
		// (240,480) opens 2, which then steps to 3, and (420,680) closes it to -1.
		tap(240, 390);
		assertEquals(1, get(game, "subState"));
		tap(60, 680);
		assertTrue(PS.soundEnabled);
		tap(240, 480);
		assertEquals(2, get(game, "subState"));
		tap(415, 740);
		tap(395, 700);
		assertEquals(3, get(game, "subState"));
		tap(420, 680);
		assertEquals(-1, get(game, "subState"));
		// Quitting from the pause menu returns to menu state -1 and stores 1 in room info index 0.
		tap(395, 700);
		tap(60, 680);
		waitLoaded();
		assertSame(activity.menuCanvas, current());
		assertEquals(-1, menu("state"));
		assertEquals(1, DB.instance.getRoomInfo()[0]);
	}
}
