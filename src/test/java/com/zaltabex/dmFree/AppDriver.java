package com.zaltabex.dmFree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.WaveRenderer;
import com.zaltabex.dmlib.pickFile.OrListElement;
import com.zaltabex.drum.view.OrMessageView;
import com.zaltabex.drum.view.bottom.TransportBarView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user does: the launcher, the screens it starts, and touches on the drawn views. */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the launcher and passes the free version's gate with Resume. */
	public static MenuGridActivity startApp() {
		MenuGridActivity menu = Robolectric.buildActivity(MenuGridActivity.class).setup().get();
		menu.findViewById(R.id.btnResume).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return menu;
	}

	/** Builds and shows the activity that {@code from} started last, with its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the menu tile at column col, row row (three a row) and builds the screen it starts. */
	public static <T extends Activity> T tile(MenuGridActivity menu, int col, int row) {
		View grid = drawn(menu.findViewById(R.id.gridview));
		tap(grid, grid.getWidth() * (2 * col + 1) / 6, grid.getHeight() * (2 * row + 1) / 6);
		return next(menu);
	}

	/** Taps the file picker's row titled title. */
	public static void pick(Activity picker, String title) {
		ListView list = picker.findViewById(R.id.ListView01);
		for (int i = 0; i < list.getCount(); i++) {
			if (((OrListElement) list.getItemAtPosition(i)).getTitleString().equals(title)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Draws the view once, as the screen would: the Or views size their parts while drawing. */
	public static <V extends View> V drawn(V view) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
		return view;
	}

	/** Draws the view and returns the texts drawn on it (labels, messages), one a line. */
	public static String screenText(View view) {
		ShadowCanvas shadow = Shadows.shadowOf(paint(view));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			text.append(shadow.getDrawnTextEvent(i).text).append('\n');
		}
		return text.toString();
	}

	/** Unfolds the view's transport bar when it is folded, and draws the view (the bar shows or hides its parts then). */
	public static void unfold(OrMessageView view) {
		if (!Model.getInstance().isTransportbar_expanded()) {
			tap(view, 1, view.getTransportBarView().getRect().centerY());
		}
		paint(view);
	}

	/** Taps the view's transport bar at x, once unfolded, and draws the view again. */
	public static void tapBar(OrMessageView view, float x) {
		unfold(view);
		tap(view, x, view.getTransportBarView().getRect().centerY());
		paint(view);
	}

	/** Shows the bar's commands, or its pattern list, with the bar's CMD button. */
	public static void showCommands(OrMessageView view, boolean commands) {
		unfold(view);
		TransportBarView bar = view.getTransportBarView();
		if ((Model.getInstance().getTransportBar_displayMode() == TransportBarView.PAT_LIST) == commands) {
			tapBar(view, bar.getPatternListView().getRight() + 6 + bar.getRect().width() / 24);
		}
	}

	/** Taps the command of the given index in the bar's list of commands, which must be scrolled so that it shows. */
	public static void command(OrMessageView view, int index) {
		showCommands(view, true);
		int w = view.getTransportBarView().getRect().width() / 12;
		tapBar(view, view.getTransportBarView().getCmdBarView().getLeft() + w * (index - Model.getInstance().getStartBtnId()) + w / 2);
	}

	/** Draws as drawn does, on a canvas with no bitmap: Robolectric's bitmap throws on shapes past its edge, which the grids draw once they outgrow the screen. */
	private static Canvas paint(View view) {
		ShadowLooper.idleMainLooper();
		Canvas canvas = new Canvas();
		view.draw(canvas);
		return canvas;
	}

	public static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, x, y);
		touch(view, t + 50, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
	}

	public static void longPress(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, x, y);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		touch(view, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
	}

	/** Presses at (x1, y1), moves in steps to (x2, y2) and lifts there. */
	public static void drag(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			touch(view, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(view, t + 220, MotionEvent.ACTION_UP, x2, y2);
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the note fills, which LiveNotesManager runs in threads of minimum priority. */
	public static void filled() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			try {
				if (t.getPriority() == Thread.MIN_PRIORITY) t.join(20000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the engine's call on a thread of its own, as the engine's worker does, and returns what it threw. */
	public static Throwable onWorker(Runnable call) throws InterruptedException {
		final Throwable[] thrown = new Throwable[1];
		Thread worker = new Thread(() -> {
			try {
				call.run();
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		worker.start();
		worker.join();
		ShadowLooper.idleMainLooper();
		return thrown[0];
	}

	/** Waits for the player's thread to start or stop playing. */
	public static void awaitPlaying(boolean playing) throws InterruptedException {
		for (int i = 0; i < 500 && Player.getInstance().isPlaying() != playing; i++) {
			Thread.sleep(10);
		}
		if (Player.getInstance().isPlaying() != playing) {
			throw new AssertionError("playing is not " + playing);
		}
	}

	/** The player's AudioTrack: Player.isPlaying reads its play state, so play() on it stands for PLAY without the player's thread. */
	public static AudioTrack audioTrack() {
		try {
			Field f = Player.class.getDeclaredField("audioTrack");
			f.setAccessible(true);
			return (AudioTrack) f.get(Player.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Renders the first buffers of the loop as Player.playBuf does, without its thread and its time limit. */
	public static short[] render(int buffers) {
		filled();
		int n = Player.getInstance().getOrFrameLatency();
		short[] frames = new short[buffers * n];
		for (int i = 0; i < buffers; i++) {
			WaveRenderer.getInstance().computeNewFrames(i * n, i, n, System.currentTimeMillis(), Long.MAX_VALUE);
			System.arraycopy(WaveRenderer.getInstance().getBuffer(), 0, frames, i * n, n);
		}
		return frames;
	}

	private static void touch(View view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
