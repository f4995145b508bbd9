/*
 * Exercises the team screen: choosing a slot, buying, paging through types, upgrading, selling,
 * the coin shop and starting a level. Tests reach the screen through toTeam or toMenu and read
 * menu fields reflectively. buy taps a type slot shifted by panelX, expects the confirm state 11,
 * then confirms. The PayService answer is static, so unpaid resets it after each test to keep a
 * paid answer from carrying into the next.
 */
package com.bf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bf.db.DB;
import com.bf.obj.sprite.Lead;
import com.bf.pay.PayService;
import com.bf.tool.GameData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class TeamTest extends GameTest {
	@After
	public void unpaid() {
		PayService.setAnswer(false);
	}

	private int coins() throws Exception {
		return (Integer) menu("coins");
	}

	private ArrayList team() throws Exception {
		// Returned raw, since menu gives an Object.
		return (ArrayList) menu("leads");
	}

	private void buy(int type) throws Exception {
		// Adding panelX moves the tap onto the slot's position on the current page.
		tap(GameData.slotPos[type][0] + (Integer) menu("panelX"), GameData.slotPos[type][1]);
		assertEquals(11, menu("state"));
		tap(240, 180);
	}

	@Test
	public void newGameInAnEmptySlotOpensTheTeamScreenWithTheStartCoins() throws Exception {
		toTeam(0);
		assertEquals(GameData.startCoins, coins());
		assertEquals(0, team().size());
	}

	@Test
	public void usedSlotContinuesWithItsCoinsAndTeam() throws Exception {
		toMenu();
		// Slot data: coins 777 and two leads, of types 2 and 5. Entries of -1 are empty item
		// places.
		DB.instance.setRoomFlags(new int[] { 1, 4, 777, 0 });
		DB.instance.setItemFlags(new int[] { 2, 5, -1, -1, -1, -1 });
		DB.instance.save();
		tap(240, 660);
		// A used slot opens state 5. Continuing at (110,640) reaches the team screen in mode 0
		// with the saved coins and team.
		tap(240, 550);
		assertEquals(5, menu("state"));
		tap(110, 640);
		waitMs(100);
		assertEquals(7, menu("state"));
		assertEquals(777, coins());
		assertEquals(0, menu("mode"));
		assertEquals(2, team().size());
		assertEquals(5, ((Lead) team().get(1)).getType());
	}

	@Test
	public void newGameOverAUsedSlotWipesItOnlyWhenConfirmed() throws Exception {
		toMenu();
		DB.instance.setRoomInfo(new int[] { 1, 4, 777, 0 });
		DB.instance.save();
		tap(240, 660);
		tap(240, 250);
		// Starting new over a used slot asks first (state 2). Declining keeps the 777 coins.
		tap(370, 640);
		assertEquals(2, menu("state"));
		tap(415, 630);
		assertEquals(-1, menu("state"));
		assertEquals(777, DB.instance.getRoomInfo()[2]);

		tap(240, 660);
		tap(240, 250);
		tap(370, 640);
		// Confirming opens state 6, resets room info to {0, 0, 0, -1} and restores the start
		// coins.
		tap(65, 630);
		assertEquals(6, menu("state"));
		assertArrayEquals(new int[] { 0, 0, 0, -1 }, DB.instance.getRoomInfo());
		assertEquals(GameData.startCoins, coins());
	}

	@Test
	public void buyingTakesThePriceOrSendsToTheShop() throws Exception {
		toTeam(0);
		buy(0);
		assertEquals(7, menu("state"));
		assertEquals(GameData.startCoins - GameData.costs[0], coins());
		assertEquals(1, team().size());
		assertEquals(0, ((ArrayList) menu("ownedFlags")).get(0));

		set(activity.menuCanvas, "coins", GameData.costs[1] - 1);
		buy(1);
		assertEquals(13, menu("state"));
		assertEquals(1, team().size());
		assertEquals(GameData.costs[1] - 1, coins());
		waitMs(100);
		assertEquals("金币不足!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void arrowsPageThroughTheTypesAndTheTeamHoldsSix() throws Exception {
		toTeam(0);
		set(activity.menuCanvas, "coins", 100000);
		for (int type = 0; type < 6; type++) {
			if (type == 3) {
				// Types 0 to 2 are on the first page. The right arrow at (450,355) pages on, and
				// the wait covers the slide.
				tap(450, 355);
				waitMs(1000);
			}
			buy(type);
		}
		assertEquals(6, team().size());
		tap(450, 355);
		waitMs(1000);
		// After two page turns panelX is -750, so type 6 is tapped at its shifted position. With
		// six leads already bought, the team stays at six.
		tap(GameData.slotPos[6][0] - 750, GameData.slotPos[6][1]);
		assertEquals(7, menu("state"));
		assertEquals(6, team().size());
		tap(450, 355);
		waitMs(1000);
		tap(450, 355);
		waitMs(1000);
		// Pages move 375 px. The fourth right tap stays at -1125 (three steps), and the left arrow
		// returns to -750.
		assertEquals(-1125, menu("panelX"));
		tap(30, 355);
		waitMs(1000);
		assertEquals(-750, menu("panelX"));
	}

	@Test
	public void upgradesAreChargedOnceAndSendToTheShopWhenShort() throws Exception {
		toTeam(0);
		buy(2);
		int coins = coins();
		// Tapping the first lead in the queue opens its upgrade state 9.
		tap(GameData.queuePos[0][0], GameData.queuePos[0][1]);
		assertEquals(9, menu("state"));
		Lead lead = (Lead) team().get(0);

		tap(GameData.buttonPos[0][0], GameData.buttonPos[0][1]);
		tap(240, 180);
		assertEquals(GameData.powerLevels[2], lead.getPower());
		assertEquals(coins - GameData.upgradeCosts[2][0], coins());
		// A second confirm after the power upgrade charges nothing more.
		tap(240, 180);
		assertEquals(coins - GameData.upgradeCosts[2][0], coins());

		tap(GameData.buttonPos[1][0], GameData.buttonPos[1][1]);
		tap(240, 180);
		assertEquals(GameData.hpLevels[2], lead.getHp());
		assertEquals(GameData.hpLevels[2], lead.getMaxHp());

		set(activity.menuCanvas, "coins", GameData.upgradeCosts[2][2]);
		tap(GameData.buttonPos[2][0], GameData.buttonPos[2][1]);
		tap(240, 180);
		assertTrue(lead.isBoosted());
		assertEquals(0, coins());

		// With 0 coins the fourth upgrade is not applied and the shop opens instead.
		tap(GameData.buttonPos[3][0], GameData.buttonPos[3][1]);
		tap(240, 180);
		assertFalse(lead.isUpgraded());
		assertEquals(13, menu("state"));
	}

	@Test
	public void sellingRefundsHalfThePrice() throws Exception {
		toTeam(0);
		buy(1);
		tap(GameData.queuePos[0][0], GameData.queuePos[0][1]);
		tap(395, 180);
		assertEquals(7, menu("state"));
		// The refund is costs[1] / 2 in integer division; a price of 155 would return 77.
		assertEquals(GameData.startCoins - GameData.costs[1] + GameData.costs[1] / 2, coins());
		assertEquals(0, team().size());
		assertEquals(1, ((ArrayList) menu("ownedFlags")).get(1));
	}

	@Test
	public void shopPaysNothingUnlessThePaymentIsMade() throws Exception {
		toTeam(0);
		tap(445, 150);
		assertEquals(13, menu("state"));
		// While PayService answers unpaid, the shop tap at (80,300) sets no paying flag and adds
		// no coins.
		tap(80, 300);
		assertFalse(activity.paying);
		assertEquals(GameData.startCoins, coins());

		PayService.setAnswer(true);
		// Paid: this pack adds 5000 coins, saved at once to room info index 2. The tap at (80,730)
		// adds 10 more.
		tap(460, 390);
		tap(300, 300);
		waitMs(100);
		assertEquals(GameData.startCoins + 5000, coins());
		assertEquals(GameData.startCoins + 5000, DB.instance.getRoomInfo()[2]);
		assertEquals("成功购买5000金币!", ShadowToast.getTextOfLatestToast());
		tap(80, 730);
		assertEquals(GameData.startCoins + 5010, coins());
		tap(400, 735);
		assertEquals(7, menu("state"));
	}

	@Test
	public void startNeedsALeadAndOpensStageSelect() throws Exception {
		toTeam(0);
		tap(100, 720);
		// With no lead bought, start stays on state 7.
		assertEquals(7, menu("state"));
		buy(0);
		tap(100, 720);
		assertEquals(8, menu("state"));
		// The menu's team list is the same object the game canvas uses.
		assertSame(team(), activity.gameCanvas.leads);
	}

	@Test
	public void challengeModeStartsAtLevelTen() throws Exception {
		// Slot mode 1 starts at level 10.
		toTeam(1);
		buy(0);
		tap(100, 720);
		waitLoaded();
		assertSame(activity.gameCanvas, current());
		assertEquals(10, get(activity.gameCanvas, "level"));
	}
}
