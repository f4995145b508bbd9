package com.bf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.allinone.bftool.i.ICanvas;
import com.bf.aabc_dglmywzn_cj.BFFAActivity;
import com.bf.db.DB;
import com.bf.sound.MuAuPlayer;
import com.bf.status.PS;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the game as a user would: the real Activity, touches on its view in the game's 480 x 800
 * space, frames run by the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
	protected ActivityController<BFFAActivity> controller;
	protected BFFAActivity activity;

	/**
	 * Starts the game; saved data and sound settings of an earlier test are dropped first.
	 */
	protected BFFAActivity startFresh() throws Exception {
		PS.soundEnabled = false;
		PS.musicEnabled = false;
		MuAuPlayer.instance = new MuAuPlayer();
		launch();
		activity.deleteDatabase("bfframebfgame.db");
		DB.instance = new DB();
		return activity;
	}

	/**
	 * Starts the Activity; the host knows every sound's length, as a device's decoder would.
	 * The length is one no run reaches: ShadowMediaPlayer posts a looping track's completion
	 * twice each loop, so a short looping music track floods the main looper.
	 */
	protected BFFAActivity launch() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		controller = Robolectric.buildActivity(BFFAActivity.class).setup();
		activity = controller.get();
		waitMs(100);
		return activity;
	}

	/**
	 * From a fresh start through the logo, sound off, to the title menu.
	 */
	protected void toMenu() throws Exception {
		startFresh();
		waitLoaded();
		tap(420, 690);
		waitLoaded();
	}

	/**
	 * A new game in slot 1, through the play mode and the intro pages to the team screen.
	 */
	protected void toTeam(int mode) throws Exception {
		toMenu();
		tap(240, 660);
		tap(240, 250);
		assertEquals(3, menu("state"));
		tap(65, 630);
		assertEquals(6, menu("state"));
		tap(240, mode == 0 ? 350 : 450);
		assertEquals(12, menu("state"));
		tap(240, 400);
		tap(240, 400);
		assertEquals(7, menu("state"));
	}

	protected Object menu(String name) throws Exception {
		return get(activity.menuCanvas, name);
	}

	protected static Object get(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	protected static void set(Object owner, String name, Object value) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	protected void relaunch() throws Exception {
		controller.pause().stop().destroy();
		launch();
	}

	/**
	 * Runs frames for ms of game time; a load on the worker thread is awaited first.
	 */
	protected void waitMs(int ms) throws Exception {
		for (int t = 0; t < ms; t += 50) {
			while (activity.loading) {
				Thread.sleep(5);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Waits until the loading screen has handed over to the next screen.
	 */
	protected void waitLoaded() throws Exception {
		waitMs(100);
		for (int i = 0; i < 100 && current() == activity.loadingCanvas; i++) {
			waitMs(100);
		}
	}

	protected ICanvas current() throws Exception {
		return (ICanvas) get(activity.display, "current");
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				x * activity.display.getWidth() / (float) ICanvas.screenWidth,
				y * activity.display.getHeight() / (float) ICanvas.screenHeight, 0);
		activity.display.dispatchTouchEvent(event);
		event.recycle();
	}

	protected void tap(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(150);
	}

	protected void drag(int x1, int y1, int x2, int y2) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		waitMs(100);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			waitMs(50);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(150);
	}

	/**
	 * What the screen shows now.
	 */
	protected Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(activity.display.getWidth(), activity.display.getHeight(),
				Bitmap.Config.ARGB_8888);
		activity.display.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected void shot(String name) throws Exception {
		new java.io.File("target/play").mkdirs();
		FileOutputStream out = new FileOutputStream("target/play/" + name + ".png");
		screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
