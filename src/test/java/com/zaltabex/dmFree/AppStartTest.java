package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.preference.PreferenceManager;
import android.view.View;

import com.zaltabex.cdmEngine.drumkit.Drumkit;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Song;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.Player;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The start: MenuGridActivity from the bundled data, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startLoadsBundledDataAndResumeShowsMenu() {
		MenuGridActivity menu = Robolectric.buildActivity(MenuGridActivity.class).setup().get();

		assertEquals(8, Model.getInstance().getDrumkit().getTracks().size());
		assertEquals("Kick", Model.getInstance().getDrumkit().getTracks().get(0).getDisplayName());
		assertEquals("beat1", Model.getInstance().getSong().getPatterns().get(0).getDisplayName());
		assertEquals("rock", Model.getInstance().getPatternLib().getPatterns().get(0).getDisplayName());
		assertEquals("beat1", Command.getInstance().getCurrentPattern().getDisplayName());

		View grid = menu.findViewById(R.id.gridview);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.txtBuy).getVisibility());
		menu.findViewById(R.id.btnResume).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	@Test
	public void bundledKitSavedAndReadBack() {
		Robolectric.buildActivity(MenuGridActivity.class).setup();
		File root = new File(Environment.getExternalStorageDirectory(), "zaltabex");
		Drumkit kit = new Drumkit();
		assertEquals(8, kit.read(new File(root, "drumkits/acid.drumkit.zip")));
		File saved = new File(root, "drumkits/copy.drumkit.zip");
		assertEquals(1, kit.save(saved));

		Drumkit back = new Drumkit();
		assertEquals(8, back.read(saved));
		for (int i = 0; i < 8; i++) {
			Track a = kit.getTracks().get(i);
			Track b = back.getTracks().get(i);
			assertEquals(a.getDisplayName(), b.getDisplayName());
			assertEquals(a.getInstrument(), b.getInstrument());
			assertEquals(a.getSample().getRawMusicOriginal().length, b.getSample().getRawMusicOriginal().length);
		}
		assertTrue(new Drumkit().read(new File(root, "lastSong.song.xml")) <= 0);
	}

	@Test
	public void songAndPatternLibraryLoad() {
		Robolectric.buildActivity(MenuGridActivity.class).setup();
		Song song = Model.getInstance().getSong();
		// the song holds its 4 patterns, padded to 32, and its sequence of 4
		assertEquals(32, song.getPatterns().size());
		assertEquals(4, song.getSequences().size());
		assertEquals(120, song.getTempo());
		assertTrue(Model.getInstance().getPatternLib().getPatterns().get(0).getNote(0, 0).getVelo() > 0);
	}

	@Test
	public void preferencesReloadOnReturn() {
		MenuGridActivity menu = Robolectric.buildActivity(MenuGridActivity.class).setup().get();
		assertEquals(1, Model.getInstance().getSong().getNbChanels());

		Shadows.shadowOf(menu).clickMenuItem(Menu.FIRST + 5);
		Intent settings = Shadows.shadowOf(menu).getNextStartedActivityForResult().intent;
		Robolectric.buildActivity(CdmPreferences.class, settings).setup();
		PreferenceManager.getDefaultSharedPreferences(menu).edit()
				.putBoolean("stereo", false).putString("renderingquality", "44100").commit();
		Shadows.shadowOf(menu).receiveResult(settings, Activity.RESULT_CANCELED, null);

		assertEquals(2, Model.getInstance().getSong().getNbChanels());
		assertEquals(44100, Model.getInstance().getRenderingFreq());
		assertEquals(44100 * 2048 * 2 / 44100, Player.getInstance().getOrFrameLatency());
	}
}
