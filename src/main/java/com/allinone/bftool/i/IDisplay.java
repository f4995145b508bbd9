/*
 * Runs the game loop on the main thread: every 50 ms the frame copies the pressed pointers into
 * ICanvas.touchPoints, lets the current canvas handle touches and update, then draws into a 480 x
 * 800 bitmap that onDraw stretches over the view. The loop runs only while the view is attached,
 * and setCanvas must be called before its first frame.
 */
package com.allinone.bftool.i;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.bf.sound.MuAuPlayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game's view. Every 50 ms the current canvas handles the touches, updates and draws into a
 * 480 x 800 frame, which is scaled to the view; touches are mapped back into that space.
 */
public class IDisplay extends View {
	public static IDisplay instance;
	private ICanvas current;
	private Bitmap frameBitmap;
	private Canvas frameCanvas;
	private Paint paint = new Paint();
	private Handler handler = new Handler();
	private HashMap pressed = new HashMap();
	// Pointers released before any frame saw their last position; they go after the next frame.
	private ArrayList released = new ArrayList();
	/**
	 * False after a down or move that no frame has copied yet; an up then waits in released
	 * instead of removing its pointer at once.
	 */
	private boolean seen;

	private final Runnable frame = new Runnable() {
		public void run() {
			ICanvas.touchPoints.clear();
			ICanvas.touchPoints.putAll(pressed);
			seen = true;
			current.handleTouch();
			current.update();
			// Removed only after handleTouch and update, so a tap whose down and up both fall
			// between two frames still shows its point for one frame and is gone in the next.
			for (int i = 0; i < released.size(); i++) {
				pressed.remove(released.get(i));
			}
			released.clear();
			frameCanvas.drawColor(Color.BLACK);
			current.draw(frameCanvas, paint);
			invalidate();
			handler.postDelayed(this, 50);
		}
	};

	public IDisplay(Context context) {
		super(context);
		instance = this;
		frameBitmap = Bitmap.createBitmap(ICanvas.screenWidth, ICanvas.screenHeight, Bitmap.Config.ARGB_8888);
		frameCanvas = new Canvas(frameBitmap);
	}

	public final void setCanvas(ICanvas canvas) {
		if (current != null) {
			// The old canvas stops before the new one initialises.
			current.stop();
		}
		current = canvas;
		canvas.init();
	}

	public final void muteSound() {
		MuAuPlayer.instance.stopMusic();
		MuAuPlayer.instance.stopAllEffects();
		MuAuPlayer.instance.release();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.post(frame);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(frameBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		Integer id = Integer.valueOf(event.getPointerId(index));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// A new Point for each press, which ACTION_MOVE then moves in place; UIButton tells
			// presses apart by this object's identity.
			pressed.put(id, new Point(toScreenX(event.getX(index)), toScreenY(event.getY(index))));
			seen = false;
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				Point point = (Point) pressed.get(Integer.valueOf(event.getPointerId(i)));
				if (point != null) {
					point.set(toScreenX(event.getX(i)), toScreenY(event.getY(i)));
				}
			}
			seen = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			if (seen) {
				pressed.remove(id);
			} else {
				released.add(id);
			}
			break;
		}
		return true;
	}

	private int toScreenX(float x) {
		// Example: a 720 px wide view and x = 360 give 360 * 480 / 720 = 240.
		return (int) (x * ICanvas.screenWidth / getWidth());
	}

	private int toScreenY(float y) {
		return (int) (y * ICanvas.screenHeight / getHeight());
	}
}
