/*
 * Drives the fixed, pattern, contextual and track-selector bars of the demo drumkit and demo
 * sample screens by tapping the centres of their cells. tapCell() treats each bar as one row split
 * into n equal cells, so a test passes the cell count that bar is laid out with. Play state is
 * awaited through AppDriver, commands that ask first are confirmed through the latest alert
 * dialog, and tests that change the variation flag or the speed mode set them back at the end.
 */
package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Song;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.view.header.TrackSelectorView;
import com.zaltabex.ui.CdlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The bars of the later-version screens, driven on the demo kit and demo sample screens. */
@RunWith(RobolectricTestRunner.class)
public class TransportBarsTest {

	/**
	 * The app is started first so the model holds a song and drumkit before the screen is built.
	 */
	private static ChooseDemoDrumkitActivity kitScreen() {
		AppDriver.startApp();
		return Robolectric.buildActivity(ChooseDemoDrumkitActivity.class).setup().get();
	}

	/** Taps the middle of cell i of n in a one-row bar. */
	private static void tapCell(View bar, int i, int n) {
		// Cell i of n has its centre at width * (2i + 1) / 2n; for an 800 px bar, cell 2 of 8 is
		// tapped at 800 * 5 / 16 = 250.
		AppDriver.tap(AppDriver.drawn(bar), bar.getWidth() * (2 * i + 1) / (2 * n), bar.getHeight() / 2);
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void fixedBarPlaysStopsAndRecords() throws InterruptedException {
		View fixed = kitScreen().findViewById(R.id.fixedBtn);
		tapCell(fixed, 0, 4);
		AppDriver.awaitPlaying(true);
		tapCell(fixed, 0, 4);
		AppDriver.awaitPlaying(false);

		// A long press at width / 8 is the centre of the first of four cells, the same play cell,
		// and starts recording.
		AppDriver.longPress(AppDriver.drawn(fixed), fixed.getWidth() / 8, fixed.getHeight() / 2);
		AppDriver.awaitPlaying(true);
		assertTrue(Command.getInstance().isRecording());
		tapCell(fixed, 0, 4);
		AppDriver.awaitPlaying(false);
		assertFalse(Command.getInstance().isRecording());
	}

	@Test
	public void fixedBarSwitchesSongModeAndBars() {
		ChooseDemoDrumkitActivity screen = kitScreen();
		View fixed = screen.findViewById(R.id.fixedBtn);
		Song song = Model.getInstance().getSong();
		boolean songMode = song.isSequenced();
		// The third cell switches song mode; the test checks against the mode it started with.
		tapCell(fixed, 2, 4);
		assertEquals(!songMode, song.isSequenced());

		tapCell(fixed, 1, 4); // CMD: the command bar in place of the pattern bar
		assertEquals(View.VISIBLE, screen.findViewById(R.id.contextualBtn).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.patternList).getVisibility());
		tapCell(fixed, 1, 4);
		assertEquals(View.GONE, screen.findViewById(R.id.contextualBtn).getVisibility());

		tapCell(fixed, 3, 4); // MENU switches the bars too
		assertEquals(View.VISIBLE, screen.findViewById(R.id.contextualBtn).getVisibility());
		// Speed mode is left at 10, as the contextual bar test also does in its finally block.
		AppModel.setSpeedMode(10);
	}

	@Test
	public void patternBarSelectsAndScrolls() {
		AppDriver.startApp();
		Song song = Model.getInstance().getSong();
		// The first pattern is made current so the bar shows its first cell from the start,
		// without scrolling.
		Command.getInstance().setCurrentPattern(song.getPatterns().get(0)); // shown from the first cell
		Command.getInstance().setSequenced(true);
		View bar = Robolectric.buildActivity(ChooseDemoDrumkitActivity.class).setup().get().findViewById(R.id.patternList);
		tapCell(bar, 2, 8);
		assertSame(song.getPatterns().get(2), Command.getInstance().getCurrentPattern());
		// Picking a pattern on the bar also turns song mode off.
		assertFalse(song.isSequenced());

		AppDriver.drag(bar, bar.getWidth() - 5, bar.getHeight() / 2, 5, bar.getHeight() / 2);
		int scroll = AppModel.getPatternListScroll();
		assertTrue(scroll > 0);
		tapCell(bar, 0, 8);
		int cell = bar.getWidth() / 8;
		// After the scroll, cell 0's centre is cell / 2 + scroll px into the list; with cell 100
		// and scroll 150 that is (50 + 150) / 100, pattern 2.
		assertSame(song.getPatterns().get((cell / 2 + scroll) / cell), Command.getInstance().getCurrentPattern());
	}

	@Test
	public void contextualBarCommandsActOnEngineAfterConfirmation() {
		ChooseDemoDrumkitActivity screen = kitScreen();
		tapCell(screen.findViewById(R.id.fixedBtn), 1, 4); // CMD shows the command bar
		View bar = screen.findViewById(R.id.contextualBtn);
		Track track = Model.getInstance().getDrumkit().getTracks().get(0);
		// A controller value on tick 5 gives the first command something to clear.
		track.getTickNotes()[5].setControler(11); // a recorded volume move
		Song song = Model.getInstance().getSong();
		// The variation flag is saved so the finally block can restore it after VAR toggles it.
		boolean variation = Command.getInstance().isVariation();
		try {
			// the song set: RAZ, RAZ AUTO, RAZ SONG, RND PITCH, VAR, ...
			tapCell(bar, 1, 5);
			confirm();
			assertEquals(0, track.getTickNotes()[5].getControler());

			// After confirmation, every step of every song pattern must have zero velocity on
			// tracks 0 to 7.
			tapCell(bar, 2, 5);
			confirm();
			for (Pattern pattern : song.getPatterns()) {
				for (int step = 0; step < pattern.getNbSteps(); step++) {
					for (int t = 0; t < 8; t++) {
						assertEquals(0, pattern.getNote(step, t).getVelo());
					}
				}
			}

			// VAR toggles the flag at once, with no dialog to confirm.
			tapCell(bar, 4, 5);
			assertEquals(!variation, Command.getInstance().isVariation());
		} finally {
			Command.getInstance().setVariation(variation);
			AppModel.setSpeedMode(10);
		}
	}

	@Test
	public void trackSelectorChangesCurrentTrack() {
		AppDriver.startApp();
		View selector = Robolectric.buildActivity(ChooseDemoSampleActivity.class).setup().get().findViewById(R.id.trackSelector);
		tapCell(selector, 3, 8);
		assertSame(Model.getInstance().getDrumkit().getTracks().get(3), BarManager.getInstance().getCurrentTrack());
		// The fourth item of the first row is drawn as selected once its track is current.
		assertTrue(((CdlView) AppDriver.drawn(selector)).getItems(0).get(3).isSelected());

		// a selector made before the song is loaded shows the tracks once it is
		Song song = Model.getInstance().getSong();
		// The selector is built while no song is loaded, and once the song is back it must still
		// draw one item per track, 8 here.
		Model.getInstance().setSong(null);
		TrackSelectorView early = new TrackSelectorView(selector.getContext());
		Model.getInstance().setSong(song);
		assertEquals(8, AppDriver.drawn(early).getItems(0).size());
	}
}
