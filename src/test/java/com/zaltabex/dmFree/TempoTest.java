package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;
import android.widget.EditText;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Song;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.drum.view.TempoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The tempo screen: fader, tap tempo and typed tempo. */
@RunWith(RobolectricTestRunner.class)
public class TempoTest {

	@Test
	public void faderTapsAndTypedTempoSetTheSongTempo() throws Exception {
		MenuGridActivity menu = AppDriver.startApp();
		Shadows.shadowOf(menu).clickMenuItem(Menu.FIRST + 1);
		TempoChangeActivity screen = AppDriver.next(menu);
		TempoView view = AppDriver.drawn((TempoView) screen.findViewById(R.id.tempo));
		int w = view.getWidth(), h = view.getHeight(), y = h / 6 + h / 8;

		// the fader dragged up raises the tempo, and the step length follows it
		AppDriver.drag(view, w / 6 + w / 16, h / 2, w / 6 + w / 16, h / 2 - 60);
		int tempo = Model.getInstance().getSong().getTempo();
		assertTrue(tempo > 150);
		assertEquals(Model.getInstance().getRenderingFreq() * 16 / tempo, Player.getInstance().getStepFrameLength());

		// steady taps on BPM, half a second apart, give 120: every fourth tap sets the tempo of the three before
		long start = System.currentTimeMillis();
		for (int i = 0; i < 7; i++) {
			Thread.sleep(Math.max(0, start + 500 * i - System.currentTimeMillis()));
			AppDriver.tap(view, w / 6 + w * 5 / 16, y);
		}
		assertEquals(120, Model.getInstance().getSong().getTempo(), 8);

		// EnterTempo: the typed tempo is kept within 50..250, and text that is no number gives 120
		for (String[] typed : new String[][] { { "75", "75" }, { "20", "50" }, { "300", "250" }, { "fast", "120" } }) {
			AppDriver.tap(view, w / 6 + w * 9 / 16, y);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.enterTempo)).setText(typed[0]);
			dialog.findViewById(R.id.btnOk).performClick();
			assertEquals(Integer.parseInt(typed[1]), Model.getInstance().getSong().getTempo());
		}

		// with no song loaded the dialog offers 120
		Song song = Model.getInstance().getSong();
		Model.getInstance().setSong(null);
		try {
			EnterTempoDialog dialog = new EnterTempoDialog(screen);
			assertEquals("120", ((EditText) dialog.findViewById(R.id.enterTempo)).getText().toString());
		} finally {
			Model.getInstance().setSong(song);
		}
	}
}
