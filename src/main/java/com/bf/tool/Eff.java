/*
 * Draws and animates several game screens: a dropping scene banner, a scrolling mode menu, a
 * result panel, a growing framed image, a footer that slides in and a home screen. Each screen
 * pairs an init method, which resets private fields, with a draw method and often an update
 * method, both meant to be called once per frame. Most motion eases by adding a fixed speed to a
 * velocity on each call and steps through numbered phases until a target is passed, then snaps to
 * it. Some fields are shared, so initScroll, initMode and initTransition reset one another's yPos,
 * clip box or angle.
 */
package com.bf.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.allinone.bftool.T;
import com.allinone.bftool.i.ICanvas;
import com.allinone.bftool.pic.Pic;
import com.allinone.bftool.util.ToolPic;
import com.bf.db.DB;

public class Eff
{
	public static Eff instance = new Eff(); 

	public Eff()
	{
		instance = this;

		// The screen size is copied once here, so later changes in ICanvas are not seen.
		screenWidth = ICanvas.screenWidth;
		screenHeight = ICanvas.screenHeight;
		 
	} 
	// bounce targets for the dropping banner
	private int[] offsets=new int[]{100,-100,0};
	private int bannerY;
	private int offsetX;
	private int speed;
	private int velocity;
	private int state;
	private int sceneImage;
	public final void updateSlide()
	{
		switch (state)
		{
		
		// From setScene's start of -400 with speed 5, velocity grows 5, 10, 15 and so on, so
		// bannerY reaches 125 after 14 calls; the next call moves to phase 1 with velocity still
		// 70.
		case 0:
			if (bannerY < offsets[0])
			{
				velocity += speed;
				bannerY += velocity;
			} else
			{
				state++;
			}
			break;
		// Velocity carries over and shrinks while it is subtracted, so the banner moves back up
		// and slows: from 125 it goes to 60, 0, -55 and -105, then phase 2 starts with velocity
		// 50.
		case 1:
			if (bannerY > offsets[1])
			{
				velocity -= speed;
				bannerY -= velocity;
			} else
			{
				state++;
			}
			break;
		// Continuing that trace, bannerY goes to -50 and then 10, and the next call snaps it to
		// exactly 0 and clears velocity for the horizontal phase.
		case 2:
			if (bannerY < offsets[2])
			{
				velocity += speed;
				bannerY += velocity;
			} else
			{
				state++;
				bannerY = offsets[2];
				velocity = 0;
			}
			break;
		// offsetX goes -95, -85, -70, -50, -25 and 5, then snaps to 0; state 4 has no case, so
		// later calls change nothing.
		case 3:
			if (offsetX < 0)
			{
				velocity += speed;
				offsetX += velocity;
			} else
			{
				offsetX = 0;
				state++;
				 
			}
			break;
		}
		
	}

	public final void setScene(int scene)
	{
		sceneImage = scene;
		 
		// Starting at -400 places the banner, drawn at bannerY + 330, above the top edge.
		bannerY = -400;
		offsetX = -100;
		speed = 5;
		velocity = 0;
		state = 0;
		 
	}

	public final void drawBackdrop(Canvas g, Paint p)
	{ 
		 
		ToolPic.drawImage(g, p, Pic.get(1),screenWidth / 2, screenHeight / 2, 0);
		ToolPic.drawImage(g, p, Pic.get(sceneImage),screenWidth / 2, bannerY + 330, 0);
	 

		// The two frames mirror each other around offsetX: as it goes from -100 to 0, the left one
		// moves from x -45 to 55 and the right one from 525 to 425.
		T.pic.drawFrame(g, p, Pic.get(8),offsetX + 55, 675, 0, 2); 

		T.pic.drawFrame(g, p, Pic.get(8),425 - offsetX, 675, 1, 2); 
	}
	
