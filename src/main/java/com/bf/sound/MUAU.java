/*
 * Integer constants for the sound player: two load states, nine sound keys 0 to 8, and event names
 * that each equal one key, so code can pass an event and play that key's sound.
 */
package com.bf.sound;

/**
 * The player's states, its sound keys, and the game's events, each played as one of those keys.
 */
public class MUAU {
	public static final int STATE_UNLOADED = 0;
	public static final int STATE_LOADED = 1;

	public static final int SOUND_ATK = 0;
	public static final int SOUND_ATKD = 1;
	public static final int SOUND_SHOOT = 2;
	public static final int SOUND_HELP = 3;
	public static final int SOUND_ELIMINATE = 4;
	public static final int SOUND_FAIL = 5;
	public static final int SOUND_DL = 6;
	public static final int SOUND_UNLOCK = 7;
	public static final int SOUND_WALL = 8;

	/**
	 * The nine event names map to nine different keys.
	 */
	public static final int click = SOUND_DL;
	public static final int MOVE = SOUND_SHOOT;
	public static final int WIN = SOUND_ELIMINATE;
	public static final int LOSE = SOUND_FAIL;
	public static final int purchase = SOUND_UNLOCK;
	public static final int goodsUsed = SOUND_WALL;
	public static final int heal = SOUND_HELP;
	public static final int hitAgg = SOUND_ATK;
	public static final int hitLead = SOUND_ATKD;
}
