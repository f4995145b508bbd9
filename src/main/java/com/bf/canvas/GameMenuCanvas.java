/*
 * Runs the title screen and every menu before play as one state machine. The screens are the title
 * menu, save-slot choice, new-game and continue confirmations, play-mode choice, intro pages, team
 * building with buying, upgrading and selling, stage choice and a coin shop. handleTouch reads the
 * first touch point, places the shared UIB buttons for the current state, tests clicks and calls
 * setState; setState prepares that state's data and may paint a frozen backdrop into cacheBitmap.
 * update advances the slide animations, and draw paints the cached backdrop, then the state's
 * content, then its buttons. loadResources must run first, because it creates the cache canvas and
 * picks the starting state.
 */
package com.bf.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.T;
import com.allinone.bftool.i.ICanvas;
import com.allinone.bftool.pic.Pic;
import com.bf.aabc_dglmywzn_cj.BFFAActivity;
import com.bf.db.DB;
import com.bf.obj.sprite.Lead;
import com.bf.sound.MUAU;
import com.bf.sound.MuAuPlayer;
import com.bf.status.PS;
import com.bf.tool.Eff;
import com.bf.tool.GameData;
import com.bf.tool.LayerData;
import com.bf.tool.UIB;

import java.util.ArrayList;

/**标题界面**/
public class GameMenuCanvas extends ICanvas {

	/**
	 * Play mode picked on the statePlayMode screen (0 or 1), or loaded from index 3 of the save
	 * record on continue; -1 after a fresh load. At mode 0 the team screen's start button leads to
	 * stage choice, and at any other value it starts loading play at once.
	 */
	private int mode;

	/**
	 * Picture ids passed to Pic.load as its first list in loadResources and released again by
	 * releaseResources.
	 */
	private int[] itemIds = {
			7, 8, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
			32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 43, 44, 45, 46, 47, 48, 49, 50, 51, 83, 84, 87, 88, 89, 90, 91,
			92, 98, 99, 100, 101, 102, 103, 106, 107, 108, 119, 128, 131, 137, 138, 139, 140, 141, 142, 143, 144,
			149, 150
	};
	/**
	 * Extra picture ids that loadResources puts in the second Pic.load list, ahead of the
	 * LayerData intro pages.
	 */
	private int[] extraIds = {
			11,
	};

	private final int stateNone = -1;
	private final int stateExit = 0;
	private final int stateSlots = 1;
	private final int stateOverwrite = 2;
	private final int stateNewGame = 3;
	private final int stateContinue = 4;
	private final int stateSaveInfo = 5;
	private final int statePlayMode = 6;
	private final int stateTeam = 7;
	private final int stateStages = 8;
	private final int stateUpgrade = 9;
	private final int stateNoCoins = 10;
	private final int stateBuy = 11;
	private final int stateIntro = 12;
	private final int stateShop = 13;
	/**
	 * Current screen, one of the state constants above. It is written only through setState, which
	 * may replace the value it was given.
	 */
	private int state;

	private final int actionNone = -1;
	private final int actionStart = 0;
	private final int action1 = 1;
	private final int action2 = 2;
	private final int actionSound = 3;
	private final int actionHelp = 4;
	private final int actionAbout = 5;
	private final int actionExit = 6;
	/**
	 * Sub-screen of the title menu, used only while state is stateNone; actionNone shows the menu
	 * itself.
	 */
	private int menuAction;

	/**
	 * Title-menu selection in the range 0 to 6. moveCursor never leaves it at 1 or 2, and the
	 * value is also the frame index of picture 13.
	 */
	private int cursor;
	/**
	 * Type of the lead being bought or upgraded. It indexes the GameData cost and level tables and
	 * picks the frames drawn in the dialogs.
	 */
	private int itemIndex;
	/**
	 * Working coin balance for the team screen. Buying and upgrading subtract from it and selling
	 * adds back half the price; only addCoinPack writes it to the DB record here.
	 */
	private int coins;
	/**
	 * Save record in use: 0 reads DB getRoomInfo, 1 reads getRoomFlags, and -1 after a fresh load
	 * means neither.
	 */
	private int menuType;
	/**
	 * Vertical offset of the two statePlayMode frames. setState starts it at 400, and update drops
	 * it to rangeLimits[0] and then raises it to rangeLimits[1].
	 */
	private int slideOffset;
	private int slideSpeed;
	private int slideAccel;
	/**
	 * Shop page, 0 or 1. It picks the picture group drawn in stateShop and shifts the payment
	 * codes by 4.
	 */
	private int page;
	/**
	 * Horizontal scroll of the team slot strip. update moves it toward panelTarget, which steps by
	 * 375 between 0 and -1125, four pages in all.
	 */
	private int panelX;
	private int panelSpeed;
	private int panelAccel;
	private int slidePhase;
	/**
	 * Scroll goal for panelX. drawTeamPanel compares it with 0 and -1125 to choose the arrow
	 * frames at either end.
	 */
	private int panelTarget;
	/**
	 * Rotation in degrees of the shine drawn over cleared stages. It rises 5 per cleared stage
	 * drawn and wraps to 0 once it passes 360.
	 */
	private int shineAngle;
	private int panelDir;//0 没有移动， 1 左边 2 右边
	private int panelStep;
	/**
	 * Leads in the current team, in queue order. The list is rebuilt from the save record by
	 * reloadLeads and handed to gameCanvas when play starts.
	 */
	private ArrayList leads = new ArrayList();
	private int touchX;
	private int touchY;
	/**
	 * Upgrade button (0 to 3) chosen in the buy or upgrade dialog, or -1 for none; it indexes
	 * GameData.buttonPos.
	 */
	private int selectedButton;
	/**
	 * Intro page shown in stateIntro, used as an index into LayerData.pictureIds.
	 */
	private int pageIndex;
	/**
	 * Index into leads of the lead the buy or upgrade dialog acts on.
	 */
	private int selectedLead;
	/**
	 * One row per five stage rows: [0] is the row's vertical offset (-800 hidden, 0 in place) and
	 * [1] is 1 while the row is sliding in.
	 */
	private int[][] slotOffsets = new int[5][2];
	/**
	 * Screen-sized backdrop, filled by setState for dialog states and drawn under their panels by
	 * draw. Only cacheCanvas writes to it.
	 */
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private Paint cachePaint;
	/**
	 * Slide speed of each stage row; each frame adds slotAccel to it while the row is moving.
	 */
	private int[] slotSpeeds = new int[5];
	private int slotAccel = 5;
	/**
	 * Bounds for the statePlayMode slide: the offset falls to the first value and then climbs back
	 * to the second.
	 */
	private int[] rangeLimits = {-200, 0};
	/**
	 * Shop press point. It is set from the first touch while a finger is down and tested and
	 * cleared when no point is reported, so a shop tap acts on release.
	 */
	private Point dragPoint;
	// 1 = still available for picking, 0 = already in the team
	private ArrayList ownedFlags = new ArrayList();

	/**
	 * Picture id lists rebuilt by loadResources and released together by releaseResources.
	 */
	private ArrayList pictureIds = new ArrayList();
	private ArrayList allIds = new ArrayList();

	/**
	 * When set before loadResources, that method clears it and goes back to the team screen
	 * through resetGame instead of opening the title menu.
	 */
	public boolean needsReset;

	public final String name = "GameMenuCanvas";