	private int[] clipRect =new int[4];
	private int picHeight;
	private int picWidth;
	private int yPos;
	private int scrollStep;
	private int mode;
	private int angle;
	/**
	 * Sets up the clip box and scroll used by drawLogo, sized to the width of picture 105 and
	 * spanning rows 120 to 715; yPos starts half a picture below the bottom, so the image scrolls
	 * in from below.
	 */
	public final void initScroll()
	{
		picWidth = Pic.get(105).getWidth();
		picHeight = Pic.get(105).getHeight();
		clipRect[0] = (screenWidth - picWidth) / 2;
		clipRect[1] = 120;
		clipRect[2] = (screenWidth + picWidth) / 2;
		clipRect[3] = 715;
		yPos = clipRect[3] + picHeight / 2;
		scrollStep = 1;
		angle = 0;
	}

	/**
	 * Same set-up as initScroll but sized to picture 19, which drawMenu scrolls, and also choosing
	 * the menu mode.
	 */
	public final void initMode(int modeID)
	{
		picWidth = Pic.get(19).getWidth();
		picHeight = Pic.get(19).getHeight();
		clipRect[0] = (screenWidth - picWidth) / 2;
		clipRect[1] = 120;
		clipRect[2] = (screenWidth + picWidth) / 2;
		clipRect[3] = 715;
		mode = modeID;
		yPos = clipRect[3] + picHeight / 2;
		scrollStep = 1;
		angle = 0;
	}
 

	public final void drawMenu(Canvas g, Paint p)
	{ 

		ToolPic.drawImage(g, p, Pic.get(1),screenWidth / 2, screenHeight / 2, 0);
		ToolPic.drawImage(g, p, Pic.get(14), screenWidth / 2, screenHeight / 2, 0);
		switch (mode)
		{
		case 0:
		case 2:
			{
				g.save();
				g.clipRect(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);

				 
				ToolPic.drawImage(g, p, Pic.get(19),screenWidth / 2, yPos, 0);
				g.restore();

				// scroll upwards and wrap around below the clip area
				yPos -= scrollStep;
				// yPos is the image centre, so the wrap happens once the image has fully left
				// above the clip top; with a height of 200 it starts at 815 and wraps at 20.
				if (yPos <= clipRect[1] - picHeight / 2)
					yPos = clipRect[3] + picHeight / 2;
			}
			break;
		case 1:
			T.textTool.drawText(g, p, "", clipRect[0], clipRect[1], clipRect[2] - clipRect[0], clipRect[3] - clipRect[1], GameData.modeTextColor, GameData.modeTextSize);
			break;
		}
 
		// mode indexes both GameData arrays, so it must be a valid index into each.
		ToolPic.drawImage(g, p, Pic.get(GameData.modeTitleImages[mode]),screenWidth / 2, 67, 0);
		ToolPic.drawImage(g, p, Pic.get(GameData.modeButtonImages[mode]), 415, 740, 0);
 
		// The angle steps 5 on each draw call, so the spin speed follows the frame rate; after
		// passing 360 it restarts at 0.
		ToolPic.drawRotated(g, p, Pic.get(20), 44, 44, angle, 415, 740);
		angle += 5;
		if (angle > 360)
			angle = 0;
	}
	 
	 
	private int targetHeight;
	private int targetWidth;
	private int offsetX2;
	private int speed2;
	private int velocity2;
	private int phase2;
	private int heightAnim;
	/**
	 * Prepares drawResultPanel and updateCurtain: the panels grow from zero height, then the
	 * labels slide in from 400 pixels away.
	 */
	public final void initTransition()
	{
	 
		angle = 0;
		heightAnim = 0;
		targetHeight = Pic.get(21).getHeight();
		targetWidth = Pic.get(21).getWidth();
		phase2 = 0;
		offsetX2 = -400;
		velocity2 = 0;
		speed2 = 5;
		
	}
	public final void drawLogo(Canvas g, Paint p)
	{
		 

		ToolPic.drawImage(g, p, Pic.get(104),screenWidth / 2, screenHeight / 2, 0);
		ToolPic.drawImage(g, p, Pic.get(105),screenWidth / 2, yPos, 0);

		yPos -= scrollStep;
		if (yPos <= clipRect[1] - picHeight / 2)
			yPos = clipRect[3] + picHeight / 2;

		ToolPic.drawImage(g, p, Pic.get(93), 415, 740, 0);

	}
	public final void updateCurtain()
	{
		switch (phase2)
		{
		case 0:
			if (heightAnim < targetHeight)
			{
				velocity2 += speed2;
				heightAnim += velocity2;
			} else
			{
				// Snapped because the accelerating growth usually overshoots targetHeight.
				heightAnim = targetHeight;
				phase2++;
				velocity2 = 0;
			}
			break;
		case 1:
			if (offsetX2 < 0)
			{
				velocity2 += speed2;
				offsetX2 += velocity2;
			} else
			{
				phase2++;
				offsetX2 = 0;
				 
			}
			break;
		}
		 
	}

