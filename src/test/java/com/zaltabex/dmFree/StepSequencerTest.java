/*
 * Step sequencer tests that drive the grid, the transport bar's command strip, the pattern library
 * and a bare list browser through taps, long presses and drags on the drawn views. Every test but
 * the browser one calls open(), which fills the shared step, view and pattern fields that all the
 * helpers read. x() and y() turn a step and a track into the pixel centre of its cell from the
 * model's cell sizes and scroll position, so they stay right after a scroll or a zoom. The
 * FrameTap shadow set on the class collects the audio a preview writes, which the first test
 * compares with the track's sample.
 */
package com.zaltabex.dmFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Note;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.dmlib.widget.ListBrowserView;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.view.ListBrowser;
import com.zaltabex.drum.view.MenuGridView;
import com.zaltabex.drum.view.StepSequencerView;
import com.zaltabex.drum.view.bottom.TransportBarView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameTap.class)
public class StepSequencerTest {

	/**
	 * Filled by open(); the helpers below read these fields, so a test that uses them must call
	 * open() first.
	 */
	private StepSequencerActivity step;
	private StepSequencerView view;
	private Pattern pattern;

	@Test
	public void gridCellsTrackNamesAndScroll() throws InterruptedException {
		open();
		// Each tap on a cell moves its velocity on from 0 to 1, then to 2, then back to 0, as the
		// three taps on step 1 of track 3 check.
		tapCell(1, 3);
		assertEquals(1, pattern.getNote(1, 3).getVelo());
		tapCell(1, 3);
		assertEquals(2, pattern.getNote(1, 3).getVelo());
		tapCell(1, 3);
		assertEquals(0, pattern.getNote(1, 3).getVelo());

		// a long press makes a loop note: pitch 0, full velocity, whatever the track
		AppDriver.longPress(view, x(2), y(5));
		Note loop = pattern.getNote(2, 5);
		assertTrue(loop.isLoopNote());
		assertEquals(0, loop.getPitch());
		assertEquals(Note.MAX_VELO_FOR_NOTE, loop.getVelo());
		assertEquals(2, pattern.getLoopPoint(5));

		Track snare = Model.getInstance().getDrumkit().getTracks().get(1);
		FrameTap.writes.clear();
		// x = 30 lies left of the grid, whose first column starts at 76 px, so the tap lands on
		// the name of track 1.
		AppDriver.tap(view, 30, y(1)); // the name previews the sound
		short[] sound = snare.getSample().getRawMusic();
		// Arrays.copyOf trims or zero-pads the first write to the sample's length, so only that
		// prefix is compared.
		assertArrayEquals(sound, Arrays.copyOf(FrameTap.await(1).get(0), sound.length));
		AppDriver.longPress(view, 30, y(3)); // and opens the piano roll on the track
		assertEquals(PianorollActivity.class.getName(),
				Shadows.shadowOf(step).getNextStartedActivity().getComponent().getClassName());
		// The long press was on the row of track 3, so that track becomes the current one.
		assertEquals(3, BarManager.getInstance().getCurrentTrack().getId());
		AppDriver.unfold(view);
		Rect play = view.getTransportBarView().getOrStartBtn().getRect();
		AppDriver.longPress(view, play.centerX(), play.centerY()); // a long press on PLAY records, as on the menu
		AppDriver.awaitPlaying(true);
		assertTrue(Command.getInstance().isRecording());
		AppDriver.tapBar(view, play.centerX());
		AppDriver.awaitPlaying(false);

		// scroll to the last steps and tracks: the first cell on screen is then step 8 of track 4
		AppDriver.drag(view, 400, 250, 100, 10);
		assertEquals(8, Model.getInstance().getStartVisuStep());
		assertEquals(4, Model.getInstance().getStartVisuTrack());
		assertEquals(0, pattern.getNote(8, 4).getVelo());
		// (80, 5) falls just inside the first column at 76 px and the first row, which after the
		// scroll is step 8 of track 4.
		AppDriver.tap(view, 80, 5);
		assertEquals(1, pattern.getNote(8, 4).getVelo());
		// Dragging the same distance the other way brings both the step and track scroll back to
		// 0.
		AppDriver.drag(view, 100, 10, 400, 250);
		assertEquals(0, Model.getInstance().getStartVisuStep());
		assertEquals(0, Model.getInstance().getStartVisuTrack());
		// a slow scroll, 10 px a move, goes 100 px / 12 steps forward to the last 8 steps, and back
		AppDriver.drag(view, 400, 100, 300, 100);
		assertEquals(8, Model.getInstance().getStartVisuStep());
		AppDriver.drag(view, 300, 100, 400, 100);
		assertEquals(0, Model.getInstance().getStartVisuStep());

		// a pattern of ten tracks shows every step, numbered at its four measures; a grid with no pattern yet scrolls
		view.setPattern(new Pattern(16, 10, "ten"));
		// Each line of the screen text is one drawn string, so the first four lines must be the
		// measure numbers 1 to 4.
		assertTrue(AppDriver.screenText(view).startsWith("1\n2\n3\n4\n"));
		view.setPattern(pattern);
		// Nothing is asserted here: a grid without a pattern only has to take the drag.
		AppDriver.drag(new StepSequencerView(step), 100, 50, 100, 250);

		// BACK sits at the right end of the transport bar, so the tap is 5 px in from its right
		// edge.
		AppDriver.tapBar(view, view.getTransportBarView().getRect().right - 5); // BACK
		assertTrue(step.isFinishing());
	}

