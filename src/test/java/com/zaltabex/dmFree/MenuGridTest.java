package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;

import com.zaltabex.drum.view.MenuGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {

	@Test
	public void stepSeqTileOpensStepSequencer() {
		MenuGridActivity menu = AppDriver.startApp();
		MenuGridView grid = AppDriver.drawn((MenuGridView) menu.findViewById(R.id.gridview));
		AppDriver.tap(grid, grid.getWidth() / 2, 20);
		StepSequencerActivity step = AppDriver.next(menu);
		assertEquals(StepSequencerActivity.class, step.getClass());
	}
}
