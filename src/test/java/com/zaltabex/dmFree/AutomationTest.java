package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.EditorState;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.drum.graphics.Paints;
import com.zaltabex.drum.view.TrackListView;
import com.zaltabex.ui.CdlView;
import com.zaltabex.ui.Selectable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The automation screen: a grid of per-step values of the current track, one row per sound of the kit. */
@RunWith(RobolectricTestRunner.class)
public class AutomationTest {

	private AutomationActivity screen;
	private View grid;

	private void startScreen() {
		AppDriver.startApp();
		screen = Robolectric.buildActivity(AutomationActivity.class).setup().get();
		grid = AppDriver.drawn(screen.findViewById(R.id.automation_control_view));
	}

	private static float x(int step) {
		return TrackListView.W_TRK_SCROLLVIEW + (step - EditorState.getStepOffset() + 0.5f) * EditorState.getCellWidth();
	}

	private static float y(int row) {
		return (row - EditorState.getRowOffset() + 0.5f) * EditorState.getCellHeight();
	}

	private static float value(Track track, int step, int row) {
		return track.getStep(step).getValue(row);
	}

	/** Shows the command bar (CMD) and taps the command of that name. */
	private void command(int name) {
		View fixed = AppDriver.drawn(screen.findViewById(R.id.fixedBtn));
		if (AppModel.getMode() != 20) {
			AppDriver.tap(fixed, fixed.getWidth() * 3 / 8, fixed.getHeight() / 2);
		}
		CdlView bar = AppDriver.drawn((CdlView) screen.findViewById(R.id.contextualBtn));
		for (Selectable item : bar.getItems(0)) {
			if (item.isVisible() && item.getLabel().equals(screen.getString(name))) {
				AppDriver.tap(bar, item.getBounds().centerX(), item.getBounds().centerY());
				return;
			}
		}
		throw new AssertionError("no command " + screen.getString(name));
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tapsStepCellsLongPressClearsAStepScrollMovesTheGrid() {
		startScreen();
		Track track = AppModel.getCurrentTrack();
		// row 0 is a sound on channel 10: empty, 0, 1, empty
		for (float expected : new float[] { 0, 1, -1 }) {
			AppDriver.tap(grid, x(3), y(0));
			assertEquals(expected, value(track, 3, 0), 0);
		}
		// row 6 is on channel 1: it rises by a tenth a tap
		AppDriver.tap(grid, x(5), y(6));
		AppDriver.tap(grid, x(5), y(6));
		assertEquals(0.1f, value(track, 5, 6), 1e-5);
		AppDriver.tap(grid, x(5), y(2)); // and row 2 on that step

		AppDriver.longPress(grid, x(5), y(0));
		for (int row = 0; row < 8; row++) {
			assertEquals(-1, value(track, 5, row), 0);
		}

		// all eight rows fit: a sideways drag scrolls the steps only, and the grid draws there
		AppDriver.drag(grid, grid.getWidth() - 10, 50, grid.getWidth() - 210, 50);
		int first = (int) EditorState.getStepOffset();
		assertTrue(first > 0);
		assertEquals(0, EditorState.getRowOffset(), 0);
		AppDriver.drawn(grid);
		AppDriver.tap(grid, x(first + 1), y(7));
		assertEquals(0, value(track, first + 1, 7), 0);

		// on the side bar a long press empties the row on every step, and no step is changed besides
		EditorState.setStepOffset(0);
		track.getStep(0).setValue(0, 2, 0.5f);
		track.getStep(3).setValue(3, 6, 0.3f);
		AppDriver.tap(AppDriver.drawn(grid), TrackListView.W_TRK_SCROLLVIEW - 5, y(2));
		AppDriver.longPress(grid, TrackListView.W_TRK_SCROLLVIEW - 5, y(6));
		assertEquals(0.5f, value(track, 0, 2), 0);
		assertEquals(-1, value(track, 3, 6), 0);
	}

	@Test
	public void fadeModesSpreadAValueAndRazEmptiesTheTrackOrAll() {
		startScreen();
		Track track = AppModel.getCurrentTrack();
		Track other = Model.getInstance().getDrumkit().getTracks().get(track.getId() == 1 ? 2 : 1);
		other.getStep(9).setValue(9, 7, 0.5f);
		try {
			command(R.string.tbcAutoFadeIn); // every second step, a tenth higher
			AppDriver.tap(grid, x(2), y(6));
			AppDriver.tap(grid, x(2), y(6));
			assertEquals(0.2f, value(track, 4, 6), 1e-5);
			assertEquals(0.3f, value(track, 6, 6), 1e-5);
			command(R.string.tbcAutoSlowFadeOut); // every eighth step, a tenth lower
			AppDriver.tap(grid, x(1), y(7));
			for (int i = 0; i < 3; i++) {
				AppDriver.tap(grid, x(1), y(7));
			}
			assertEquals(0.3f, value(track, 1, 7), 1e-5);
			assertEquals(0.2f, value(track, 9, 7), 1e-5);
			assertEquals(0.1f, value(track, 17, 7), 1e-5);

			command(R.string.tbcAutoRazTrack);
			confirm();
			assertEquals(-1, value(track, 4, 6), 0);
			assertEquals(-1, value(track, 9, 7), 0);
			assertEquals(0.5f, value(other, 9, 7), 0);

			command(R.string.tbcAutoRazAll);
			confirm();
			assertEquals(-1, value(other, 9, 7), 0);
		} finally {
			EngineModel.setSlowFadeOut(false);
			AppModel.setSpeedMode(10);
		}
	}

	/** The step the grid marks as playing, -1 when it marks none. */
	private int markedStep() {
		ShadowLooper.idleMainLooper();
		final List<RectF> marks = new ArrayList<RectF>();
		grid.draw(new Canvas() {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				if (paint == Paints.getCurrentStepPaint()) {
					marks.add(new RectF(rect));
				}
			}
		});
		return marks.isEmpty() ? -1 : (int) ((marks.get(0).centerX() - TrackListView.W_TRK_SCROLLVIEW) / EditorState.getCellWidth() + EditorState.getStepOffset());
	}

