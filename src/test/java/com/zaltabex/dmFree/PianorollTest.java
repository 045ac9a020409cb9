package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.view.MenuGridView;
import com.zaltabex.drum.view.PianorollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameTap.class)
public class PianorollTest {

	private PianorollView view;
	private Pattern pattern;

	@Test
	public void notesKeysTracksAndScroll() {
		open();
		int track = BarManager.getInstance().getCurrentTrack().getId();
		AppDriver.tap(view, view.getWidth() - 10, 20); // the track browser's >
		track = (track + 1) % 8;
		assertEquals(track, BarManager.getInstance().getCurrentTrack().getId());
		AppDriver.command(view, 0); // CLEAR
		assertEquals(0, notes(track));

		tapNote(1, 3); // the row 3 keys below the top sets pitch -3
		assertEquals(1, pattern.getNote(1, track).getVelo());
		assertEquals(-3, pattern.getNote(1, track).getPitch());
		tapNote(1, 3);
		assertEquals(2, pattern.getNote(1, track).getVelo());
		tapNote(1, 3);
		assertEquals(0, notes(track));

		short[] sound = Model.getInstance().getDrumkit().getTracks().get(track).getSample().getRawMusic();
		FrameTap.writes.clear();
		AppDriver.tap(view, 30, y(3)); // the key previews the sound at its pitch
		short[] heard = FrameTap.await(1).get(0);
		float pitch = (float) Math.pow(2, -3 / 12f);
		assertTrue(heard.length >= (int) (sound.length / pitch)); // the whole sound, slower
		for (int i = 0; i < heard.length && (int) (i * pitch) < sound.length; i++) {
			assertEquals(sound[(int) (i * pitch)], heard[i]);
		}

		AppDriver.drag(view, 300, y(2), 300, y(2) + 300); // scroll down to the highest notes
		tapNote(2, 3);
		assertEquals(9, pattern.getNote(2, track).getPitch());

		// a slow scroll, 10 px a move, goes 100 px / 12 steps forward to the last 8 steps, and back
		AppDriver.drag(view, 300, y(2), 200, y(2));
		assertEquals(8, Model.getInstance().getStartVisuStep());
		AppDriver.drag(view, 200, y(2), 300, y(2));
		assertEquals(0, Model.getInstance().getStartVisuStep());

		// a roll with no pattern yet takes taps and scrolls on its notes
		PianorollView empty = new PianorollView(view.getContext());
		empty.layout(0, 0, view.getWidth(), view.getHeight());
		AppDriver.tap(empty, 200, y(3));
		AppDriver.drag(empty, 200, y(2), 200, y(2) + 100);
	}

	@Test
	public void commandsEditTheTrack() {
		open();
		int track = BarManager.getInstance().getCurrentTrack().getId();
		AppDriver.command(view, 1); // FILL
		for (int s = 0; s < 16; s++) {
			assertEquals(s >= 8 || s % 4 == 0 ? 1 : 0, pattern.getNote(s, track).getVelo());
		}
		AppDriver.command(view, 0); // CLEAR
		assertEquals(0, notes(track));
		AppDriver.command(view, 2); // RND
		assertTrue(notes(track) > 0);
		String random = pattern.toXml();
		for (int i = 0; i < 20 && random.equals(pattern.toXml()); i++) {
			AppDriver.command(view, 3); // ALT
		}
		assertNotEquals(random, pattern.toXml());
		AppDriver.command(view, 4); // P RDN
		boolean pitched = false;
		for (int s = 0; s < 16; s++) {
			pitched |= pattern.getNote(s, track).getPitch() != 0;
		}
		assertTrue(pitched);

		// COPY the track of the longest pattern (8 measures of 8/4), PASTE it on the next one: the pattern buffer keeps its name
		pattern.setNbStepsPerMes(8);
		pattern.setNbMeasures(8);
		pattern.getNote(63, track).setVelo(2);
		String copied = pattern.getDisplayName() + ":" + BarManager.getInstance().getCurrentTrack().getDisplayName();
		String buffer = Command.getInstance().getPasteBufferPattern().getDisplayName();
		AppDriver.command(view, 5);
		assertEquals(buffer, Command.getInstance().getPasteBufferPattern().getDisplayName());
		AppDriver.tap(view, view.getWidth() - 10, 20);
		int next = BarManager.getInstance().getCurrentTrack().getId();
		AppDriver.command(view, 6);
		for (int s = 0; s < 64; s++) {
			assertEquals(pattern.getNote(s, track).getVelo(), pattern.getNote(s, next).getVelo());
			assertEquals(pattern.getNote(s, track).getPitch(), pattern.getNote(s, next).getPitch());
		}
		assertEquals(copied, pattern.getDisplayName());

		// ZOOM grows the cells and redraws the whole roll; past 100 px they fit the screen again
		int size = Model.getInstance().getSize_step();
		Shadows.shadowOf(view).clearWasInvalidated();
		AppDriver.command(view, 7);
		assertEquals(size + 12, Model.getInstance().getSize_step());
		assertTrue(Shadows.shadowOf(view).wasInvalidated());
		for (int i = 0; i < 8 && Model.getInstance().getSize_step() != size; i++) {
			AppDriver.command(view, 7);
		}
		assertEquals(size, Model.getInstance().getSize_step());
	}

	/** Opens the piano roll from the menu, on pattern 1 of the bundled song, with its commands from the first. */
	private void open() {
		MenuGridActivity menu = AppDriver.startApp();
		MenuGridView grid = AppDriver.drawn((MenuGridView) menu.findViewById(R.id.gridview));
		AppDriver.tap(grid, grid.getWidth() / 6, grid.getTransportBarView().getRect().top * 3 / 4);
		view = AppDriver.drawn(((PianorollActivity) AppDriver.next(menu)).getPianorollView());
		pattern = Command.getInstance().getCurrentPattern();
		AppDriver.showCommands(view, true);
		Rect cmd = view.getTransportBarView().getCmdBarView().getRect();
		AppDriver.drag(view, cmd.left + 20, cmd.centerY(), cmd.right - 20, cmd.centerY());
		assertEquals(0, Model.getInstance().getStartBtnId());
	}

	private void tapNote(int step, int row) {
		int size = Model.getInstance().getSize_step();
		AppDriver.tap(view, 76 + (step - Model.getInstance().getStartVisuStep()) * size + size / 2, y(row));
	}

	private static int y(int row) {
		int size = Model.getInstance().getSize_track() / 2;
		return row * size + size / 2;
	}

	private int notes(int track) {
		int n = 0;
		for (int s = 0; s < pattern.getNbSteps(); s++) {
			n += pattern.getNote(s, track).getVelo() > 0 ? 1 : 0;
		}
		return n;
	}
}
