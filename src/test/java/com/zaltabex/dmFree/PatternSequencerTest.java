package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Sequence;
import com.zaltabex.drum.view.MenuGridView;
import com.zaltabex.drum.view.PatternSequencerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pattern sequencer: patterns dragged from the strip onto the song's sequence, tiles moved and removed, paging. */
@RunWith(RobolectricTestRunner.class)
public class PatternSequencerTest {

	private PatternSequencerView view;
	private int w, h, strip, last;

	@Test
	public void dragPatternsOntoTheSequenceMoveRemoveAndPage() {
		MenuGridActivity menu = AppDriver.startApp();
		MenuGridView grid = AppDriver.drawn((MenuGridView) menu.findViewById(R.id.gridview));
		AppDriver.tap(grid, grid.getWidth() * 5 / 6, 20);
		view = AppDriver.drawn((PatternSequencerView) AppDriver.next(menu).findViewById(R.id.patternsequencer));
		w = (view.getWidth() - 16) / 8; // a tile; the strip shows "<", patterns 1 to last, ">"
		h = (view.getHeight() - view.getHeight() / 3 - 8) / 4;
		strip = h * 4 + 12 + (h - 8) / 2;
		last = view.getWidth() / w - 2;
		assertEquals(Arrays.asList(0, 1, 0, 2), sequence());

		dragToTile(slot(last), 9); // the last pattern shown, dropped after the sequence
		assertEquals(Arrays.asList(0, 1, 0, 2, last - 1), sequence());
		AppDriver.drag(view, w / 2, h / 2, 2 * w + w / 2, h / 2); // tile 1 moved to place 3
		assertEquals(Arrays.asList(1, 0, 0, 2, last - 1), sequence());
		AppDriver.drag(view, w / 2, h / 2, w / 2, strip); // tile 1 dropped on the strip
		assertEquals(Arrays.asList(0, 0, 2, last - 1), sequence());

		AppDriver.tap(view, slot(last + 1), strip); // > pages by 4
		dragToTile(slot(1), 9);
		AppDriver.tap(view, slot(0), strip); // <
		dragToTile(slot(1), 9);
		dragToTile(slot(last + 1) - w / 2, 9); // the left edge of ">" picks no pattern
		assertEquals(Arrays.asList(0, 0, 2, last - 1, 4, 0), sequence());
	}

	private int slot(int i) {
		return w * i + w / 2;
	}

	private void dragToTile(int x, int tile) {
		AppDriver.drag(view, x, strip, w * (tile % 8) + w / 2, h * (tile / 8) + h / 2);
	}

	private List<Integer> sequence() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Sequence s : Model.getInstance().getSong().getSequences()) {
			ids.add(s.getPatternId());
		}
		return ids;
	}
}
