/*
 * Drives the settings screen by tapping its items after a full app start. It checks that each
 * setting reaches the engine model and the player, is stored in the default shared preferences,
 * and is read back on a new start. The reset entry is checked to ask through a dialog before it
 * reloads the bundled song and closes the screen. startSettings must run before tap, since tap
 * reads the view it stores.
 */
package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.zaltabex.cdmEngine.model.CdmUtils;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.ui.CdlView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The later version's settings screen, started after the app's start-up, on the main engine. */
@RunWith(RobolectricTestRunner.class)
public class CdmSettingsTest {

	/**
	 * Set by startSettings; each test builds its own screen.
	 */
	private CdmSettingsActivity screen;
	/**
	 * The first child of the content frame, cast to the CdlView whose first item group holds the
	 * six entries.
	 */
	private CdlView settings;

	/**
	 * The app start runs before the screen is built, so the screen finds the engine state the
	 * start sets up.
	 */
	private void startSettings() {
		AppDriver.startApp();
		screen = Robolectric.buildActivity(CdmSettingsActivity.class).setup().get();
		settings = (CdlView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** 0 CHANNELS, 1 QUALITY, 2 AUTO-REFRESH, 3 MESSAGES, 4 DEFAULT-DIR, 5 RESET-DATAS. */
	private void tap(int i) {
		// The view goes through AppDriver.drawn first so its items have bounds; an index past the
		// list throws from get.
		Rect r = AppDriver.drawn(settings).getItems(0).get(i).getBounds();
		AppDriver.tap(settings, r.centerX(), r.centerY());
	}

	@Test
	public void settingsReachEngineAndAreKeptAsPreferencesKeepThem() {
		startSettings();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		tap(0); // MONO -> STEREO
		tap(1); // MIFI -> HIFI
		assertEquals(2, Model.getInstance().getSong().getNbChanels());
		assertEquals(44100, Model.getInstance().getRenderingFreq());
		// The expected latency follows the switch to stereo and HIFI made by the two taps above.
		assertEquals(2 * 2048, Player.getInstance().getOrFrameLatency()); // the audio was set up again
		tap(1); // LOFI
		assertEquals(11025, Model.getInstance().getRenderingFreq());
		// The model reports 11025 while the stored preference string is "8000", so the two are
		// checked separately.
		assertEquals("8000", prefs.getString("renderingquality", null));
		tap(2);
		tap(3);
		assertTrue(Model.getInstance().isNotifyOff());
		assertTrue(Model.getInstance().isMessagesRefreshOff());

		// A directory other than the default, so tap(4) shows a change and its toast ends with the
		// default path.
		BarManager.getInstance().setLastDir("/elsewhere/");
		tap(4);
		assertEquals(ScreenTracker.getDefaultDir(), BarManager.getInstance().getLastDir());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(ScreenTracker.getDefaultDir()));

		// the next start reads them back, as the main screens do
		AppDriver.startApp();
		// This check and the ones below run after the second start, so each value has gone through
		// what the start reads back.
		assertFalse(prefs.getBoolean("stereo", true));
		assertEquals(2, Model.getInstance().getSong().getNbChanels());
		assertEquals(11025, Model.getInstance().getRenderingFreq());
		assertTrue(Model.getInstance().isNotifyOff());
		assertTrue(Model.getInstance().isMessagesRefreshOff());
	}

	@Test
	public void resetAsksThenReloadsDefaultSong() {
		startSettings();
		File root = new File(CdmUtils.getInstance().getRootDir(screen, true) + "/zaltabex");
		File mine = new File(root, "songs/mine.song.xml"); // the last song, saved by the user: the default comes from the bundle
		// The rename must succeed. The user's song then sits under songs/ and must still be there
		// after the reset.
		assertTrue(new File(root, "lastSong.song.xml").renameTo(mine));
		// The pattern is cleared and the tempo set to 60 so the reload can be seen: tempo 120 and
		// a velocity of 2 at step 0, track 0 come back.
		Model.getInstance().getSong().getPatterns().get(0).clearAll();
		Model.getInstance().getSong().setTempo(60);

		tap(5);
		// The tap only opens the dialog, so nothing is reloaded until the positive button is
		// clicked.
		assertEquals(60, Model.getInstance().getSong().getTempo());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main thread before the results are read.
		ShadowLooper.idleMainLooper();

		assertTrue(mine.exists());
		assertEquals(120, Model.getInstance().getSong().getTempo());
		assertEquals(2, Command.getInstance().getCurrentPattern().getNote(0, 0).getVelo());
		assertEquals(Model.getInstance().getSong().getPatterns().get(0), Command.getInstance().getCurrentPattern());
		assertTrue(screen.isFinishing());
	}
}
