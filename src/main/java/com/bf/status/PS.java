/*
 * Static game status: six stage ids, and sound and music switches that start off.
 */
package com.bf.status;

public class PS { 
	public static int[] stageIds=new int[]{
		1,2,3,4,5,6
	};
	public static boolean soundEnabled=false, musicEnabled=false;
	public static void reset(){  
	}
	public final static String[] names=
	{};
}
