package com.zaltabex.dmFree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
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

	/** Draws the view once, as the screen would: the Or views size their parts while drawing. */
	public static <V extends View> V drawn(V view) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
		return view;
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

	private static void touch(View view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
