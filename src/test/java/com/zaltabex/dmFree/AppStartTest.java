/*
 * Checks, under Robolectric, what building the launcher activity loads and shows. The first test
 * builds MenuGridActivity and reads the drumkit, song, pattern library and current pattern from
 * the model singletons, then checks that the menu grid stays hidden behind the buy text until
 * Resume is clicked. The second test puts a file that is not a zip where the last kit is kept,
 * clears the drumkit and starts the app twice.
 */
package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.view.View;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Song;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: MenuGridActivity from the bundled data, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startLoadsBundledDataAndResumeShowsMenu() {
		MenuGridActivity menu = Robolectric.buildActivity(MenuGridActivity.class).setup().get();

		assertEquals(8, Model.getInstance().getDrumkit().getTracks().size());
		assertEquals("Kick", Model.getInstance().getDrumkit().getTracks().get(0).getDisplayName());
		Song song = Model.getInstance().getSong();
		assertEquals("beat1", song.getPatterns().get(0).getDisplayName());
		assertEquals(32, song.getPatterns().size()); // its 4 patterns, padded to 32
		assertEquals(4, song.getSequences().size());
		assertEquals("rock", Model.getInstance().getPatternLib().getPatterns().get(0).getDisplayName());
		assertEquals("beat1", Command.getInstance().getCurrentPattern().getDisplayName());

		View grid = menu.findViewById(R.id.gridview);
		// Before Resume the gate shows: the grid is gone and the buy text is visible.
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.txtBuy).getVisibility());
		menu.findViewById(R.id.btnResume).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
	}
	@Test
	public void corruptKitIsDroppedAtStartAndTheNextStartLoadsTheBundledOne() throws Exception {
		// The path under external storage that the start reads the last kit from; the test writes
		// bytes there that no zip reader accepts.
		File kit = new File(Environment.getExternalStorageDirectory(), "zaltabex/lastKit.kit.zip");
		kit.getParentFile().mkdirs();
		Files.write(kit.toPath(), "not a zip".getBytes());
		Model.getInstance().setDrumkit(null); // as at a process's first start
		AppDriver.startApp();
		// The unreadable kit leaves the model with no drumkit, and the start deletes the file.
		assertNull(Model.getInstance().getDrumkit());
		assertFalse(kit.exists());

		// With the file gone, the second start falls back to the kit whose first track is Kick.
		AppDriver.startApp();
		assertEquals("Kick", Model.getInstance().getDrumkit().getTracks().get(0).getDisplayName());
	}
}