	public final void drawResultPanel(Canvas g, Paint p)
	{
		 

		ToolPic.drawImage(g, p, Pic.get(1),screenWidth / 2, screenHeight / 2, 0);
 
		// panel height grows while its width keeps the image's aspect ratio
		T.pic.drawScaled(g, p, Pic.get(21),screenWidth / 2 - heightAnim * targetWidth / 270 / 2, screenHeight / 2 - 150 - heightAnim / 2, heightAnim * targetWidth / 270, heightAnim);

		if( DB.instance.getRoomInfo()[0]>0){
			ToolPic.drawImage(g, p, Pic.get(22),screenWidth / 2 + offsetX2, screenHeight / 2 - 150, 0);
		}else{
			ToolPic.drawImage(g, p, Pic.get(128),screenWidth / 2 + offsetX2, screenHeight / 2 - 150, 0);
		}
		T.pic.drawScaled(g, p, Pic.get(21),screenWidth / 2 - heightAnim * targetWidth / 270 / 2, screenHeight / 2 + 150 - heightAnim / 2, heightAnim * targetWidth / 270, heightAnim);

		if( DB.instance.getRoomFlags()[0]==0){
			// The lower label uses minus offsetX2, so it slides in from the opposite side of the
			// upper one.
			ToolPic.drawImage(g, p, Pic.get(128),screenWidth / 2 - offsetX2, screenHeight / 2 + 150, 0);
		}else{
			ToolPic.drawImage(g, p, Pic.get(23),screenWidth / 2 - offsetX2, screenHeight / 2 + 150, 0);
		}
		ToolPic.drawImage(g, p, Pic.get(18), 408, 750, 0);

		ToolPic.drawRotated(g, p, Pic.get(20), 44, 44, angle, 408, 750);
		angle += 5;
		if (angle > 360)
			angle = 0;
	}
 
