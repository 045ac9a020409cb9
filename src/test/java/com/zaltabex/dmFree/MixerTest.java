package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltabex.cdmEngine.drumkit.Drumkit;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.drum.view.AudioMixerView;
import com.zaltabex.drum.view.audioMixer.OrTranche;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MIXER screen: strips, main volume and compressor, and the automation of its moves. */
@RunWith(RobolectricTestRunner.class)
public class MixerTest {

	@Test
	public void mixerControlsChangeTracksAndFramesAndTheirMovesReplay() {
		MenuGridActivity menu = AppDriver.startApp();
		Model.getInstance().getSong().setNbChanels(2);
		Command.getInstance().doChangeSoundSettings();
		AudioMixerActivity screen = AppDriver.tile(menu, 2, 1);
		AudioMixerView view = AppDriver.drawn((AudioMixerView) screen.findViewById(R.id.audiomixer));
		List<Track> tracks = Model.getInstance().getDrumkit().getTracks();
		Track kick = tracks.get(0);
		int w = view.getWidth(), h = view.getHeight(), wt = w / 9, sw = wt - 16, faderH = h - h / 6 - 2 * sw - 46;
		int x0 = 16 + sw / 2, pitchY = 46 + faderH + sw / 2, panY = pitchY + sw, mainX = 8 * wt + 16 + sw / 2;

		// strip of track 0: volume fader at 3/4, pitch knob up, pan knob (stereo) all left
		AppDriver.tap(view, x0, 46 + faderH / 4);
		assertEquals(0.75f, kick.getVolume(), 0.01f);
		AppDriver.drag(view, x0, pitchY, x0, pitchY - 30);
		assertTrue(kick.getPitch() > 0);
		AppDriver.drag(view, x0, panY, x0, panY - 200);
		assertEquals(5, kick.getPano());
		// M of track 1 mutes it, S of track 0 solos it: only the kick sounds, on the left channel
		AppDriver.tap(view, wt + 16 + sw * 3 / 4, 30);
		assertTrue(tracks.get(1).isMuted());
		AppDriver.tap(view, 16 + sw / 4, 30);
		assertEquals(kick, Command.getInstance().getSoloTrack());
		short[] compressed = AppDriver.render(16);
		boolean left = false;
		for (int i = 0; i < compressed.length; i += 2) {
			assertEquals(0, compressed[i]);
			left |= compressed[i + 1] != 0;
		}
		assertTrue(left);

		// COMP off: the compressed frames were three times the plain ones below the threshold
		AppDriver.tap(view, mainX, 130);
		assertFalse(Command.getInstance().isUseCompressor());
		short[] plain = AppDriver.render(16);
		for (int i = 0; i < plain.length; i++) {
			if (Math.abs(plain[i]) < 9000) {
				assertEquals(3 * plain[i], compressed[i], 1);
			}
		}
		// main fader at half height halves every frame
		AppDriver.tap(view, mainX, 16 + 3 * sw / 2);
		assertEquals(0.5f, Command.getInstance().getMainVolume(), 0.001f);
		short[] half = AppDriver.render(16);
		for (int i = 0; i < plain.length; i++) {
			assertEquals((short) (plain[i] * 0.5f), half[i]);
		}
		AppDriver.tap(view, 16 + sw / 4, 30);
		assertNull(Command.getInstance().getSoloTrack());

		// playing and recording the song, a fader move and a pan move are recorded, then replayed on the next pass
		Command.getInstance().setSequenced(true);
		AppDriver.audioTrack().play();
		Command.getInstance().setRecording(true);
		Player.getInstance().setTickCursor(2);
		AppDriver.tap(view, x0, 46 + faderH / 2);
		Player.getInstance().setTickCursor(4);
		AppDriver.drag(view, x0, panY, x0, panY + 30);
		int pan = kick.getPano(), pitch = kick.getPitch();
		Command.getInstance().setRecording(false);
		AppDriver.tap(view, x0, 46 + faderH / 4);
		AppDriver.drag(view, x0, panY, x0, panY - 200);
		assertEquals(5, kick.getPano());
		AppDriver.render(6);
		Player.getInstance().stop();
		assertEquals(0.5f, kick.getVolume(), 0.01f);
		assertEquals(pan, kick.getPano());
		assertEquals(pitch, kick.getPitch());

		// with no drumkit loaded yet, taps and scrolls on a strip change nothing
		AppDriver.filled();
		Drumkit kit = Model.getInstance().getDrumkit();
		Model.getInstance().setDrumkit(null);
		AppDriver.tap(view, x0, 46 + faderH / 2);
		AppDriver.drag(view, x0, panY, x0, panY + 30);
		Model.getInstance().setDrumkit(kit);
		assertEquals(0.5f, kick.getVolume(), 0.01f);
		assertEquals(pan, kick.getPano());

		// a strip laid out lower down keeps its knobs right under its fader
		OrTranche strip = new OrTranche();
		strip.setSize(16, 100, sw, h - h / 6);
		assertEquals(strip.getVolumeFader().getBottom(), strip.getPitchKnob().getTop());
		assertEquals(strip.getPitchKnob().getBottom(), strip.getPanKnob().getTop());
	}
}
