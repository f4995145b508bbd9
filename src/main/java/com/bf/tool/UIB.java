/*
 * Holds the buttons the screens share as fields of one object; the constructor points the static
 * instance at itself and fills every field.
 */
package com.bf.tool;

/**
 * The buttons the screens share.
 */
public class UIB {
	public static UIB instance = new UIB();
	public UIButton buttonA, buttonB, buttonC, buttonE, buttonF, buttonG;
	public UIButton topButton, middleButton, lowerButton, bottomButton, leftButton, rightButton, bottomRightButton;

	public UIB() {
		instance = this;
		reset();
	}

	/**
	 * Replaces every button with a new one, so earlier bounds and any press in progress are
	 * dropped.
	 */
	public final void reset() {
		buttonA = new UIButton();
		buttonB = new UIButton();
		buttonC = new UIButton();
		buttonE = new UIButton();
		buttonF = new UIButton();
		buttonG = new UIButton();
		topButton = new UIButton();
		middleButton = new UIButton();
		lowerButton = new UIButton();
		bottomButton = new UIButton();
		leftButton = new UIButton();
		rightButton = new UIButton();
		bottomRightButton = new UIButton();
	}
}