	private int imageHeight;
	private int imageWidth;
	private int curWidth;
	private int curHeight;
	private int growStep;
	private int phase;
	private int angle2;
	public final void initFrame()
	{
		 
		imageWidth = Pic.get(55).getWidth();  
		imageHeight = Pic.get(55).getHeight();  
		angle2 = 0;
		curWidth = 0;
		// The width starts at 0 and the height at half the image, so updateGrow widens the image
		// first and then finishes its height.
		curHeight = imageHeight / 2;
		phase = 0;
		growStep = 20; 
	}
	public final void drawSpinner(Canvas g, Paint p)
	{ 
 
 
		g.drawBitmap(Pic.get(54), 0, 0, p);
 
		T.pic.drawScaled(g, p, Pic.get(55),screenWidth / 2 - curWidth / 2, 290 - curHeight / 2, curWidth, curHeight);
 
		ToolPic.drawImage(g, p, Pic.get(56),screenWidth / 2, 645, 0);
		ToolPic.drawRotated(g, p, Pic.get(20), 44, 44, angle2,screenWidth / 2, 645);
		angle2 += 5;
		if (angle2 > 360)
			angle2 = 0;
	}
	public final void updateGrow()
	{
		switch (phase)
		{
		case 0:
			if (curWidth < imageWidth)
			{
				// For an image 310 wide, curWidth overshoots to 320 and the next call snaps it to
				// 310 and moves to phase 1.
				curWidth += growStep;
			}
			else
			{
				phase++;
				curWidth = imageWidth;
			 
			}
			break;
		case 1:
			if (curHeight < imageHeight)
			{
				// The height grows 10 per call, half the width step.
				curHeight += (growStep - 10);
			}
			else
			{
				phase++;
				curHeight = imageHeight;
			 
			}
			break;
		}
		 
	}
	private int xOffset;
	private int yOffset;
	
	 
	/**
	 * yOffset and xOffset come from initSlide and are advanced by updateSlideIn.
	 */
	public final void drawFooter(Canvas g, Paint p)
	{
		ToolPic.drawImage(g, p, Pic.get(110),screenWidth / 2, screenHeight / 2, 0);
	 
		ToolPic.drawImage(g, p, Pic.get(57),screenWidth / 2, screenHeight / 2 + yOffset - 100, 0);
		ToolPic.drawImage(g, p, Pic.get(52), 110 + xOffset, 730, 0);
		ToolPic.drawImage(g, p, Pic.get(53), 370 - xOffset, 730, 0);
 	}
	private int offsetX3;
	private int velocity3;
	private int phase3;
	private int speed3;
	public final void initSlide()
	{
		picWidth3 = Pic.get(58).getWidth();
		picHeight3 = Pic.get(58).getHeight();  
		
		offsetX3=0;
		velocity3=0;
		phase3=0;
		speed3 = 5;
		
		// The image drawn at screenHeight / 2 + yOffset - 100 therefore starts at y -250, above
		// the screen, whatever the screen height.
		yOffset = -screenHeight / 2 - 150;
		// The buttons start at x -140 and 620, outside the screen, and close in as xOffset rises
		// to 0.
		xOffset = -250;
	}
	private int picWidth3;
	private int picHeight3;
	private int curAngle;
	public final void drawHome(Canvas g, Paint p)
	{ 
		ToolPic.drawImage(g, p, Pic.get(95),screenWidth / 2, screenHeight / 2, 0);
		ToolPic.drawImage(g, p, Pic.get(96),screenWidth / 2, 350, 0);
		ToolPic.drawImage(g, p, Pic.get(62),screenWidth / 2, 715, 0);
		// curAngle is shared only with resetSpin, which restarts the spin.
		ToolPic.drawRotated(g, p, Pic.get(63), 60, 60, curAngle,screenWidth / 2, 715);
		curAngle += 5;
		if (curAngle > 360)
			curAngle = 0;

	}
	public final void updateSlideIn()
	{
		switch (phase3)
		{
		case 0:
			if (yOffset < 0)
			{
				velocity3 += speed3;
				yOffset += velocity3;
			} else
			{
				// velocity3 is cleared between phases, unlike in updateSlide, so the buttons start
				// sliding from rest.
				yOffset = 0;
				velocity3 = 0;
				phase3++;
			}
			break;
		case 1:
			if (xOffset < 0)
			{
				velocity3 += speed3;
				xOffset += velocity3;
			} else
			{
				xOffset = 0;
				velocity3 = 0;
				phase3++;
			}
			break;
		}
		
	}
	public final void drawDim(Canvas g, Paint p)
	{

		p.setColor(Color.rgb(0, 0, 0));

		p.setStyle(Paint.Style.FILL);

		// Alpha 150 out of 255 darkens the screen without hiding it.
		p.setAlpha(150);

		g.drawRect(0, 0, screenWidth, screenHeight, p);

		// Only alpha is restored, so the shared Paint keeps the black colour and the fill style.
		p.setAlpha(255);
	}
	private int screenWidth;
	private int screenHeight;
	public static void updateFail()
	{
	}
	public final void resetSpin()
	{
		curAngle = 0;
	}
	public static void initResult()
	{

	}
	public final boolean isFinished()
	{

		return finished;
	}	
	private boolean finished;
	public static void updateResult()
	{

	}

	public static void initFail()
	{ 
	}

}
