package com.bf.aabc_dglmywzn_cj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.allinone.bftool.i.ICanvas;
import com.allinone.bftool.i.IDisplay;
import com.bf.canvas.GameCanvas;
import com.bf.canvas.GameLogoCanvas;
import com.bf.canvas.GameMenuCanvas;
import com.bf.canvas.LoadingCanvas;
import com.bf.pay.PayService;

/**
 * The game's activity: it holds the screens and loads each behind the loading screen.
 */
public class BFFAActivity extends Activity {
	public static BFFAActivity instance;
	public GameLogoCanvas logoCanvas;
	public LoadingCanvas loadingCanvas;
	public GameMenuCanvas menuCanvas;
	public GameCanvas gameCanvas;
	public IDisplay display;
	/**
	 * True while a screen loads on the worker thread; LoadingCanvas waits for it.
	 */
	public volatile boolean loading;
	public boolean paying;
	private ICanvas shown;

	/**
	 * 100 shows obj as a toast; 1 to 9 pay for that coin pack.
	 */
	public Handler messageHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Toast.makeText(BFFAActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what >= 1 && msg.what <= 9) {
				if (PayService.pay(msg.what)) {
					menuCanvas.addCoinPack(msg.what);
				}
				paying = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		loadingCanvas = new LoadingCanvas();
		logoCanvas = new GameLogoCanvas();
		menuCanvas = new GameMenuCanvas();
		gameCanvas = new GameCanvas();
		display = new IDisplay(this);
		setContentView(display);
		startLoad(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameCanvas.pause();
	}

	public final void startMenuLoad() {
		startLoad(2);
	}

	public final void startGameLoad() {
		startLoad(3);
	}

	/**
	 * Shows the loading screen, frees the screen being left and loads the next on a worker thread.
	 */
	private void startLoad(final int stage) {
		loading = true;
		LoadingCanvas.stage = stage;
		final ICanvas left = shown;
		shown = loadingCanvas;
		display.setCanvas(loadingCanvas);
		new Thread() {
			public void run() {
				if (left == logoCanvas) {
					logoCanvas.recycle();
				} else if (left == menuCanvas) {
					menuCanvas.releaseResources();
				} else if (left == gameCanvas) {
					gameCanvas.release();
				}
				switch (stage) {
				case 1:
					logoCanvas.reset();
					break;
				case 2:
					menuCanvas.loadResources();
					break;
				case 3:
					gameCanvas.initGame();
					break;
				}
				loading = false;
			}
		}.start();
	}

	private void show(ICanvas canvas) {
		shown = canvas;
		display.setCanvas(canvas);
	}

	public final void refreshLogo() {
		show(logoCanvas);
	}

	public final void refreshMenu() {
		show(menuCanvas);
	}

	public final void refreshGame() {
		show(gameCanvas);
	}
}
