/*
 * Drives the CdlView of AudioMixerCdlActivity with taps and drags on cells picked by their index
 * in group 0, and checks the track and song values they change. Each test starts the app first, so
 * the model singletons hold the loaded drumkit and song, then sets the song's channel count and
 * builds the mixer. The cell helper draws the mixer before each read, because CdlView places its
 * items only while drawing.
 */
package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.ui.CdlView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The later version's mixer, started after the app's start-up, on the main engine. */
@RunWith(RobolectricTestRunner.class)
public class AudioMixerCdlTest {

	private CdlView mixer;

	/** Headers 0-7, faders 9-17 (17 the master), pitch knobs 18-25, COMP 26, pan knobs 27-34. */
	private Rect cell(int i) {
		// Bounds are set by CdlView.draw, so an undrawn mixer would give empty rects.
		return AppDriver.drawn(mixer).getItems(0).get(i).getBounds();
	}

	private void startMixer(int nbChannels) {
		AppDriver.startApp();
		Model.getInstance().getSong().setNbChanels(nbChannels);
		mixer = (CdlView) Robolectric.buildActivity(AudioMixerCdlActivity.class).setup().get().findViewById(R.id.audiomixercdlview);
	}

	private void dragUp(int i) {
		Rect r = cell(i);
		// The drag must start inside the cell, since CdlView sends it to the item under the first
		// touch; it ends three cell heights above the top, far enough to push pitch or pan to its
		// maximum.
		AppDriver.drag(mixer, r.centerX(), r.bottom - 1, r.centerX(), r.top - 3 * r.height());
	}

	@Test
	public void controlsChangeTracksAndSong() {
		startMixer(2);
		Track track = Model.getInstance().getDrumkit().getTracks().get(2);
		boolean muted = track.isMuted();
		boolean comp = Command.getInstance().isUseCompressor();

		Rect fader = cell(11);
		// Fader.tap sets the value at the finger's height: a quarter of the way down gives about
		// 0.75, and below, a quarter up from the master's bottom gives about 0.25.
		AppDriver.tap(mixer, fader.centerX(), fader.top + fader.height() / 4);
		assertEquals(0.75f, track.getVolume(), 0.05f);
		dragUp(20);
		assertEquals(Track.MAXPITCH, track.getPitch());
		dragUp(29);
		assertEquals(Track.MAXPAN, track.getPano());
		Rect master = cell(17);
		AppDriver.tap(mixer, master.centerX(), master.bottom - master.height() / 4);
		assertEquals(0.25f, Command.getInstance().getMainVolume(), 0.05f);
		// Cell 26 is COMP; a tap on it flips the compressor.
		AppDriver.tap(mixer, cell(26).centerX(), cell(26).centerY());
		assertEquals(!comp, Command.getInstance().isUseCompressor());
		// A tap on header 2 flips the mute of track 2.
		AppDriver.tap(mixer, cell(2).centerX(), cell(2).centerY());
		assertEquals(!muted, track.isMuted());
	}

	@Test
	public void panKnobsTurnOnlyInStereo() {
		startMixer(1);
		Track track = Model.getInstance().getDrumkit().getTracks().get(2);
		int pano = track.getPano();
		// With one channel the same drag that reaches MAXPAN in stereo must leave the pan as it
		// was.
		dragUp(29);
		assertEquals(pano, track.getPano());
	}

	@Test
	public void movesAreRecordedWhilePlayingAndRecording() throws InterruptedException {
		startMixer(2);
		List<Track> tracks = Model.getInstance().getDrumkit().getTracks();
		Command.getInstance().setRecording(true);
		EngineModel.play();
		try {
			// Waits up to 100 times 20 ms for the player to report it is playing.
			for (int i = 0; i < 100 && !Player.getInstance().isPlaying(); i++) {
				Thread.sleep(20);
			}
			for (Track track : tracks) {
				EngineModel.resetAutomation(track);
			}
			// one track a move: moves at one tick of a track replace each other
			Rect fader = cell(9);
			AppDriver.tap(mixer, fader.centerX(), fader.top + fader.height() / 2);
			AppDriver.tap(mixer, cell(1).centerX(), cell(1).centerY());
			dragUp(29);
		} finally {
			// Stopped in finally, so the player stops even when a tap or drag throws.
			EngineModel.stop();
		}
		// Each move must have left a tick note on its own track holding the value the track ends
		// with.
		assertTrue(recorded(tracks.get(0), 11, tracks.get(0).getVolume()));
		assertTrue(recorded(tracks.get(1), 10, tracks.get(1).isMuted() ? 1 : 0));
		assertTrue(recorded(tracks.get(2), 13, Track.MAXPAN));
	}

	/**
	 * True when any tick note of the track has the given controller and exactly that value; the
	 * float is compared with ==, so the expected value must be the same one the move set.
	 */
	private static boolean recorded(Track track, int controler, float value) {
		for (TickNote tickNote : track.getTickNotes()) {
			if (tickNote.getControler() == controler && tickNote.getValue() == value) {
				return true;
			}
		}
		return false;
	}
}
