/*
 * Runs the opening screen, where the player chooses to start with sound and music on or off before
 * the menu loads. reset loads pictures 7 and 8 plus extra picture 0, turns the screen active with
 * scene 7 and resets the buttons. recycle releases those same lists, so it belongs after reset.
 * While active, update advances the slide effect, draw paints the backdrop and then both buttons,
 * and handleTouch tests button A before button B.
 */
package com.bf.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.i.ICanvas;
import com.allinone.bftool.i.IDisplay;
import com.allinone.bftool.pic.Pic;
import com.bf.aabc_dglmywzn_cj.BFFAActivity;
import com.bf.sound.MUAU;
import com.bf.sound.MuAuPlayer;
import com.bf.status.PS;
import com.bf.tool.Eff;
import com.bf.tool.UIB;

import java.util.ArrayList;

public class GameLogoCanvas extends ICanvas {
	public final String tag="GameLogoCanvas";
	
	/**
	 * An idle screen waits in update before turning active: with the limit of 30 set in reset,
	 * frameCounter climbs from 0 to 30 and the 31st update activates.
	 */
	public final int stateIdle=0;
	public final int stateActive=1;
	public int state;
	
	private int[] effectIds= {
			7,8
	};
	private int[] extraIds= {
			0
	};
	/**
	 * Kept as fields so recycle can release exactly the lists that reset passed to Pic.load.
	 */
	private ArrayList effectList=new ArrayList();
	private ArrayList extraList=new ArrayList();
	
	private int frameCounter;
	private int frameLimit;
	
	public GameLogoCanvas() {
		super();
		
	}
	private void activate(){
		state=stateActive;
		Eff.instance.setScene(7);
	}
	public final void reset(){
		effectList.clear();
		extraList.clear();
		for(int i:effectIds){effectList.add(new Integer(i));}
		for(int i:extraIds){extraList.add(new Integer(i));}
		Pic.load(effectList,extraList);
		activate();
		frameCounter=0;
		frameLimit=30;
		Eff.instance.setScene(7);
		UIB.instance.reset();
	}
	public final void recycle(){
		Pic.release(effectList,extraList);
	}
	@Override
	public final void draw(Canvas g, Paint p) {
		switch (state) {
        case stateActive:
        	Eff.instance.drawBackdrop(g, p);
            break;
        } 
		switch (state) {
        case stateActive:
        	UIB.instance.buttonA.draw(g, p);
        	UIB.instance.buttonB.draw(g, p);
            break;
        } 
		
	}

	@Override
	public final void handleTouch() {
		switch (state) {
	        case stateActive:
	        	// Bounds are set just before each touch test, so the check always uses these
	        	// positions.
	        	UIB.instance.buttonA.setBounds(60, 690, 150, 150);
	        	UIB.instance.buttonA.onTouch(touchPoints);
	        	if (UIB.instance.buttonA.isClicked()) {
	        		PS.soundEnabled=true;
	        		PS.musicEnabled=true;
	        		// Sounds are loaded before the click effect plays further down, so that effect
	        		// has sounds to play.
	        		MuAuPlayer.instance.loadSounds();
	        		MuAuPlayer.instance.startMusic();
		        	BFFAActivity.instance.startMenuLoad();
		        	MuAuPlayer.instance.playEffect(MUAU.click);
		        	// Leaving here after a click means button B is not tested for the same touch.
		        	break;
	        	}
	        	UIB.instance.buttonB.setBounds(420, 690, 150, 150);
	        	UIB.instance.buttonB.onTouch(touchPoints);
	        	if (UIB.instance.buttonB.isClicked()) {
	        		// Choosing silence mutes output, clears both flags and plays no click.
	        		IDisplay.instance.muteSound();
	        		PS.soundEnabled=false;
	        		PS.musicEnabled=false;
		        	BFFAActivity.instance.startMenuLoad();
	        	}
	            break;
	        }
	}

	@Override
	public final void update() {
		switch (state) {
	        case stateIdle:
	        	if (frameCounter<frameLimit) {
	        		frameCounter++;
	        	}else {
	        		frameCounter=0;
	        		activate();
	        	}
	            break;
	        case stateActive:
	        	Eff.instance.updateSlide();
	            break;
	        	
        }
	}

	@Override
	public final void release() {
		

	}

}
