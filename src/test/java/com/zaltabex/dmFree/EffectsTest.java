package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.view.TrackControlView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The effects panel of the SAMPLES screen: every control changes the rendered frames of its track. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

	private static long energy(short[] frames) {
		long e = 0;
		for (short v : frames) {
			e += v * v;
		}
		return e;
	}

	@Test
	public void everyEffectControlChangesTheTrackFrames() {
		MenuGridActivity menu = AppDriver.startApp();
		BarManager.getInstance().setCurrentTrack(null);
		Track kick = Model.getInstance().getDrumkit().getTracks().get(0);
		for (Track track : Model.getInstance().getDrumkit().getTracks()) {
			track.setMuted(track != kick);
		}
		TrackControlActivity screen = AppDriver.tile(menu, 1, 1);
		TrackControlView view = AppDriver.drawn(screen.getTrackControlView());
		int w = view.getWidth(), h = view.getHeight(), cellW = w / 8;
		int top = h / 8 + 2 + h / 6 + 2, left = 2 * cellW + 4, width = w - 2 * cellW - 6, height = h / 8 * 4;
		AppDriver.tap(view, cellW / 2, top + 3 * (h / 8) + 6 + h / 16);

		// the panel is drawn in its place, not at the view's corner
		Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		AppDriver.drawn(view).draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		boolean panel = false;
		for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
			ShadowCanvas.RectPaintHistoryEvent r = drawn.getDrawnRect(i);
			assertFalse(r.left == 0 && r.top == 0 && r.right == width);
			panel |= r.left == left && r.top == top && r.right == left + width;
		}
		assertTrue(panel);

		// columns of the panel: humanize/arpeggio/scale, delay, filter, flanger; faders tapped at 3/4 of their height
		int col = width / 4, button = top + height / 10, fader = top + height / 5 + 24 + (height - height / 5 - 24) / 4;
		int filterFader = top + height / 5 + 24 + (height - 2 * (height / 5) - 24) / 4;
		short[] dry = AppDriver.render(64);
		short[] last = dry;
		int[][] taps = {
				{ left + col / 2, top + height / 6, 1 }, // humanize
				{ left + col / 2, top + height / 2, 0 }, { left + col / 2, top + height / 2, 1 }, // arpeggio RND, UP
				{ left + col / 2, top + height * 5 / 6, 1 }, // scale
				{ left + col + col / 2, button, 0 }, // delay on
				{ left + col + col / 2, fader, 1 }, // f.back
				{ left + col + col * 5 / 6, fader, 1 }, // repeats
				{ left + col + col / 6, fader, 1 }, // time
				{ left + col + col / 2, button, 1 }, // delay off
				{ left + 2 * col + col / 2, button, 2 }, // filter on
				{ left + 2 * col + col / 2, top + height - height / 10, 1 }, { left + 2 * col + col / 2, top + height - height / 10, 1 }, // LP, HP
				{ left + 2 * col + col / 4, filterFader, 1 }, // frequency
				{ left + 2 * col + col * 3 / 4, filterFader, 1 }, // resonance
				{ left + 2 * col + col / 2, button, 1 }, // filter off
				{ left + 3 * col + col / 2, button, 0 }, // flanger on
				{ left + 3 * col + col * 5 / 6, fader, 1 }, // depth
				{ left + 3 * col + col / 6, fader, 1 }, // phase
				{ left + 3 * col + col / 2, fader, 1 }, // length
				{ left + 3 * col + col / 2, button, 1 }, // flanger off
		};
		for (int[] tap : taps) {
			AppDriver.tap(view, tap[0], tap[1]);
			AppDriver.drawn(view);
			if (tap[2] > 0) {
				short[] frames = AppDriver.render(64);
				assertFalse(tap[0] + "," + tap[1], Arrays.equals(last, frames));
				last = frames;
			}
			if (tap[2] == 2) {
				// the high-pass filter at its default cutoff takes the low kick away
				assertTrue(energy(last) * 10 < energy(dry));
			}
		}

		// playing and recording the song, the f.back fader is recorded and replayed on the next pass
		AppDriver.tap(view, left + col + col / 2, button);
		AppDriver.drawn(view);
		Command.getInstance().setSequenced(true);
		AppDriver.audioTrack().play();
		Command.getInstance().setRecording(true);
		Player.getInstance().rewind();
		AppDriver.tap(view, left + col + col / 2, fader);
		Command.getInstance().setRecording(false);
		AppDriver.tap(view, left + col + col / 2, fader + (height - height / 5 - 24) / 4);
		assertEquals(0.5f, kick.getDelayEffect().getDelayFeedback(), 0.02f);
		AppDriver.render(1);
		Player.getInstance().stop();
		assertEquals(0.75f, kick.getDelayEffect().getDelayFeedback(), 0.02f);
	}
}
