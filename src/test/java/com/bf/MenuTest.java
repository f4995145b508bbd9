/*
 * Checks the main menu and the sound player: the on and off answers to the sound prompt, cursor
 * wrapping, the save slots, the sound dialog, the info pages and exit. Sound state comes from the
 * PS flags and, reflectively, from MuAuPlayer's bgMusic and soundPool. Robolectric shadows report
 * whether the music plays and which resources the pool played.
 */
package com.bf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.bf.sound.MUAU;
import com.bf.sound.MuAuPlayer;
import com.bf.status.PS;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MenuTest extends GameTest {
	/**
	 * The resource id each test expects the sound pool to have played after a tap with sound on.
	 */
	private static final int CLICK_SOUND = 0x7f040006;

	@Test
	public void soundOnLoadsTheSoundsAndOpensTheMenu() throws Exception {
		startFresh();
		waitLoaded();
		// Answering on at (60,690) plays music and shows the loading canvas before the menu.
		tap(60, 690);
		assertTrue(PS.soundEnabled && PS.musicEnabled);
		assertTrue(((MediaPlayer) get(MuAuPlayer.instance, "bgMusic")).isPlaying());
		assertTrue(shadowOf((SoundPool) get(MuAuPlayer.instance, "soundPool")).wasResourcePlayed(CLICK_SOUND));
		assertSame(activity.loadingCanvas, current());
		waitLoaded();
		assertSame(activity.menuCanvas, current());
	}

	@Test
	public void soundOffMutesAndOpensTheMenuWithoutSound() throws Exception {
		toMenu();
		// toMenu leaves both sound flags off.
		assertFalse(PS.soundEnabled || PS.musicEnabled);
		assertSame(activity.menuCanvas, current());
		tap(370, 660);
		// With sound off a tap never creates a sound pool.
		assertNull(get(MuAuPlayer.instance, "soundPool"));
	}

	@Test
	public void cursorSkipsTheEmptyEntriesAndWraps() throws Exception {
		toMenu();
		// Entries 1 and 2 are skipped. Right from 0 goes to 3, left from 0 wraps to 6, and right
		// from 6 wraps to 0.
		tap(370, 660);
		assertEquals(3, menu("cursor"));
		tap(110, 660);
		assertEquals(0, menu("cursor"));
		tap(110, 660);
		assertEquals(6, menu("cursor"));
		tap(370, 660);
		assertEquals(0, menu("cursor"));
	}

	@Test
	public void playOpensTheSaveSlots() throws Exception {
		toMenu();
		tap(240, 660);
		assertEquals(1, menu("state"));
		// (408,750) closes the slots back to state -1.
		tap(408, 750);
		assertEquals(-1, menu("state"));
	}

	@Test
	public void soundDialogTurnsSoundOnAndOff() throws Exception {
		toMenu();
		tap(370, 660);
		// Selecting entry 3 opens the sound dialog.
		tap(240, 660);
		assertEquals(3, menu("menuAction"));
		tap(60, 680);
		assertEquals(-1, menu("menuAction"));
		assertTrue(PS.soundEnabled);
		MediaPlayer music = (MediaPlayer) get(MuAuPlayer.instance, "bgMusic");
		assertTrue(music.isPlaying());
		assertTrue(shadowOf((SoundPool) get(MuAuPlayer.instance, "soundPool")).wasResourcePlayed(CLICK_SOUND));

		tap(240, 660);
		// Turning sound off ends the player and drops the pool. Later playEffect and startMusic
		// calls do not throw and do not restart the music.
		tap(420, 680);
		assertFalse(PS.soundEnabled || PS.musicEnabled);
		assertFalse(music.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertNull(get(MuAuPlayer.instance, "soundPool"));
		MuAuPlayer.instance.playEffect(MUAU.click);
		MuAuPlayer.instance.startMusic();
		assertFalse(music.isPlaying());
	}

	@Test
	public void soundLoadsOnceUntilReleased() throws Exception {
		toMenu();
		MuAuPlayer.instance.loadSounds();
		Object pool = get(MuAuPlayer.instance, "soundPool");
		// A second load keeps the same pool.
		MuAuPlayer.instance.loadSounds();
		assertSame(pool, get(MuAuPlayer.instance, "soundPool"));
		MediaPlayer music = (MediaPlayer) get(MuAuPlayer.instance, "bgMusic");
		// EMULATE makes calls in a wrong player state behave as on a device, so the restart after
		// stop must be a valid sequence.
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		MuAuPlayer.instance.startMusic();
		MuAuPlayer.instance.stopMusic();
		assertFalse(music.isPlaying());
		MuAuPlayer.instance.startMusic();
		assertTrue(music.isPlaying());
		MuAuPlayer.instance.release();
		// Releasing twice does not throw and leaves soundIds null.
		MuAuPlayer.instance.release();
		assertNull(get(MuAuPlayer.instance, "soundIds"));
	}

	@Test
	public void infoPagesOpenAndGoBack() throws Exception {
		toMenu();
		tap(370, 660);
		// Each pass steps right once more from entry 3. Entry 4 sets Eff mode 0 and entry 5 sets
		// mode 1.
		for (int entry = 4; entry <= 5; entry++) {
			tap(370, 660);
			tap(240, 660);
			assertEquals(entry, menu("menuAction"));
			assertEquals(entry - 4, get(com.bf.tool.Eff.instance, "mode"));
			tap(415, 740);
			assertEquals(-1, menu("menuAction"));
		}
	}

	@Test
	public void exitFinishesTheActivity() throws Exception {
		toMenu();
		// Left from entry 0 wraps to 6, which finishes the activity when selected.
		tap(110, 660);
		tap(240, 660);
		assertTrue(activity.isFinishing());
	}
}
