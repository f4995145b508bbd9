/*
 * Draws a loading screen whose wedge, spinner and number follow a shown position that chases a
 * target progress. While the activity reports loading, update raises progress every 1500 ms until
 * it passes 90. Once loading ends, update sets progress to 100. draw moves position toward
 * progress, and when position hits 100 with loading finished, update calls the activity refresh
 * picked by the static stage: 1 logo, 2 menu, 3 game.
 */
package com.bf.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.allinone.bftool.T;
import com.allinone.bftool.i.ICanvas;
import com.allinone.bftool.pic.Pic;
import com.bf.aabc_dglmywzn_cj.BFFAActivity;

import java.util.ArrayList;

public class LoadingCanvas extends ICanvas {
	public final String tag="LoadingCanvas";
	private int progress;
	private int position;
	private int maxProgress;
    private int stepIntervalMs;
    private long currentTime;
    /**
     * lastStepTime starts at 0, so the first update during loading takes a step at once.
     */
    private long lastStepTime;
    private int[] picIds= {
        2,3,4,5,6
    };
    private int[] extraPicIds= {
        1
        };
	private ArrayList picList=new ArrayList();
	private ArrayList extraPicList=new ArrayList();
	
	public static int stage;
	
	private Path clipPath;
	private int radius;
	private int angle;
	private int angleEnd;
	public LoadingCanvas() {
		super();
		progress=0;
		position=0;
		maxProgress=100;
		stepIntervalMs=1500;
		clipPath=new Path();
		radius=150;
		angle=0;
		angleEnd=angle+60;
		loadPics();
		stage=0;
	}
	private void loadPics(){
		picList.clear();
		extraPicList.clear();
		for(int i:picIds){picList.add(new Integer(i));}
		for(int i:extraPicIds){extraPicList.add(new Integer(i));}
		Pic.load(picList,extraPicList);
	}
	@Override
	public final void init() {
		progress=0;
		position=0;

		super.init();
	}
	@Override
	public final void draw(Canvas g, Paint p) {
		// Move the shown position towards the target progress, faster once loading is done
		if (position<progress) {
		// A step of 5 is taken only when at least 5 remain, so position lands exactly on 100: from
		// 60 it takes 8 frames, from 97 it goes one at a time.
		if (progress-position>=5 && progress==maxProgress) {
			position+=5;
		}else {
			position++;
		}
		}
		// Position 50 gives 400 mod 360 = 40, so the 60-degree wedge spans 40 to 100 degrees
		// around the point 100 pixels above screen centre, at radius 150.
		angle=(8*position)%360;
		angleEnd=angle+60;
		float x1=(float) (screenWidth/2+radius*Math.cos(angle*Math.PI/180));
		float y1=(float) (screenHeight/2-100+radius*Math.sin(angle*Math.PI/180));
		float x2=(float) (screenWidth/2+radius*Math.cos(angleEnd*Math.PI/180));
		float y2=(float) (screenHeight/2-100+radius*Math.sin(angleEnd*Math.PI/180));
		clipPath.reset();
		clipPath.moveTo(screenWidth/2,screenHeight/2-100);
		clipPath.lineTo(x1,y1);
		clipPath.lineTo(x2,y2);
		clipPath.close();
		T.pic.drawImage(g, p, Pic.get(1), screenWidth/2, screenHeight/2, 0);
		T.pic.drawFrame(g, p, Pic.get(2), screenWidth/2, screenHeight/2-100, 0, 2);
		// save and restore limit the wedge clip to the second frame, which is drawn over the
		// first.
		g.save();
		g.clipPath(clipPath);
		T.pic.drawFrame(g, p, Pic.get(2), screenWidth/2, screenHeight/2-100, 1, 2);
		g.restore();
		T.pic.drawRotated(g, p, Pic.get(3), Pic.get(3).getWidth()/2,Pic.get(3).getHeight()/2, 3*position, screenWidth/2, screenHeight/2-100);
		T.pic.drawNumber(g, p, Pic.get(5), position, screenWidth/2+10, screenHeight/2-100, 4);
		T.pic.drawImage(g, p, Pic.get(4), screenWidth/2+10, screenHeight/2-100, 3);
		T.pic.drawImage(g, p, Pic.get(6), screenWidth/2, screenHeight/2+100, 0);
		p.setColor(Color.rgb(0, 255, 0));
		switch (stage) {
		case 0:
			break;
		case 1:
			
			break;
		case 2:
			
			break;
		case 3:
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void handleTouch() {
	}
	
	@Override
	public final void update() {
		// The refresh fires only after the shown number has reached 100, not as soon as loading
		// ends.
		if (!BFFAActivity.instance.loading && position==maxProgress) {
			switch (stage) {
			case 0:
				break;
			case 1:
				BFFAActivity.instance.refreshLogo();
				break;
			case 2:
				BFFAActivity.instance.refreshMenu();
				break;
			case 3:
				BFFAActivity.instance.refreshGame();
				break;
			default:
				break;
			}
		}
		if (!BFFAActivity.instance.loading) {
			progress=maxProgress;
		}else {
			if (progress<=maxProgress-10) {
				currentTime=System.currentTimeMillis();
				if (currentTime-lastStepTime>=stepIntervalMs) {
					lastStepTime=currentTime;
					// Each step adds 9 plus T.random(2), and stepping stops once progress is above
					// 90.
					progress+=T.random(2)+9;
				}
			}
				
		}
	}
	
	@Override
	public final void release() {
		
	}

}