	@Test
	public void commandsEditThePattern() {
		open();
		TransportBarView bar = view.getTransportBarView();
		Rect cmd = bar.getCmdBarView().getRect();
		AppDriver.showCommands(view, true);
		// Dragging the command strip to the right scrolls it back to its first command.
		AppDriver.drag(view, cmd.left + 20, cmd.centerY(), cmd.right - 20, cmd.centerY());
		assertEquals(0, Model.getInstance().getStartBtnId());

		// The XML is a snapshot of the whole pattern, so COPY, CLEAR and PASTE must give back
		// every note and setting.
		String beat = pattern.toXml();
		AppDriver.command(view, 5); // COPY
		AppDriver.command(view, 0); // CLEAR
		// count(0, 8) counts the notes on tracks 0 to 7 over every step; CLEAR must leave none.
		assertEquals(0, count(0, 8));
		AppDriver.command(view, 6); // PASTE
		assertEquals(beat, pattern.toXml());

		AppDriver.command(view, 1); // FILL: kick on every beat, snare on every off-beat
		// s takes 0, 4, 8 and 12, so track 0 is checked on those steps and track 1 on steps 2, 6,
		// 10 and 14.
		for (int s = 0; s < 16; s += 4) {
			assertTrue(pattern.getNote(s, 0).getVelo() > 0);
			assertTrue(pattern.getNote(s + 2, 1).getVelo() > 0);
		}
		AppDriver.command(view, 2); // BASS: notes and loop points on the toms
		assertTrue(pattern.getNote(0, 6).getVelo() > 0 && pattern.getNote(2, 7).getVelo() > 0);
		assertEquals(4, pattern.getLoopPoint(6));
		assertEquals(Track.ARPEGE_RAND, Model.getInstance().getDrumkit().getTracks().get(6).getArpegeMode());
		assertEquals(Track.ARPEGE_NONE, Model.getInstance().getDrumkit().getTracks().get(0).getArpegeMode());

		AppDriver.drag(view, cmd.right - 20, cmd.centerY(), cmd.left + 20, cmd.centerY());
		assertEquals(3, Model.getInstance().getStartBtnId());
		String filled = pattern.toXml();
		// ALT is repeated up to 20 times until the XML differs, so a run where a single ALT leaves
		// the pattern as it was still passes.
		for (int i = 0; i < 20 && filled.equals(pattern.toXml()); i++) {
			AppDriver.command(view, 3); // ALT
		}
		assertNotEquals(filled, pattern.toXml());

		int size = Model.getInstance().getSize_step();
		AppDriver.command(view, 8); // ZOOM grows the cells, and past 100 px fits them to the screen again
		assertEquals(size + 12, Model.getInstance().getSize_step());
		// Each ZOOM adds 12 px until the size passes 100 px and is reset, so at most eight more
		// taps bring it back to the starting size.
		for (int i = 0; i < 8 && Model.getInstance().getSize_step() != size; i++) {
			AppDriver.command(view, 8);
		}
		assertEquals(size, Model.getInstance().getSize_step());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // earlier messages go
		AppDriver.command(view, 9); // TM SIG: 4/4 to 5/4
		// 5 steps per measure over the 4 measures gives 20 steps; MES then makes 5 measures, so
		// 25.
		assertEquals(5, pattern.getNbStepsPerMes());
		assertEquals(20, pattern.getNbSteps());
		assertTrue(AppDriver.screenText(view).contains("Set Time Signature to 5/4 steps/mes"));
		AppDriver.command(view, 10); // MES: 4 to 5
		assertEquals(25, pattern.getNbSteps());
		assertTrue(AppDriver.screenText(view).contains("Set 5 measures"));
		for (int i = 0; i < 3; i++) {
			AppDriver.command(view, 10); // MES: 8 measures of 5/4, past the 32 steps of the bundled patterns
		}
		// Three more MES taps give 8 measures of 5 steps, 40 in all, so step 39 is the last step
		// and a note there checks that PASTE reaches it.
		pattern.getNote(39, 2).setVelo(2);
		String longBeat = pattern.toXml();
		AppDriver.drag(view, cmd.left + 20, cmd.centerY(), cmd.right - 20, cmd.centerY());
		AppDriver.command(view, 5); // COPY
		AppDriver.command(view, 0); // CLEAR
		AppDriver.command(view, 6); // PASTE gives back every step
		assertEquals(longBeat, pattern.toXml());
		// Set straight on the pattern, without a command, to reach one measure of four steps for
		// BASS.
		pattern.setNbStepsPerMes(4);
		pattern.setNbMeasures(1);
		AppDriver.command(view, 2); // BASS on one measure of four steps: the four steps, no loop point
		assertTrue(pattern.getNote(0, 6).getVelo() > 0 && pattern.getNote(3, 6).getVelo() > 0 && pattern.getNote(2, 7).getVelo() > 0);
		assertEquals(4, pattern.getLoopPoint(6));

		AppDriver.command(view, 7); // REN
		RenamePatternDialog rename = (RenamePatternDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.editTextPatternName)).setText("intro");
		rename.findViewById(R.id.btnOk).performClick();
		assertEquals("intro", pattern.getDisplayName());