	/**
	 * Draws the shared yes/no dialog: panel 24 and the caller's frame at the centre of the screen,
	 * with the two choice frames at (65, 630) and (415, 630). Those points match the buttonA and
	 * buttonB bounds that handleTouch sets for stateOverwrite and stateNewGame.
	 */
	private static void drawConfirmPanel(Canvas canvas, Paint paint, int frameId) {
		T.pic.drawImage(canvas, paint, Pic.get(24), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
		T.pic.drawImage(canvas, paint, Pic.get(frameId), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
		T.pic.drawFrame(canvas, paint, Pic.get(8), 65, 630, 0, 2);
		T.pic.drawFrame(canvas, paint, Pic.get(8), 415, 630, 1, 2);
	}

	/**
	 * Tests the tap against each of the four 60 by 60 boxes centred on GameData.buttonPos and sets
	 * selectedButton to the index hit. When no box is hit, selectedButton keeps its old value.
	 */
	private void selectUpgradeSlot(Point point) {
		for (int i = 0; i < 4; i++) {
			if (T.toolMath.isRectCollide(point.x, point.y, 1, 1, GameData.buttonPos[i][0] - 30, GameData.buttonPos[i][1] - 30, 60, 60)) {
				selectedButton = i;
				switch (selectedButton)
				{
					default:
						break;

					case 0:
						((Lead)leads.get(selectedLead)).getPower();
						break;

					case 1:
						((Lead)leads.get(selectedLead)).getHp();
						break;

					case 2:
						((Lead)leads.get(selectedLead)).isBoosted();
						break;

					case 3:
						((Lead)leads.get(selectedLead)).isUpgraded();
						break;
				}
			}
		}

	}

	/**
	 * Steps cursor by i, wraps it over 0 to 6 and repeats the step while it lands on 1 or 2. For
	 * example, 0 moved by -1 gives 6, and 0 moved by +1 passes 1 and 2 and stops at 3. The loop
	 * always ends because 0, 3, 4, 5 and 6 remain reachable.
	 */
	private void moveCursor(int i) {
		do {
			cursor = cursor + i;
			if (cursor > 6) {
				cursor = 0;
			}
			if (cursor < 0) {
				cursor = 6;
			}
		} while ((cursor == 1) || (cursor == 2));
	}

	/**
	 * Paints the team screen onto any canvas, the live one or cacheCanvas: the background, the
	 * coin count, the scrolling strip of ten slots and the current team queue. Only slots whose
	 * ownedFlags entry is 1 show their pictures and price.
	 */
	private void drawTeamPanel(Canvas canvas, Paint paint) {
		canvas.drawBitmap(Pic.get(1), 0, 0, paint);
		canvas.drawBitmap(Pic.get(32), 8, 43, paint);
		T.pic.drawNumber(canvas, paint, Pic.get(40), coins, 324, 150, 0);
		canvas.drawBitmap(Pic.get(131), 420, 120, paint);
		// At the last page (-1125) and at the first page (0), the two arrows swap frames, and the
		// arrow on the end the strip cannot pass gets frame 0. On middle pages both arrows show
		// frame 0.
		if (panelTarget == -1125) {
			T.pic.drawSprite(canvas, paint, Pic.get(33), 5, 355, 0, 2, 3, 7);
			T.pic.drawSprite(canvas, paint, Pic.get(33), ICanvas.screenWidth - 5, 355, 1, 2, 4, 1);
		}
		else if (panelTarget == 0) {
			T.pic.drawSprite(canvas, paint, Pic.get(33), 5, 355, 1, 2, 3, 7);
			T.pic.drawSprite(canvas, paint, Pic.get(33), ICanvas.screenWidth - 5, 355, 0, 2, 4, 1);
		}
		else {
			T.pic.drawSprite(canvas, paint, Pic.get(33), 5, 355, 0, 2, 3, 7);
			T.pic.drawSprite(canvas, paint, Pic.get(33), ICanvas.screenWidth - 5, 355, 0, 2, 4, 1);
		}
		// The clip is 375 by 250 from (55, 263), the same rectangle handleTouch tests before
		// picking a slot, so slots scrolled off the page are neither seen nor touchable.
		canvas.save();
		canvas.clipRect(55, 263, 430, 513);
		for (int i = 0; i < 10; i++) {
			T.pic.drawImage(canvas, paint, Pic.get(34), GameData.slotPos[i][0] + panelX, GameData.slotPos[i][1], 0);
			if (((Integer)ownedFlags.get(i)).intValue() != 1)
				continue;
			T.pic.drawFrame(canvas, paint, Pic.get(35), GameData.slotPos[i][0] + panelX, GameData.slotPos[i][1] - 30, i, 10);
			T.pic.drawFrame(canvas, paint, Pic.get(36), GameData.slotPos[i][0] + panelX, GameData.slotPos[i][1] + 40, i, 10);
			T.pic.drawImage(canvas, paint, Pic.get(84), (GameData.slotPos[i][0] - 25) + panelX, GameData.slotPos[i][1] + 115, 0);
			T.pic.drawNumber(canvas, paint, Pic.get(83), GameData.costs[i], GameData.slotPos[i][0] + 15 + panelX, GameData.slotPos[i][1] + 115, 0);
		}

		canvas.restore();
		// Each lead is drawn at GameData.queuePos by its index in leads, using its type as the
		// frame.
		for (int k = 0; k < leads.size(); k++)
			T.pic.drawFrame(canvas, paint, Pic.get(35), GameData.queuePos[k][0], GameData.queuePos[k][1], ((Lead)leads.get(k)).getType(), 10);

		T.pic.drawImage(canvas, paint, Pic.get(99), 100, 720, 0);
		T.pic.drawImage(canvas, paint, Pic.get(101), 380, 720, 0);
	}

	/**
	 * Stores the title-menu sub-screen and starts its effect: actionSound sets Eff scene 7, and
	 * actionHelp and actionAbout open Eff modes 0 and 1.
	 */
	private void setMenuAction(int action) {
		menuAction = action;
		switch (action)
		{
			case actionSound:
				Eff.instance.setScene(7);
				break;
			case actionHelp:
			case actionAbout:
				Eff.instance.initMode(action - actionHelp);
				break;

			default:
				break;
		}
	}

	/**
	 * Switches screens and runs the entry work for the new state. state is assigned first, so
	 * cases that replace it win: stateExit ends as stateNone and stateNoCoins ends as stateShop.
	 * Several cases paint into cacheCanvas, so loadResources must have created it.
	 */
	private void setState(int i) {
		state = i;
		switch (i)
		{
			default:
				break;

			case stateExit:
				// stateExit never persists: the field is reset to stateNone and the activity is
				// closed.
				state = stateNone;
				BFFAActivity.instance.finish();
				break;

			// The save-slot screen starts Eff's transition; draw shows Eff's result panel and
			// update drives Eff's curtain while this state holds.
			case stateSlots:
				Eff.instance.initTransition();
				break;

			case stateNewGame:
			case stateSaveInfo:
				reloadLeads();
				// fall through

			case stateOverwrite:
			case stateContinue:
				// The backdrop is painted once into the cache, and draw then repaints that bitmap
				// under the dialog each frame. For stateNewGame and stateSaveInfo the leads are
				// reloaded first, so menuType must already be set, as handleTouch does.
				Eff.instance.drawResultPanel(cacheCanvas, cachePaint);
				Eff.instance.drawDim(cacheCanvas, cachePaint);
				break;

			case statePlayMode:
				reloadLeads();
				slideOffset = 400;
				slideSpeed = 0;
				slideAccel = 5;
				slidePhase = 0;
				break;

			// Resets the strip's speed and acceleration. panelX and panelTarget keep their values,
			// so the team screen reopens on the page it showed last.
			case stateTeam:
				panelSpeed = 0;
				panelAccel = 5;
				panelStep = 0;
				break;

			case stateStages:
				for (int i1 = 0; i1 < slotOffsets.length; i1++) {
					slotOffsets[i1][0] = -800;
					slotOffsets[i1][1] = 0;
				}

				for (int j1 = 0; j1 < slotSpeeds.length; j1++)
					slotSpeeds[j1] = 0;

				// Only the bottom row starts moving here; each other row is started by the row
				// below it in update(), which cascades the rows upward.
				slotOffsets[4][1] = 1;
				break;

			// Freezes the team screen under a dim layer in the cache as the backdrop of the
			// upgrade dialog, with no button chosen yet.
			case stateUpgrade:
				selectedButton = -1;
				drawTeamPanel(cacheCanvas, cachePaint);
				Eff.instance.drawDim(cacheCanvas, cachePaint);
				break;

			case stateNoCoins:
				// not enough coins: switch to the shop and show a notice
				state = stateShop;
				BFFAActivity.instance.messageHandler.obtainMessage(100, "金币不足!").sendToTarget();
				break;

			// Same frozen team backdrop as the upgrade dialog. The lead being bought is already in
			// leads, so it shows in the cached queue.
			case stateBuy:
				drawTeamPanel(cacheCanvas, cachePaint);
				Eff.instance.drawDim(cacheCanvas, cachePaint);
				selectedButton = -1;
				break;

			// The intro always starts from its first page.
			case stateIntro:
				pageIndex = 0;
				break;
		}
	}

	/**
	 * Raises the paying flag before sending code i to the activity's message handler. While the
	 * flag is set, handleTouch ignores all touches in stateShop.
	 */
	private static void requestPayment(int i) {
		BFFAActivity.instance.paying = true;
		BFFAActivity.instance.messageHandler.sendEmptyMessage(i);
	}

	/**
	 * Rebuilds the team from the record picked by menuType and marks which of the ten slots are
	 * still free. Every flag starts at 1. Each record entry other than -1 becomes a Lead of that
	 * type, and that type's flag then drops to 0. With any menuType other than 0 or 1 the team
	 * ends up empty and all flags stay 1.
	 */
	private void reloadLeads() {
		ownedFlags.clear();
		for (int i = 0; i < 10; i++) {
			ownedFlags.add(Integer.valueOf(1));
		}
		leads.clear();
		// The two DB arrays hold one type per team position, and -1 marks an empty position.
		switch (menuType) {
			case 0:
				for (int j = 0; j < DB.instance.getItemInfo().length; j++) {
					if (DB.instance.getItemInfo()[j] == -1) {
						continue;
					}
					leads.add(new Lead(0, 0, DB.instance.getItemInfo()[j]));
				}
				break;
			case 1:
				for (int k = 0; k < DB.instance.getItemFlags().length; k++) {
					if (DB.instance.getItemFlags()[k] == -1) {
						continue;
					}
					leads.add(new Lead(0, 0, DB.instance.getItemFlags()[k]));
				}
				break;
			default:
				break;
		}

		// Removing at the type index and inserting 0 at the same index replaces that entry, so the
		// list keeps exactly ten entries. Lead types must lie in 0 to 9.
		for (int l = 0; l < leads.size(); l++) {
			ownedFlags.remove(((Lead) leads.get(l)).getType());
			ownedFlags.add(((Lead) leads.get(l)).getType(), Integer.valueOf(0));
		}
	}

	/**
	 * Goes straight back to the team screen for the current menuType, reloading coins from index 2
	 * of that record and rebuilding the team. It does not read or change mode.
	 */
	private void resetGame() {
		cursor = 0;
		setMenuAction(actionNone);
		setState(stateTeam);
		clearTouch();
		if (menuType == 0) {
			coins = DB.instance.getRoomInfo()[2];
		} else {
			coins = DB.instance.getRoomFlags()[2];
		}
		reloadLeads();
	}

	private void clearTouch() {
		touchY = 0;
		touchX = 0;
	}

	/**
	 * Adds coin pack i, from 1 to 9, to the balance and saves it to the record in use at once. For
	 * example, i = 3 adds 500. Any i outside 1 to 9 throws ArrayIndexOutOfBoundsException. The
	 * shop sends payment codes 1 to 9, which is the same range.
	 */
	public final void addCoinPack(int i) {
		int j = (new int[]{10, 200, 500, 1200, 2000, 2800, 4000, 5000, 8000})[i - 1];
		coins = coins + j;
		if (menuType == 0) {
			// Index 0 of the save record is set to 2 and the record is saved at once. A value
			// above 0 counts as an existing save in stateSlots. Any value other than 1 makes
			// statePlayMode show the LayerData pages before the team screen.
			DB.instance.getRoomInfo()[0] = 2;
			DB.instance.getRoomInfo()[2] = coins;
		}
		else {
			DB.instance.getRoomFlags()[0] = 2;
			DB.instance.getRoomFlags()[2] = coins;
		}
		DB.instance.save();
		// The notice is shown through the activity's message handler with what 100 and the amount
		// of coins added.
		BFFAActivity.instance.messageHandler.obtainMessage(100, "成功购买" + j + "金币!").sendToTarget();
	}


	/**
	 * Paints one frame in three passes over the same state switch: first the cached backdrop for
	 * dialog states or Eff's panel for the slot screen, then the state's own content, then that
	 * state's UIB buttons on top. stateNone falls to the default branches, which draw the title
	 * menu or its sub-screen according to menuAction.
	 */
	@Override
	public final void draw(Canvas canvas, Paint paint) {
		switch (state) {
			case stateExit:
			case statePlayMode:
			case stateTeam:
			case stateStages:
			case stateIntro:
				break;

			case stateSlots:
				Eff.instance.drawResultPanel(canvas, paint);
				break;

			case stateOverwrite:
			case stateNewGame:
			case stateContinue:
			case stateSaveInfo:
				// cacheBitmap holds the screen as it was when setState ran, drawn centred on the
				// screen.
				T.pic.drawImage(canvas, paint, cacheBitmap, ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
				break;

			case stateUpgrade:
			case stateNoCoins:
			case stateBuy:
				T.pic.drawImage(canvas, paint, cacheBitmap, ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
				break;

			default:
				break;
		}

		// Second pass: the content of each screen.
		switch (state) {
			case stateExit:
				Eff.instance.drawBackdrop(canvas, paint);
				break;
			case stateSlots:
			case stateContinue:
				break;
			case stateOverwrite:
				drawConfirmPanel(canvas, paint, 31);
				break;
			case stateNewGame:
				drawConfirmPanel(canvas, paint, 30);
				break;
			case stateSaveInfo:
				T.pic.drawImage(canvas, paint, Pic.get(24), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
				// The record's frame is chosen by menuType, so each save slot shows its own
				// heading.
				T.pic.drawFrame(canvas, paint, Pic.get(25), ICanvas.screenWidth / 2, 315, menuType, 2);
				T.pic.drawFrame(canvas, paint, Pic.get(29), 110, 640, 0, 2);
				T.pic.drawFrame(canvas, paint, Pic.get(29), 370, 640, 1, 2);
				// When index 3 of the record is 1, only the coin count is shown. stateContinue loads
				// that same value into mode.
				if (menuType == 0){
					if (DB.instance.getRoomInfo()[3] == 1){

						T.pic.drawImage(canvas, paint, Pic.get(27), ICanvas.screenWidth / 2, 420, 4);
						T.pic.drawNumber(canvas, paint, Pic.get(28), DB.instance.getRoomInfo()[2], ICanvas.screenWidth / 2 + 50, 420, 3);

					}else {
						T.pic.drawImage(canvas, paint, Pic.get(26), ICanvas.screenWidth / 2, 390, 4);
						T.pic.drawImage(canvas, paint, Pic.get(27), ICanvas.screenWidth / 2, 460, 4);
						// Index 1 of the record is shown plus one, so a stored 0 reads as 1; index
						// 2 is the coin count.
						T.pic.drawNumber(canvas, paint, Pic.get(28), DB.instance.getRoomInfo()[1] + 1, ICanvas.screenWidth / 2 + 30, 390, 3);
						T.pic.drawNumber(canvas, paint, Pic.get(28), DB.instance.getRoomInfo()[2], ICanvas.screenWidth / 2 + 30, 460, 3);

					}
				}else {
					if (DB.instance.getRoomFlags()[3] == 1){

						T.pic.drawImage(canvas, paint, Pic.get(27), ICanvas.screenWidth / 2, 420, 4);
						T.pic.drawNumber(canvas, paint, Pic.get(28), DB.instance.getRoomFlags()[2], ICanvas.screenWidth / 2 + 50, 420, 3);

					}else {
						T.pic.drawImage(canvas, paint, Pic.get(26), ICanvas.screenWidth / 2, 390, 4);
						T.pic.drawImage(canvas, paint, Pic.get(27), ICanvas.screenWidth / 2, 460, 4);
						T.pic.drawNumber(canvas, paint, Pic.get(28), DB.instance.getRoomFlags()[1] + 1, ICanvas.screenWidth / 2 + 30, 390, 3);
						T.pic.drawNumber(canvas, paint, Pic.get(28), DB.instance.getRoomFlags()[2], ICanvas.screenWidth / 2 + 30, 460, 3);
					}
				}
				break;

			case statePlayMode:
				T.pic.drawImage(canvas, paint, Pic.get(1), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
				T.pic.drawImage(canvas, paint, Pic.get(24), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
				// With slideOffset at 400 the two frames sit at y = -50 and y = 850, off the
				// panel. At rest (0) they sit at y = 350 and y = 450, which are the centres of the
				// statePlayMode hit areas.
				T.pic.drawFrame(canvas, paint, Pic.get(92), ICanvas.screenWidth / 2, 350 - slideOffset, 0, 2);
				T.pic.drawFrame(canvas, paint, Pic.get(92), ICanvas.screenWidth / 2, slideOffset + 450, 1, 2);
				break;

			case stateTeam:
				drawTeamPanel(canvas, paint);
				break;

			// Stage choice: stages are laid out three to a row, and row k / 3 takes its slide
			// offset from slotOffsets. GameData.stagePos must therefore hold at most 15 entries.
			case stateStages:
				T.pic.drawImage(canvas, paint, Pic.get(1), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
				T.pic.drawImage(canvas, paint, Pic.get(46), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
				T.pic.drawImage(canvas, paint, Pic.get(47), ICanvas.screenWidth / 2, 77, 0);
				// The record's index 1 splits the stages: indexes below it are drawn as cleared
				// with a shine, the one equal to it is the next playable stage, and those above
				// are drawn with locked frame 1. With index 1 at 2, stages 0 and 1 are cleared and
				// stage 2 is playable.
				for (int k = 0; k < GameData.stagePos.length; k++) {
					int j1;
					if (menuType == 0) {
						j1 = DB.instance.getRoomInfo()[1];
					} else {
						j1 = DB.instance.getRoomFlags()[1];
					}
					if (k < j1) {
						T.pic.drawImage(canvas, paint, Pic.get(106), GameData.stagePos[k][0], GameData.stagePos[k][1] + slotOffsets[k / 3][0], 0);
						T.pic.drawFrame(canvas, paint, Pic.get(49), GameData.stagePos[k][0] + 25, GameData.stagePos[k][1] + 12 + slotOffsets[k / 3][0], 0, 2);
						T.pic.drawDigits(canvas, paint, Pic.get(50), k + 1, GameData.stagePos[k][0] + 25, GameData.stagePos[k][1] + 12 + slotOffsets[k / 3][0], 2, 0);
						T.pic.drawRotated(canvas, paint, Pic.get(107), 89, 89, shineAngle, GameData.stagePos[k][0], GameData.stagePos[k][1] + slotOffsets[k / 3][0]);
						// The angle advances once for each cleared stage drawn, so more cleared
						// stages make the shine turn faster.
						shineAngle += 5;
						if (shineAngle > 360) {
							shineAngle = 0;
						}
					}else if (k == j1) {
						T.pic.drawFrame(canvas, paint, Pic.get(48), GameData.stagePos[k][0], GameData.stagePos[k][1] + slotOffsets[k / 3][0], 0, 2);
						T.pic.drawFrame(canvas, paint, Pic.get(49), GameData.stagePos[k][0] + 25, GameData.stagePos[k][1] + 12 + slotOffsets[k / 3][0], 0, 2);
						T.pic.drawDigits(canvas, paint, Pic.get(51), k + 1, GameData.stagePos[k][0] + 25, GameData.stagePos[k][1] + 12 + slotOffsets[k / 3][0], 2, 0);
					}else {
						T.pic.drawFrame(canvas, paint, Pic.get(48), GameData.stagePos[k][0], GameData.stagePos[k][1] + slotOffsets[k / 3][0], 1, 2);
						T.pic.drawFrame(canvas, paint, Pic.get(49), GameData.stagePos[k][0] + 25, GameData.stagePos[k][1] + 12 + slotOffsets[k / 3][0], 1, 2);
						T.pic.drawDigits(canvas, paint, Pic.get(51), k + 1, GameData.stagePos[k][0] + 25, GameData.stagePos[k][1] + 12 + slotOffsets[k / 3][0], 2, 0);
					}
				}
				T.pic.drawImage(canvas, paint, Pic.get(17), 50, 765, 0);
				T.pic.drawImage(canvas, paint, Pic.get(18), 430, 765, 0);
				break;

			// Upgrade dialog. Each of the four upgrade buttons shows picture 108 when the selected
			// lead already has that upgrade, and picture 38 otherwise.
			case stateUpgrade: {
				T.pic.drawImage(canvas, paint, Pic.get(87), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2 - 35, 0);
				T.pic.drawImage(canvas, paint, Pic.get(37), ICanvas.screenWidth / 2 - 100, ICanvas.screenHeight / 2, 0);
				T.pic.drawFrame(canvas, paint, Pic.get(39), ICanvas.screenWidth / 2 - 100, ICanvas.screenHeight / 2 - 60, itemIndex, 10);
				// Buttons 0 and 1 count as done when the lead's power or hp equals the level
				// GameData lists for its type; buttons 2 and 3 use the lead's own flags.
				int[] upgraded = new int[4];
				for (int j = 0; j < 4; j++) {
					switch (j)
					{
						case 0:
							upgraded[0] = ((Lead)leads.get(selectedLead)).getPower() == GameData.powerLevels[itemIndex] ? 1 : 0;
							break;
						case 1:
							upgraded[1] = ((Lead)leads.get(selectedLead)).getHp() == GameData.hpLevels[itemIndex] ? 1 : 0;
							break;
						case 2:
							upgraded[2] = ((Lead)leads.get(selectedLead)).isBoosted() ? 1 : 0;
							break;
						case 3:
							upgraded[3] = ((Lead)leads.get(selectedLead)).isUpgraded() ? 1 : 0;
							break;
						default:
							break;
					}
					if (upgraded[j] > 0) {
						T.pic.drawFrame(canvas, paint, Pic.get(108), GameData.buttonPos[j][0], GameData.buttonPos[j][1], j, 4);
					} else {
						T.pic.drawFrame(canvas, paint, Pic.get(38), GameData.buttonPos[j][0], GameData.buttonPos[j][1], j, 4);
					}
				}

				if (selectedButton != -1) {
					T.pic.drawImage(canvas, paint, Pic.get(91), GameData.buttonPos[selectedButton][0], GameData.buttonPos[selectedButton][1], 0);
				}
				T.pic.drawFrame(canvas, paint, Pic.get(36), ICanvas.screenWidth / 2 - 100, ICanvas.screenHeight / 2 - 150, itemIndex, 10);
				T.pic.drawImage(canvas, paint, Pic.get(43), 370, 270, 4);
				T.pic.drawImage(canvas, paint, Pic.get(44), 370, 330, 4);
				T.pic.drawNumber(canvas, paint, Pic.get(45), ((Lead)leads.get(selectedLead)).getHp(), 370, 270, 3);
				T.pic.drawNumber(canvas, paint, Pic.get(45), ((Lead)leads.get(selectedLead)).getPower(), 370, 330, 3);
				T.pic.drawImage(canvas, paint, Pic.get(88), 85, 180, 0);
				T.pic.drawImage(canvas, paint, Pic.get(89), 240, 180, 0);
				T.pic.drawImage(canvas, paint, Pic.get(119), 395, 180, 0);
				// The text under the panel follows selectedButton: frames 1 and 0 of picture 100
				// for buttons 0 and 1, frames itemIndex and itemIndex + 10 of picture 90 for
				// buttons 2 and 3, and the type's frame of picture 102 when none is chosen.
				switch (selectedButton)
				{
					case 0:
						T.pic.drawFrame(canvas, paint, Pic.get(100), 355, 465, 1, 2);
						break;

					case 1:
						T.pic.drawFrame(canvas, paint, Pic.get(100), 355, 465, 0, 2);
						break;

					case 2:
						T.pic.drawFrame(canvas, paint, Pic.get(90), 355, 465, itemIndex, 20);
						break;

					case 3:
						T.pic.drawFrame(canvas, paint, Pic.get(90), 355, 465, itemIndex + 10, 20);
						break;

					default:
						T.pic.drawFrame(canvas, paint, Pic.get(102), 355, 465, itemIndex, 10);
						break;
				}
				break;
			}

			case stateNoCoins:
				T.pic.drawImage(canvas, paint, Pic.get(24), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
				T.pic.drawImage(canvas, paint, Pic.get(41), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
				T.pic.drawImage(canvas, paint, Pic.get(18), 415, 650, 0);
				break;

			// Buy dialog: the same layout as the upgrade dialog, but every upgrade button is drawn
			// plain, and picture 103 sits in the middle action spot at (240, 180), where
			// handleTouch places the buy button.
			case stateBuy:
				T.pic.drawImage(canvas, paint, Pic.get(87), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2 - 35, 0);
				T.pic.drawImage(canvas, paint, Pic.get(37), ICanvas.screenWidth / 2 - 100, ICanvas.screenHeight / 2, 0);
				T.pic.drawFrame(canvas, paint, Pic.get(39), ICanvas.screenWidth / 2 - 100, ICanvas.screenHeight / 2 - 60, itemIndex, 10);
				for (int j = 0; j < 4; j++)
					T.pic.drawFrame(canvas, paint, Pic.get(38), GameData.buttonPos[j][0], GameData.buttonPos[j][1], j, 4);

				if (selectedButton != -1) {
					T.pic.drawImage(canvas, paint, Pic.get(91), GameData.buttonPos[selectedButton][0], GameData.buttonPos[selectedButton][1], 0);
				}
				T.pic.drawFrame(canvas, paint, Pic.get(36), ICanvas.screenWidth / 2 - 100, ICanvas.screenHeight / 2 - 150, itemIndex, 10);
				T.pic.drawImage(canvas, paint, Pic.get(43), 370, 270, 4);
				T.pic.drawImage(canvas, paint, Pic.get(44), 370, 330, 4);
				T.pic.drawNumber(canvas, paint, Pic.get(45), ((Lead)leads.get(selectedLead)).getHp(), 370, 270, 3);
				T.pic.drawNumber(canvas, paint, Pic.get(45), ((Lead)leads.get(selectedLead)).getPower(), 370, 330, 3);
				T.pic.drawImage(canvas, paint, Pic.get(103), 240, 180, 0);

				switch (selectedButton)
				{
				case 0:
					T.pic.drawFrame(canvas, paint, Pic.get(100), 355, 465, 1, 2);
					break;

				case 1:
					T.pic.drawFrame(canvas, paint, Pic.get(100), 355, 465, 0, 2);
					break;

				case 2:
					T.pic.drawFrame(canvas, paint, Pic.get(90), 355, 465, itemIndex, 20);
					break;

				case 3:
					T.pic.drawFrame(canvas, paint, Pic.get(90), 355, 465, itemIndex + 10, 20);
					break;

				default:
					T.pic.drawFrame(canvas, paint, Pic.get(102), 355, 465, itemIndex, 10);
					break;
				}

				break;

			// One full-screen intro image per page, taken from LayerData.pictureIds.
			case stateIntro:
				T.pic.drawImage(canvas, paint, Pic.get(LayerData.pictureIds[pageIndex]), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
				break;

			// Coin shop: four pictures per page, 137 to 140 on page 0 and 141 to 144 on page 1, in
			// 110-pixel columns from x = 24. The same columns are the tap areas in handleTouch.
			case stateShop:
				canvas.drawBitmap(Pic.get(1), 0, 0, paint);
				canvas.drawBitmap(Pic.get(32), 8, 43, paint);
				T.pic.drawNumber(canvas, paint, Pic.get(40), coins, 324, 150, 0);
				switch (page)
				{
					case 0:
						for (int i = 0; i < 4; i++) {
							canvas.drawBitmap(Pic.get(i + 137), 24 + i * 110, 242, paint);
						}
						break;
					case 1:
						for (int j1 = 0; j1 < 4; j1++) {
							canvas.drawBitmap(Pic.get(j1 + 141), 24 + j1 * 110, 242, paint);
						}
						break;
					default:
						break;
				}
				canvas.drawBitmap(Pic.get(18), 370, 720, paint);
				canvas.save();
				// A horizontal mirror about x = 18 lets the bitmap drawn at x = 444 for the
				// right-hand page control appear flipped at the left edge. save and restore keep
				// the mirror from affecting later drawing.
				canvas.scale(-1F, 1.0F, 18F, 190F);
				canvas.drawBitmap(Pic.get(149), 0, 364, paint);
				canvas.restore();
				canvas.drawBitmap(Pic.get(149), 444, 364, paint);
				canvas.drawBitmap(Pic.get(150), 36, 697, paint);
				break;

			default:
				switch (menuAction)
				{
					case actionStart:
					case action1:
					case action2:
					case actionExit:
						break;
					case actionSound:
						Eff.instance.drawBackdrop(canvas, paint);
						break;
					case actionHelp:
					case actionAbout:
						Eff.instance.drawMenu(canvas, paint);
						break;
					default:
						T.pic.drawImage(canvas, paint, Pic.get(11), ICanvas.screenWidth / 2, ICanvas.screenHeight / 2, 0);
						T.pic.drawImage(canvas, paint, Pic.get(12), ICanvas.screenWidth / 2, 190, 0);
						T.pic.drawImageTransformed(canvas, paint, Pic.get(10), 120, 660, 0, 2);
						T.pic.drawImage(canvas, paint, Pic.get(10), ICanvas.screenWidth / 2 + 120, 660, 0);
						T.pic.drawFrame(canvas, paint, Pic.get(13), ICanvas.screenWidth / 2, 660, cursor, 7);
						break;
				}
				break;
		}
		// Third pass: the UIB buttons of each state, drawn over the content.
		switch (state) {
			case stateExit:
				UIB.instance.buttonA.draw(canvas, paint);
				UIB.instance.buttonB.draw(canvas, paint);
				break;
			case stateSlots:
				UIB.instance.buttonE.draw(canvas, paint);
				UIB.instance.buttonF.draw(canvas, paint);
				UIB.instance.buttonB.draw(canvas, paint);
				break;
			case stateOverwrite:
			case stateNewGame:
				UIB.instance.buttonA.draw(canvas, paint);
				UIB.instance.buttonB.draw(canvas, paint);
				break;
			case stateContinue:
				break;
			case stateSaveInfo:
				UIB.instance.buttonE.draw(canvas, paint);
				UIB.instance.buttonF.draw(canvas, paint);
				break;
			case statePlayMode:
				UIB.instance.buttonE.draw(canvas, paint);
				UIB.instance.buttonF.draw(canvas, paint);
				break;
			case stateTeam:
				UIB.instance.buttonE.draw(canvas, paint);
				UIB.instance.buttonF.draw(canvas, paint);
				UIB.instance.buttonC.draw(canvas, paint);
				UIB.instance.buttonG.draw(canvas, paint);
				break;
			case stateStages:
				UIB.instance.buttonE.draw(canvas, paint);
				UIB.instance.buttonF.draw(canvas, paint);
				break;
			case stateUpgrade:
				UIB.instance.buttonA.draw(canvas, paint);
				UIB.instance.buttonE.draw(canvas, paint);
				UIB.instance.buttonB.draw(canvas, paint);
				break;
			case stateNoCoins:
				UIB.instance.buttonF.draw(canvas, paint);
				break;
			case stateBuy:
				UIB.instance.buttonE.draw(canvas, paint);
				break;
			case stateIntro:
				UIB.instance.buttonA.draw(canvas, paint);
				break;
			default:
				switch (menuAction)
				{
					case actionStart:
					case action1:
					case action2:
					case actionExit:
						break;
					case actionSound:
						UIB.instance.buttonA.draw(canvas, paint);
						UIB.instance.buttonB.draw(canvas, paint);
						break;
					case actionHelp:
					case actionAbout:
						UIB.instance.buttonB.draw(canvas, paint);
						break;
					default:
						UIB.instance.buttonE.draw(canvas, paint);
						UIB.instance.buttonF.draw(canvas, paint);
						UIB.instance.buttonG.draw(canvas, paint);
						break;
				}
				break;
		}
	}

	/**
	 * Handles one touch frame. It reads the first touch point, then, for the current state, sets
	 * each UIB button's bounds, feeds it the touch list and acts on the first button clicked.
	 * Returning early stops later buttons in the same state from also reacting to that tap.
	 */
	@Override
	public final void handleTouch() {
		// touchX and touchY keep the last real position while no point is reported; stateShop and
		// stateBuy use those saved values.
		Point point = (Point) touchPoints.get(0);
		if (point != null) {
			touchX = point.x;
			touchY = point.y;
		}
		switch (state) {
			case stateExit:
				UIB.instance.buttonA.setBounds(60, 690, 150, 150);
				UIB.instance.buttonA.onTouch(touchPoints);
				if (UIB.instance.buttonA.isClicked()) {
					BFFAActivity.instance.finish();
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				UIB.instance.buttonB.setBounds(420, 690, 150, 150);
				UIB.instance.buttonB.onTouch(touchPoints);
				if (UIB.instance.buttonB.isClicked()) {
					setState(stateNone);
					MuAuPlayer.instance.playEffect(MUAU.click);
				}
				break;
			// Save-slot screen: buttonE picks record 0 and buttonF picks record 1. A record whose
			// index 0 is above 0 counts as an existing save and opens the save info; otherwise the
			// new-game confirmation opens.
			case stateSlots:
				UIB.instance.buttonE.setBounds(240, 250, 390, 270);
				UIB.instance.buttonE.onTouch(touchPoints);
				if (UIB.instance.buttonE.isClicked()) {
					menuType = 0;
					// menuType is set before setState, because setState for stateSaveInfo and
					// stateNewGame reloads leads from that record.
					if (DB.instance.getRoomInfo()[0] > 0) {
						setState(stateSaveInfo);
						MuAuPlayer.instance.playEffect(MUAU.click);
						return;
					} else {
						setState(stateNewGame);
						MuAuPlayer.instance.playEffect(MUAU.click);
						return;
					}
				}
				UIB.instance.buttonF.setBounds(240, 550, 390, 270);
				UIB.instance.buttonF.onTouch(touchPoints);
				if (UIB.instance.buttonF.isClicked()) {
					menuType = 1;
					if (DB.instance.getRoomFlags()[0] > 0) {
						setState(stateSaveInfo);
						MuAuPlayer.instance.playEffect(MUAU.click);
						return;
					} else {
						setState(stateNewGame);
						MuAuPlayer.instance.playEffect(MUAU.click);
						return;
					}
				}
				UIB.instance.buttonB.setBounds(408, 750, 180, 120);
				UIB.instance.buttonB.onTouch(touchPoints);
				if (UIB.instance.buttonB.isClicked()) {
					setState(stateNone);
					MuAuPlayer.instance.playEffect(MUAU.click);
				}
				break;
			case stateOverwrite://new game
				UIB.instance.buttonA.setBounds(65, 630, 100, 100);
				UIB.instance.buttonA.onTouch(touchPoints);
				// Starting a new game over an existing save wipes that slot's record first.
				// stateNewGame has no save, so it skips the wipe.
				if (UIB.instance.buttonA.isClicked()) {
					if (menuType == 0) {
						DB.instance.resetRoomInfo();
					} else {
						DB.instance.resetRoomFlags();
					}
					setState(statePlayMode);
					coins = GameData.startCoins;
					MuAuPlayer.instance.playEffect(MUAU.click);
				} else {
					UIB.instance.buttonB.setBounds(415, 630, 100, 100);
					UIB.instance.buttonB.onTouch(touchPoints);
					if (UIB.instance.buttonB.isClicked()) {
						setState(stateNone);
						MuAuPlayer.instance.playEffect(MUAU.click);
					}
				}
				break;
			// Fresh slot: the confirm button only resets coins to GameData.startCoins and moves to
			// the play-mode slide.
			case stateNewGame:
				UIB.instance.buttonA.setBounds(65, 630, 100, 100);
				UIB.instance.buttonA.onTouch(touchPoints);
				if (UIB.instance.buttonA.isClicked()) {
					coins = GameData.startCoins;
					setState(statePlayMode);
					MuAuPlayer.instance.playEffect(MUAU.click);
				} else {
					UIB.instance.buttonB.setBounds(415, 630, 100, 100);
					UIB.instance.buttonB.onTouch(touchPoints);
					if (UIB.instance.buttonB.isClicked()) {
						setState(stateNone);
						MuAuPlayer.instance.playEffect(MUAU.click);
					}
				}
				break;
			// Runs with no tap required on the first handleTouch call after stateContinue is set.
			case stateContinue:
				if (menuType == 0) {
					// stateContinue is transient: it loads mode and coins from the chosen record
					// and moves straight to the team screen.
					mode = DB.instance.getRoomInfo()[3];
					coins = DB.instance.getRoomInfo()[2];
				} else {
					mode = DB.instance.getRoomFlags()[3];
					coins = DB.instance.getRoomFlags()[2];
				}
				setState(stateTeam);
				break;
			// buttonE continues: coins load from index 2 of the record before the screen passes
			// through stateContinue. buttonF asks whether to overwrite.
			case stateSaveInfo:
				UIB.instance.buttonE.setBounds(110, 640, 200, 120);
				UIB.instance.buttonE.onTouch(touchPoints);
				if (UIB.instance.buttonE.isClicked()) {
					setState(stateContinue);
					if (menuType == 0) {
						coins = DB.instance.getRoomInfo()[2];
					} else {
						coins = DB.instance.getRoomFlags()[2];
					}
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				UIB.instance.buttonF.setBounds(370, 640, 200, 120);
				UIB.instance.buttonF.onTouch(touchPoints);
				if (UIB.instance.buttonF.isClicked()) {
					setState(stateOverwrite);
					MuAuPlayer.instance.playEffect(MUAU.click);
				}
				break;
			// Each button sets mode, 0 or 1. A record whose index 0 is exactly 1 goes straight to
			// the team screen, and any other value shows the intro pages first.
			case statePlayMode:
				UIB.instance.buttonE.setBounds(240, 350, 300, 100);
				UIB.instance.buttonE.onTouch(touchPoints);
				if (UIB.instance.buttonE.isClicked()) {
					mode = 0;
					switch (menuType)
					{
						case 0:
							if (DB.instance.getRoomInfo()[0] != 1) {
								setState(stateIntro);
							} else {
								setState(stateTeam);
							}
							break;
						case 1:
							if (DB.instance.getRoomFlags()[0] != 1) {
								setState(stateIntro);
							} else {
								setState(stateTeam);
							}
							break;
						default:
							break;
					}
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				UIB.instance.buttonF.setBounds(240, 450, 300, 100);
				UIB.instance.buttonF.onTouch(touchPoints);
				if (UIB.instance.buttonF.isClicked()) {
					mode = 1;
					switch (menuType)
					{
						case 0:
							if (DB.instance.getRoomInfo()[0] != 1) {
								setState(stateIntro);
							} else {
								setState(stateTeam);
							}
							break;
						case 1:
							if (DB.instance.getRoomFlags()[0] != 1) {
								setState(stateIntro);
							} else {
								setState(stateTeam);
							}
							break;
						default:
							break;
					}
					MuAuPlayer.instance.playEffect(MUAU.click);
				}
				break;
			// Team screen. buttonE pages the strip right by moving panelTarget 375 lower, unless
			// it is already at -1125, and buttonF pages left until 0. A page change takes several
			// frames: from rest, panelX moves 5, 10, 15 and so on, and 12 frames cover 390 pixels,
			// after which update snaps panelX to the target.
			case stateTeam:
				UIB.instance.buttonE.setBounds(450, 355, 50, 120);
				UIB.instance.buttonE.onTouch(touchPoints);
				if (UIB.instance.buttonE.isClicked()) {
					if (panelTarget != -1125) {
						panelTarget = panelTarget - 375;
						panelDir = 2;
					}
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				UIB.instance.buttonA.setBounds(445, 150, 70, 85);
				UIB.instance.buttonA.onTouch(touchPoints);
				if (UIB.instance.buttonA.isClicked()) {
					MuAuPlayer.instance.playEffect(MUAU.click);
					// The coin button at the top right opens the shop.
					setState(stateShop);
					return;
				}
				UIB.instance.buttonF.setBounds(30, 355, 50, 120);
				UIB.instance.buttonF.onTouch(touchPoints);
				if (UIB.instance.buttonF.isClicked()) {
					if (panelTarget != 0) {
						panelTarget = panelTarget + 375;
						panelDir = 1;
					}
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				// A touch inside the visible strip picks a free slot. The slot's box is 100 by
				// 140, placed from the slot centre plus panelX.
				if (point != null) {
					if (T.toolMath.isRectCollide(point.x, point.y, 1, 1, 55, 263, 375, 250)) {
						for (int i = 0; i < 10; i++) {
							// The team is capped at six leads, so GameData.queuePos must hold at
							// least six positions. The lead is added before it is paid for;
							// stateBuy takes it back out if coins run short.
							if (point.y < 600 && leads.size() < 6 && ((Integer) ownedFlags.get(i)).intValue() == 1 && T.toolMath
									.isRectCollide(point.x, point.y, 1, 1, panelX + (GameData.slotPos[i][0] - 50), GameData.slotPos[i][1] - 70, 100, 140)) {
								leads.add(new Lead(240, 900, i));
								selectedLead = leads.size() - 1;
								itemIndex = ((Lead) leads.get(selectedLead)).getType();
								setState(stateBuy);
								MuAuPlayer.instance.playEffect(MUAU.click);
							}
						}
					}
					// Tapping a queue position opens the upgrade dialog for that lead.
					for (int j = 0; j < leads.size(); j++) {
						if (T.toolMath
								.isRectCollide(point.x, point.y, 1, 1, GameData.queuePos[j][0] - 30, GameData.queuePos[j][1] - 30, 60, 60)) {
							selectedLead = j;
							itemIndex = ((Lead) leads.get(j)).getType();
							setState(stateUpgrade);
							MuAuPlayer.instance.playEffect(MUAU.click);
							break;
						}
					}
				}
				// buttonG leaves the team screen for the title menu.
				UIB.instance.buttonG.setBounds(380, 720, 200, 100);
				UIB.instance.buttonG.onTouch(touchPoints);
				if (UIB.instance.buttonG.isClicked()) {
					setState(stateNone);
					return;
				}
				UIB.instance.buttonC.setBounds(100, 720, 200, 100);
				UIB.instance.buttonC.onTouch(touchPoints);
				// Start: with an empty team nothing happens but the click sound. Otherwise the
				// coins and the team go to gameCanvas; mode 0 then opens stage choice, and any
				// other mode loads play at once with stage 1 and menuType as gameCanvas's mode.
				if (UIB.instance.buttonC.isClicked()) {
					if (mode == 0) {
						if (leads.size() > 0) {
							BFFAActivity.instance.gameCanvas.setCoins(coins);
							BFFAActivity.instance.gameCanvas.setDisplayCoins(coins);
							BFFAActivity.instance.gameCanvas.setLeads(leads);
							setState(stateStages);
						}
					} else {
						if (leads.size() > 0) {
							BFFAActivity.instance.gameCanvas.setCoins(coins);
							BFFAActivity.instance.gameCanvas.setDisplayCoins(coins);
							BFFAActivity.instance.gameCanvas.setLeads(leads);
							BFFAActivity.instance.gameCanvas.setStage(1);
							BFFAActivity.instance.gameCanvas.setMode(menuType);
							BFFAActivity.instance.startGameLoad();
						}
					}
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				break;
			// Stage choice: buttonE loads the stage stored at index 1 of the record, buttonF
			// returns to the team, and a tap on a stage loads it only when its index is at most
			// that stored value.
			case stateStages:
				UIB.instance.buttonE.setBounds(50, 765, 200, 100);
				UIB.instance.buttonE.onTouch(touchPoints);
				if (UIB.instance.buttonE.isClicked()) {
					int k;
					if (menuType == 0) {
						k = DB.instance.getRoomInfo()[1];
					} else {
						k = DB.instance.getRoomFlags()[1];
					}
					BFFAActivity.instance.gameCanvas.setLevel(k);
					BFFAActivity.instance.gameCanvas.setStage(0);
					BFFAActivity.instance.gameCanvas.setMode(menuType);
					BFFAActivity.instance.startGameLoad();
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				UIB.instance.buttonF.setBounds(430, 765, 200, 100);
				UIB.instance.buttonF.onTouch(touchPoints);
				if (UIB.instance.buttonF.isClicked()) {
					setState(stateTeam);
					MuAuPlayer.instance.playEffect(MUAU.click);
					return;
				}
				if (point != null) {
					for (int l = 0; l < GameData.stagePos.length; l++) {
						int stageInfo;
						if (menuType == 0) {
							stageInfo = DB.instance.getRoomInfo()[1];
						} else {
							stageInfo = DB.instance.getRoomFlags()[1];
						}
						// Each stage's tap box is 100 by 100, centred on GameData.stagePos. The
						// first stage hit wins.
						if (T.toolMath.isRectCollide(point.x, point.y, 1, 1, GameData.stagePos[l][0] - 50, GameData.stagePos[l][1] - 50, 100, 100) && l <= stageInfo) {
							BFFAActivity.instance.gameCanvas.setStage(0);
							BFFAActivity.instance.gameCanvas.setMode(menuType);
							BFFAActivity.instance.gameCanvas.setLevel(l);
							BFFAActivity.instance.startGameLoad();
							MuAuPlayer.instance.playEffect(MUAU.click);
							break;
						}
					}
				}
				break;
			// Upgrade dialog: buttonA closes it, buttonB buys the chosen upgrade, buttonE sells
			// the lead, and any other tap picks an upgrade button.
			case stateUpgrade:
				UIB.instance.buttonA.setBounds(85, 180, 100, 100);
				UIB.instance.buttonA.onTouch(touchPoints);
				if (UIB.instance.buttonA.isClicked()) {
					setState(stateTeam);
					return;
				}
				UIB.instance.buttonB.setBounds(240, 180, 100, 100);
				UIB.instance.buttonB.onTouch(touchPoints);
				// Each upgrade is bought only if the lead lacks it. Its price is
				// GameData.upgradeCosts[type][button]. When coins fall short,
				// setState(stateNoCoins) leaves the screen in the shop.
				if (UIB.instance.buttonB.isClicked()) {
					switch (selectedButton)
					{
						case 0:
							if (((Lead)leads.get(selectedLead)).getPower() != GameData.powerLevels[itemIndex]) {
								if (coins >= GameData.upgradeCosts[itemIndex][0]) {
									((Lead)leads.get(selectedLead)).setPower(GameData.powerLevels[itemIndex]);
									coins = coins - GameData.upgradeCosts[itemIndex][0];
									MuAuPlayer.instance.playEffect(MUAU.purchase);
								}
								else {
									setState(stateNoCoins);
								}
							}
							break;
						case 1:
							// Buying hp also raises the lead's maximum hp and the maximum hp of
							// its man to the new value.
							if (((Lead)leads.get(selectedLead)).getHp() != GameData.hpLevels[itemIndex]) {
								if (coins >= GameData.upgradeCosts[itemIndex][1]) {
									((Lead)leads.get(selectedLead)).setHp(GameData.hpLevels[itemIndex]);
									((Lead)leads.get(selectedLead)).setMaxHp(((Lead)leads.get(selectedLead)).getHp());
									((Lead)leads.get(selectedLead)).man.setMaxHp(((Lead)leads.get(selectedLead)).getHp());
									coins = coins - GameData.upgradeCosts[itemIndex][1];
									MuAuPlayer.instance.playEffect(MUAU.purchase);
								}
								else {
									setState(stateNoCoins);
								}
							}
							break;
						case 2:
							if (!((Lead)leads.get(selectedLead)).isBoosted()) {
								if (coins >= GameData.upgradeCosts[itemIndex][2]) {
									((Lead)leads.get(selectedLead)).boost();
									coins = coins - GameData.upgradeCosts[itemIndex][2];
									MuAuPlayer.instance.playEffect(MUAU.purchase);
								}
								else {
									setState(stateNoCoins);
								}
							}
							break;
						case 3:
							if (!((Lead)leads.get(selectedLead)).isUpgraded()) {
								if (coins >= GameData.upgradeCosts[itemIndex][3]) {
									((Lead)leads.get(selectedLead)).upgrade();
									coins = coins - GameData.upgradeCosts[itemIndex][3];
									MuAuPlayer.instance.playEffect(MUAU.purchase);
								}
								else {
									setState(stateNoCoins);
								}
							}
							break;
						default:
							break;
					}
					return;
				}
				// Selling refunds half the slot price using integer division, so a price of 150
				// returns 75. It frees that type's slot and takes the lead out of the team.
				UIB.instance.buttonE.setBounds(395, 180, 100, 100);
				UIB.instance.buttonE.onTouch(touchPoints);
				if (UIB.instance.buttonE.isClicked()) {
					coins += GameData.costs[itemIndex] / 2;
					ownedFlags.remove(itemIndex);
					ownedFlags.add(itemIndex, Integer.valueOf(1));
					leads.remove(selectedLead);
					MuAuPlayer.instance.playEffect(MUAU.purchase);
					setState(stateTeam);
				} else if (touchPoints.get(0) != null) {
					selectUpgradeSlot((Point) touchPoints.get(0));
				}
				break;
			case stateNoCoins:
				UIB.instance.buttonF.setBounds(415, 650, 200, 100);
				UIB.instance.buttonF.onTouch(touchPoints);
				if (UIB.instance.buttonF.isClicked()) {
					setState(stateTeam);
					return;
				}
				break;
			// Buy confirmation for the lead added to leads on the team screen. When coins are
			// enough, the price is taken and the slot is marked taken; otherwise the lead is
			// removed again and the screen goes on to the shop.
			case stateBuy:
				UIB.instance.buttonE.setBounds(240, 180, 100, 100);
				UIB.instance.buttonE.onTouch(touchPoints);
				if (UIB.instance.buttonE.isClicked()) {
					boolean changeState = true;
					// For example, coins 300 and a price of 200 leave 100 and a flag of 0 for that
					// type.
					if (coins >= GameData.costs[itemIndex]) {
						coins = coins - GameData.costs[itemIndex];
						ownedFlags.remove(itemIndex);
						ownedFlags.add(itemIndex, Integer.valueOf(0));
						MuAuPlayer.instance.playEffect(MUAU.purchase);
					} else {
						leads.remove(selectedLead);
						setState(stateNoCoins);
						changeState = false;
					}
					// Set to false on the short branch so that moving to the shop is not
					// overwritten by the return to stateTeam.
					if (changeState) {
						setState(stateTeam);
					}
				} else if (point != null) {
					selectUpgradeSlot(new Point(touchX, touchY));
					return;
				}
				break;
			// Each tap anywhere shows the next intro page; after the last page the team screen
			// opens.
			case stateIntro:
				UIB.instance.buttonA.setBounds(240, 400, 480, 800);
				UIB.instance.buttonA.onTouch(touchPoints);
				if (UIB.instance.buttonA.isClicked()) {
					pageIndex = pageIndex + 1;
					if (pageIndex >= LayerData.pictureIds.length) {
						setState(stateTeam);
					}
				}
				break;
			// Shop: taps are read on release from dragPoint. The x < 50 and x > 430 bands between
			// y 340 and 440 switch pages, the bottom-left box sends payment code 1, and the four
			// columns send page * 4 + column + 2. That gives codes 2 to 5 on page 0 and 6 to 9 on
			// page 1.
			case stateShop:
				if (!BFFAActivity.instance.paying) {
					UIB.instance.buttonA.setBounds(400, 735, 153, 130);
					UIB.instance.buttonA.onTouch(touchPoints);
					if (UIB.instance.buttonA.isClicked()) {
						setState(stateTeam);
					}
					// Only the first reported point of a press is kept, so sliding the finger does
					// not move the recorded press point.
					if (point != null) {
						if (dragPoint == null)
						{
							dragPoint = new Point(touchX, touchY);
						}
					}
					else if (dragPoint != null) {
						if ((dragPoint.x < 50) && (dragPoint.y > 340) && (dragPoint.y < 440))
						{
							page = 0;
							dragPoint = null;
						}
						else if ((dragPoint.x > 430) && (dragPoint.y > 340) && (dragPoint.y < 440))
						{
							dragPoint = null;
							page = 1;
						}
						else if ((dragPoint.x > 20) && (dragPoint.x < 145) && (dragPoint.y > 680) && (dragPoint.y < 790))
						{
							dragPoint = null;
							requestPayment(1);
						}
						else
						{
							for (int n = 0; n < 4; n++) {
								// Four columns 110 px wide starting at x = 24, matching the
								// bitmaps drawn in stateShop.
								int left = 24 + n * 110;
								if ((dragPoint.x > left) && (dragPoint.x < left + 110) && (dragPoint.y > 242) && (dragPoint.y < 512)) {
									dragPoint = null;
									requestPayment(page * 4 + n + 2);
									break;
								}
							}
							// A release outside every area drops the press point.
							dragPoint = null;
						}
					}
				}
				break;
			// Title menu and its sub-screens, used while state is stateNone.
			default:
				switch (menuAction)
				{
					case actionStart:
					case action1:
					case action2:
					case actionExit:
						break;
					// Sound choice: buttonA turns both sound and music on, loads the sounds and
					// starts music. buttonB turns both off, stops music and effects and releases
					// the player. Either one then returns to the menu.
					case actionSound:
						UIB.instance.buttonA.setBounds(60, 680, 180, 180);
						UIB.instance.buttonA.onTouch(touchPoints);
						if (UIB.instance.buttonA.isClicked()) {
							PS.soundEnabled = true;
							PS.musicEnabled = true;
							MuAuPlayer.instance.loadSounds();
							MuAuPlayer.instance.startMusic();
							setMenuAction(actionNone);
							MuAuPlayer.instance.playEffect(MUAU.click);
							break;
						}
						UIB.instance.buttonB.setBounds(420, 680, 180, 180);
						UIB.instance.buttonB.onTouch(touchPoints);
						if (UIB.instance.buttonB.isClicked()) {
							PS.soundEnabled = false;
							PS.musicEnabled = false;
							MuAuPlayer.instance.stopMusic();
							MuAuPlayer.instance.stopAllEffects();
							MuAuPlayer.instance.release();
							setMenuAction(actionNone);
						}
						break;
					case actionHelp:
					case actionAbout:
						UIB.instance.buttonB.setBounds(415, 740, 180, 180);
						UIB.instance.buttonB.onTouch(touchPoints);
						if (UIB.instance.buttonB.isClicked()) {
							setMenuAction(actionNone);
							MuAuPlayer.instance.playEffect(MUAU.click);
						}
						break;
					// Main title menu: buttonE and buttonF step the cursor, and buttonG acts on
					// it. 0 opens the save slots, 3 to 5 open a sub-screen and 6 exits.
					default:
						UIB.instance.buttonE.setBounds(110, 660, 80, 80);
						UIB.instance.buttonE.onTouch(touchPoints);
						if (UIB.instance.buttonE.isClicked()) {
							moveCursor(-1);
							MuAuPlayer.instance.playEffect(MUAU.click);
							break;
						}
						UIB.instance.buttonF.setBounds(370, 660, 80, 80);
						UIB.instance.buttonF.onTouch(touchPoints);
						if (UIB.instance.buttonF.isClicked()) {
							moveCursor(1);
							MuAuPlayer.instance.playEffect(MUAU.click);
							break;
						}
						UIB.instance.buttonG.setBounds(240, 660, 150, 150);
						UIB.instance.buttonG.onTouch(touchPoints);
						if (UIB.instance.buttonG.isClicked()) {
							switch (cursor)
							{
								case 0:
									setState(stateSlots);
									break;
								case 3:
								case 4:
								case 5:
									// Cursor values 3, 4 and 5 equal actionSound, actionHelp and
									// actionAbout. setMenuAction maps 4 and 5 to Eff pages 0 and 1.
									setMenuAction(cursor);
									break;
								case 6:
									setState(stateExit);
									break;
								default:
									break;
							}
							MuAuPlayer.instance.playEffect(MUAU.click);
						}
						break;
				}
				break;
		}
	}

	/**
	 * Advances one animation frame for the current state. Dialogs and the intro do not animate.
	 */
	@Override
	public final void update() {
		switch (state) {
			case stateExit:
				Eff.instance.updateSlide();
				break;
			case stateSlots:
				Eff.instance.updateCurtain();
				break;
			case stateOverwrite:
			case stateNewGame:
			case stateContinue:
			case stateSaveInfo:
			case stateUpgrade:
			case stateNoCoins:
			case stateBuy:
			case stateIntro:
				break;
			case statePlayMode:
				// Phase 0 moves the offset down with speed growing 5 per frame, then phase 1
				// climbs back the same way and clamps. From 400, 15 frames move it 600 to exactly
				// -200. Climbing then takes 9 frames, reaching 25, and the next frame clamps it to
				// 0, where phase 2 stops it.
				switch (slidePhase) {
					case 0:
						if (slideOffset > rangeLimits[0]) {
							slideSpeed = slideSpeed + slideAccel;
							slideOffset = slideOffset - slideSpeed;
						} else {
							slidePhase = slidePhase + 1;
							slideSpeed = 0;
						}
						break;
					case 1:
						if (slideOffset < rangeLimits[1]) {
							slideSpeed = slideSpeed + slideAccel;
							slideOffset = slideOffset + slideSpeed;
						} else {
							slidePhase = slidePhase + 1;
							slideSpeed = 0;
							slideOffset = rangeLimits[1];
						}
						break;
					default:
						break;
				}
				break;
			// panelDir 1 moves the strip right toward a higher target and 2 moves it left. Once
			// panelX reaches or passes the target it is snapped to the target and stops.
			case stateTeam:
				switch (panelDir) {
					case 1:
						if (panelX < panelTarget) {
							panelSpeed = panelSpeed + panelAccel;
							panelX = panelX + panelSpeed;
						} else {
							panelX = panelTarget;
							panelSpeed = 0;
							panelDir = 0;
						}
						break;
					case 2:
						if (panelX > panelTarget) {
							panelSpeed = panelSpeed + panelAccel;
							panelX = panelX - panelSpeed;
						} else {
							panelX = panelTarget;
							panelSpeed = 0;
							panelDir = 0;
						}
						break;
					default:
						break;
				}
				break;
			// Rows move only while their flag is 1. Speeds grow by 5 each frame, so a row is at
			// -795, -785 and then -770 after three frames; once it passes -780 it sets the flag of
			// the row above, and the rows cascade upward.
			case stateStages:
				for (int i = 0; i < slotOffsets.length; i++) {
					if (slotOffsets[i][1] != 1) {
						continue;
					}
					if (slotOffsets[i][0] < 0) {
						slotSpeeds[i] = slotSpeeds[i] + slotAccel;
						slotOffsets[i][0] = slotOffsets[i][0] + slotSpeeds[i];
						// once this row is nearly in, start sliding the previous one
						if (slotOffsets[i][0] <= -780 || i - 1 < 0) {
							continue;
						}
						slotOffsets[i - 1][1] = 1;
					} else {
						// After 18 frames a row has moved 855 and stands at +55; the next update
						// snaps it to 0 and clears its flag.
						slotSpeeds[i] = 0;
						slotOffsets[i][0] = 0;
						slotOffsets[i][1] = 0;
					}
				}
				break;
			default:
				switch (menuAction)
				{
					case actionSound:
						Eff.instance.updateSlide();
						break;
					default:
						break;
				}
				break;
		}
	}

	@Override
	public final void release() {
	}

	/**
	 * Builds the picture lists and loads them through Pic, then creates the screen-sized cache
	 * bitmap and its canvas. Both are created before any setState call, since some states paint
	 * into them. Next it either opens the title menu with menuType and mode at -1 or, when
	 * needsReset is set, goes back to the team screen, and it always resets the UIB buttons and
	 * the strip to its first page.
	 */
	public final void loadResources() {
		pictureIds.clear();
		allIds.clear();

		for (int k = 0; k < itemIds.length; k++) {
			pictureIds.add(new Integer(itemIds[k]));
		}
		for (int k = 0; k < extraIds.length; k++) {
			allIds.add(new Integer(extraIds[k]));
		}
		for (int k = 0; k < LayerData.pictureIds.length; k++) {
			allIds.add(new Integer(LayerData.pictureIds[k]));
		}
		Pic.load(pictureIds, allIds);
		cacheBitmap = Bitmap.createBitmap(ICanvas.screenWidth, ICanvas.screenHeight, Bitmap.Config.ARGB_4444);
		cacheCanvas = new Canvas(cacheBitmap);
		cachePaint = new Paint();
		if (!needsReset) {
			cursor = 0;
			setMenuAction(actionNone);
			setState(stateNone);
			clearTouch();
			menuType = -1;
			mode = -1;
		} else {
			needsReset = false;
			resetGame();
		}
		UIB.instance.reset();
		panelTarget = 0;
		panelX = 0;
	}

	/**
	 * Releases the same two lists through Pic and drops the cache bitmap, canvas and paint.
	 * loadResources must run again before this screen can draw a dialog.
	 */
	public final void releaseResources() {
		Pic.release(pictureIds, allIds);
		if (cacheBitmap != null) {
			cacheBitmap = null;
			cacheCanvas = null;
			cachePaint = null;
		}
	}

}
