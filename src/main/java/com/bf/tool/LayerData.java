package com.bf.tool;

/**
 * The 15 levels: background, top overlay, and how many enemies and obstacles each places.
 */
public class LayerData {
	public static final int[] backgrounds = { 111, 112, 113, 111, 112, 113, 111, 112, 113, 111, 112,
			113, 111, 112, 113 };
	public static final int[] overlays = { 114, 115, 116, 114, 115, 116, 114, 115, 116, 114, 115, 116,
			114, 115, 116 };
	public static final int[] enemyCounts = { 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11 };
	public static final int[] goodsCounts = { 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6 };
	/** Hints shown once the team has walked in on a first play. */
	public static final int[] hintImages = { 117, 118, 127 };
	/** Intro pages shown before a new save's team screen. */
	public static final int[] pictureIds = { 132, 133 };
}
