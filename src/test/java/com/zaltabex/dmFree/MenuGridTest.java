/*
 * Robolectric tests that drive the main menu screen through AppDriver and check where each touch
 * leads. Grid tiles and options-menu items are tapped in turn, and the intent each one queues is
 * read back with getNextStartedActivity. One test runs the activity lifecycle to count banner ads.
 * The last test taps, long-presses and drags on the transport bar, then reads the Model and
 * Command singletons to check play, record, pattern selection, song mode, the command bar, folding
 * and BACK.
 */
package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.view.MenuGridView;
import com.zaltabex.drum.view.bottom.TransportBarView;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {

	@Test
	public void tilesOpenTheirScreens() {
		MenuGridActivity menu = AppDriver.startApp();
		MenuGridView grid = AppDriver.drawn((MenuGridView) menu.findViewById(R.id.gridview));
		Class<?>[] screens = { OrPickFileActivity.class, StepSequencerActivity.class, PatternSequencerActivity.class,
				PianorollActivity.class, TrackControlActivity.class, AudioMixerActivity.class };
		// The grid has 3 columns, and the space above the transport bar is split into 2 rows. With
		// a width of 600, w is 200, so tile i=4 is tapped at x=300 (column 1) and y=h+h/2 (row 1).
		int w = grid.getWidth() / 3;
		int h = grid.getTransportBarView().getRect().top / 2;
		for (int i = 0; i < screens.length; i++) {
			AppDriver.tap(grid, w * (i % 3) + w / 2, h * (i / 3) + h / 2);
			Intent started = Shadows.shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		assertEquals(5, BarManager.getInstance().getSdOpMode()); // the drumkit tile opens the picker to load a kit
	}

	@Test
	public void freeVersionShowsOneBannerWhenTheMenuComesBackBeforeResume() {
		ActivityController<MenuGridActivity> menu = Robolectric.buildActivity(MenuGridActivity.class).setup();
		// The restart and resume run again the code that builds the menu, so a second banner added
		// there would make the count 2.
		menu.pause().stop().restart().start().resume(); // another screen was shown, then the menu again
		LinearLayout layout = menu.get().findViewById(R.id.mainLayout);
		int banners = 0;
		// Only direct children of mainLayout are counted, so an AdView nested deeper is not seen.
		for (int i = 0; i < layout.getChildCount(); i++) {
			banners += layout.getChildAt(i) instanceof AdView ? 1 : 0;
		}
		assertEquals(1, banners);
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.btnResume).getVisibility());
	}

	@Test
	public void optionsMenuOpensTempoSettingsExportLoadSaveAndHelp() {
		MenuGridActivity menu = AppDriver.startApp();
		RoboMenu options = new RoboMenu(menu);
		assertTrue(menu.onCreateOptionsMenu(options));
		String[] titles = { "Tempo", "Settings", "Export", "Load / Save", "Help" };
		Class<?>[] screens = { TempoChangeActivity.class, CdmPreferences.class, ExportOperationsActivity.class,
				SdOperationsActivity.class };
		assertEquals(titles.length, options.size());
		for (int i = 0; i < titles.length; i++) {
			MenuItem item = options.getItem(i);
			assertEquals(titles[i], item.getTitle().toString());
			assertTrue(menu.onOptionsItemSelected(item));
			Intent started = Shadows.shadowOf(menu).getNextStartedActivity();
			// The first four items start activities by class, while the fifth, Help, sends an
			// ACTION_VIEW intent whose data is the urlHelp string.
			if (i < screens.length) {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			} else {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(Uri.parse(menu.getString(R.string.urlHelp)), started.getData());
			}
		}
	}

	@Test
	public void transportBarPlaysRecordsSelectsAndSwitches() throws Exception {
		MenuGridActivity menu = AppDriver.startApp();
		MenuGridView grid = AppDriver.drawn((MenuGridView) menu.findViewById(R.id.gridview));
		TransportBarView bar = grid.getTransportBarView();
		// The bar is divided into 12 units. CMD is centred 6 px right of the pattern list plus
		// half a unit, and the mode button sits one unit and 4 px further. With a bar width of
		// 1200 and a list ending at 500, w is 100, cmd is 556 and mode is 660.
		int w = bar.getRect().width() / 12;
		int cmd = bar.getPatternListView().getRight() + 6 + w / 2;
		int mode = cmd + w + 4;
		AppDriver.showCommands(grid, false);
		Rect play = bar.getOrStartBtn().getRect();

		AppDriver.tapBar(grid, play.centerX());
		AppDriver.awaitPlaying(true);
		assertFalse(Command.getInstance().isRecording());
		AppDriver.tapBar(grid, play.centerX());
		AppDriver.awaitPlaying(false);
		// A long press on PLAY starts recording as well as playback, while a plain tap only plays.
		AppDriver.longPress(grid, play.centerX(), play.centerY());
		AppDriver.awaitPlaying(true);
		assertTrue(Command.getInstance().isRecording());
		AppDriver.tapBar(grid, play.centerX());
		AppDriver.awaitPlaying(false);

		Rect list = bar.getPatternListView().getRect();
		// Dragging right scrolls back to the start of the list, so it begins at pattern 0. The
		// drag left below moves it forward.
		AppDriver.drag(grid, list.left + 20, list.centerY(), list.left + 220, list.centerY());
		assertEquals(0, Model.getInstance().getStartPatternId());
		AppDriver.drag(grid, list.right - 20, list.centerY(), list.right - 120, list.centerY());
		int first = Model.getInstance().getStartPatternId();
		assertTrue(first > 0);
		// Each visible slot is w wide, so a tap in the third slot selects the pattern two past the
		// first one shown.
		AppDriver.tapBar(grid, list.left + w * 2 + w / 2);
		assertSame(Model.getInstance().getSong().getPatterns().get(first + 2), Command.getInstance().getCurrentPattern());

		AppDriver.tapBar(grid, mode);
		assertTrue(Model.getInstance().getSong().isSequenced());
		AppDriver.tapBar(grid, mode);
		assertFalse(Model.getInstance().getSong().isSequenced());

		AppDriver.tapBar(grid, cmd);
		assertTrue(bar.getCmdBarView().isVisible());
		assertFalse(bar.getPatternListView().isVisible());
		AppDriver.tapBar(grid, cmd);
		assertTrue(bar.getPatternListView().isVisible());

		AppDriver.tapBar(grid, list.right + 3); // the gap left of CMD folds the bar
		assertFalse(Model.getInstance().isTransportbar_expanded());
		assertTrue(AppDriver.screenText(grid).contains(menu.getString(R.string.cdmVersion)));
		assertFalse(menu.isFinishing());
		// After the bar is folded, this tap first unfolds it and then sends BACK, which finishes
		// the menu activity.
		AppDriver.tapBar(grid, mode + w + 4); // unfolds, then BACK
		assertTrue(menu.isFinishing());
	}

}