		AppDriver.command(view, 4); // LIB
		assertEquals(PatternLibraryActivity.class.getName(),
				Shadows.shadowOf(step).getNextStartedActivity().getComponent().getClassName());

		// a bar narrower than twelve icons, then one with room for more commands than there are
		TransportBarView narrow = new TransportBarView(step, TransportBarView.MODE_PATSEQ);
		// A bar 8 px wide, then 20 px, and a scroll with null events, must neither throw nor move
		// the start button from 0.
		narrow.setSize(0, 0, 8, 50);
		narrow.setSize(0, 0, 20, 50);
		narrow.getCmdBarView().scroll(null, null, 10, 0);
		assertEquals(0, Model.getInstance().getStartBtnId());
		narrow.getCmdBarView().draw(new Canvas());
	}

	@Test
	public void libraryBrowsesUsesAndCancels() {
		open();
		AppDriver.showCommands(view, true);
		Rect cmd = view.getTransportBarView().getCmdBarView().getRect();
		AppDriver.drag(view, cmd.left + 20, cmd.centerY(), cmd.right - 20, cmd.centerY());
		AppDriver.command(view, 4); // LIB
		PatternLibraryActivity library = AppDriver.next(step);
		ListBrowser browser = AppDriver.drawn((ListBrowser) library.findViewById(R.id.lbv_patternLib));
		List<Pattern> patterns = Model.getInstance().getPatternLib().getPatterns();
		// The library opens on its first pattern.
		assertEquals(patterns.get(0), library.getSelectedPattern());

		AppDriver.longPress(browser, browser.getWidth() / 2, browser.getHeight() / 2); // nothing happens
		AppDriver.tap(browser, browser.getWidth() - 10, browser.getHeight() / 2); // >
		assertEquals(patterns.get(1), library.getSelectedPattern());
		assertTrue(AppDriver.screenText(view).contains("2/32 - funk")); // the message names the pattern now shown
		// A second > goes to the third pattern and < comes back, so the second one is selected
		// again.
		AppDriver.tap(browser, browser.getWidth() - 10, browser.getHeight() / 2);
		AppDriver.tap(browser, 10, browser.getHeight() / 2); // <
		assertEquals(patterns.get(1), library.getSelectedPattern());
		assertTrue(AppDriver.screenText(view).contains("2/32 - funk"));

		library.findViewById(R.id.btnOk).performClick(); // Use: copied into the song's current pattern
		assertTrue(library.isFinishing());
		assertSame(pattern, Command.getInstance().getCurrentPattern());
		// Use copies the library pattern's content into the song's own pattern object, which stays
		// the current one.
		assertEquals(patterns.get(1).toXml(), pattern.toXml());
		tapCell(1, 3);
		// A note added after Use leaves the library's pattern unchanged, so the copy is not
		// shared.
		assertEquals(0, patterns.get(1).getNote(1, 3).getVelo()); // the library stays as it was

		AppDriver.command(view, 4);
		library = AppDriver.next(step);
		// After a tap in the browser, Cancel must leave the song pattern with the note added
		// earlier.
		AppDriver.tap(AppDriver.drawn((ListBrowser) library.findViewById(R.id.lbv_patternLib)), 10, 10);
		library.findViewById(R.id.btnCancel).performClick();
		assertTrue(library.isFinishing());
		assertEquals(1, pattern.getNote(1, 3).getVelo());
	}

	@Test
	public void browserShowsAnItemOfItsNewList() {
		AppDriver.startApp();
		List<Pattern> patterns = Model.getInstance().getPatternLib().getPatterns();
		ListBrowserView browser = new ListBrowserView();
		browser.setSize(0, 0, 800, 80);
		browser.setList(patterns.subList(0, 3));
		browser.singleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 750, 40, 0)); // >
		browser.singleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 750, 40, 0)); // > to the third
		// The list shrinks from three items to one while the third is selected, and the browser
		// must fall back to the first.
		browser.setList(patterns.subList(0, 1));
		assertTrue(drawnText(browser).contains("1/1 - " + patterns.get(0).getDisplayName()));

		browser = new ListBrowserView();
		browser.setSize(0, 0, 800, 80);
		// < on a browser with no list yet must not throw, and the list set later starts at its
		// first item.
		browser.singleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 40, 0)); // < on the empty list
		browser.setList(patterns.subList(0, 2));
		assertTrue(drawnText(browser).contains("1/2 - " + patterns.get(0).getDisplayName()));
	}

	private static String drawnText(ListBrowserView browser) {
		// A Canvas with no bitmap still records drawn text in Robolectric's shadow, which is read
		// back one string per line.
		Canvas canvas = new Canvas();
		browser.draw(canvas);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < Shadows.shadowOf(canvas).getTextHistoryCount(); i++) {
			text.append(Shadows.shadowOf(canvas).getDrawnTextEvent(i).text).append('\n');
		}
		return text.toString();
	}

	/** Opens the step sequencer from the menu, on pattern 1 of the bundled song, unscrolled. */
	private void open() {
		// The tap at the top middle of the menu grid opens the step sequencer, on pattern "beat1".
		MenuGridActivity menu = AppDriver.startApp();
		MenuGridView grid = AppDriver.drawn((MenuGridView) menu.findViewById(R.id.gridview));
		AppDriver.tap(grid, grid.getWidth() / 2, 20);
		step = AppDriver.next(menu);
		view = AppDriver.drawn(step.getStepSequencerView());
		pattern = Command.getInstance().getCurrentPattern();
		assertEquals("beat1", pattern.getDisplayName());
	}

	private void tapCell(int s, int t) {
		AppDriver.tap(view, x(s), y(t));
	}

	private int x(int s) {
		// The grid starts 76 px from the left; with a 40 px step and no scroll, step 1 maps to 76
		// + 40 + 20 = 136.
		int size = Model.getInstance().getSize_step();
		return 76 + (s - Model.getInstance().getStartVisuStep()) * size + size / 2;
	}

	private int y(int t) {
		// The rows start at the top of the view with no offset, and track rows scroll by
		// getStartVisuTrack.
		int size = Model.getInstance().getSize_track();
		return (t - Model.getInstance().getStartVisuTrack()) * size + size / 2;
	}

	/**
	 * fromTrack is included and toTrack left out; every step of the pattern is counted.
	 */
	private int count(int fromTrack, int toTrack) {
		int n = 0;
		for (int s = 0; s < pattern.getNbSteps(); s++) {
			for (int t = fromTrack; t < toTrack; t++) {
				n += pattern.getNote(s, t).getVelo() > 0 ? 1 : 0;
			}
		}
		return n;
	}
}