	/**
	 * Waits up to five seconds for the grid to mark a shown step other than that one (the player
	 * runs faster than real time here, so the marker may be past the shown steps for a while).
	 */
	private int markedStepOtherThan(int step) throws InterruptedException {
		int marked = -1;
		for (int i = 0; i < 1000 && (marked == step || marked < 0); i++) {
			Thread.sleep(5);
			marked = markedStep();
		}
		return marked;
	}

	@Test
	public void playHeadMarkerFollowsThePlayingStep() throws InterruptedException {
		startScreen();
		EditorState.setStepOffset(0);
		assertEquals(-1, markedStep());
		View fixed = AppDriver.drawn(screen.findViewById(R.id.fixedBtn));
		AppDriver.tap(fixed, fixed.getWidth() / 8, fixed.getHeight() / 2); // PLAY
		try {
			int first = markedStepOtherThan(-1);
			assertTrue(first >= 0);
			int next = markedStepOtherThan(first);
			assertTrue(next >= 0 && next != first);
		} finally {
			EngineModel.stop();
		}
	}

	@Test
	public void engineCallsFromItsWorkerThreadReachTheScreen() throws InterruptedException {
		startScreen();
		Model.getInstance().setTransportBar_displayMode(20);
		try {
			assertNull(AppDriver.onWorker(() -> Command.getInstance().notifyDrumkitChanged()));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.contextualBtn).getVisibility());
			assertNull(AppDriver.onWorker(() -> AppModel.getController().refresh()));
		} finally {
			Model.getInstance().setTransportBar_displayMode(10);
		}
	}
}
