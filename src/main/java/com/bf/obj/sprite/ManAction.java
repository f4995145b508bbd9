package com.bf.obj.sprite;

/**
 * The actions of a sprite, each a row of its sheet.
 */
public class ManAction {
	public static final int STAND = 0;
	public static final int ATTACK = 1;
	public static final int ATTACK_UP = 2;
	public static final int ATTACK_DOWN = 3;
	public static final int ATTACK_LEFT = 4;
	public static final int ATTACK_RIGHT = 5;
	public static final int HURT = 6;
	public static final int DIE = 7;
}
