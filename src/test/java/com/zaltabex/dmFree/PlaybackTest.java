package com.zaltabex.dmFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Note;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.drum.view.LiveWaveView;
import com.zaltabex.drum.view.MenuGridView;
import com.zaltabex.drum.view.bottom.TransportBarView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PLAY on the transport bar renders the pattern or the song through WaveRenderer into the AudioTrack. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameTap.class)
public class PlaybackTest {

	private MenuGridView grid;

	@Test
	public void playRendersPatternAndSongAndStops() throws Exception {
		start();
		Track kick = Model.getInstance().getDrumkit().getTracks().get(0);
		Track hat = Model.getInstance().getDrumkit().getTracks().get(2);

		short[] loop = play(64);
		assertTrue(peak(loop, 0, 1024) > 1000); // the beat starts at once
		assertArrayEquals(loop, play(64)); // stopped, rewound: the same frames again

		Command.getInstance().toggleMute(kick);
		short[] noKick = play(8);
		Command.getInstance().toggleMute(kick);
		assertFalse(Arrays.equals(Arrays.copyOf(loop, noKick.length), noKick));
		assertTrue(peak(noKick, 0, noKick.length) > 0);

		hat.getFilterEffect().setFilterType(true);
		hat.getFilterEffect().setFilter(true);
		short[] filtered = play(8);
		hat.getFilterEffect().setFilter(false);
		assertFalse(Arrays.equals(Arrays.copyOf(loop, filtered.length), filtered));

		// SNG: the sequence 1, 2, 1, 3 in place of pattern 1 four times; it differs from step 16 on
		tapModeSelector();
		assertTrue(Model.getInstance().getSong().isSequenced());
		short[] song = play(64);
		int step16 = 16 * Player.getInstance().getStepFrameLength();
		assertArrayEquals(Arrays.copyOf(loop, step16), Arrays.copyOf(song, step16));
		assertFalse(Arrays.equals(loop, song));

		// the live wave view, drawn, spreads its wave over the whole view
		LiveWaveView live = new LiveWaveView(grid.getContext());
		live.layout(0, 0, 200, 100);
		AppDriver.drawn(live);
		assertEquals(200, live.getMiniWaveView().getWidth());
	}

	@Test
	public void tempoSetsStepLength() throws Exception {
		start();
		short[] at120 = play(12);
		assertEquals(22050 * 16 / 120, Player.getInstance().getStepFrameLength());

		Player.getInstance().setTempo(60);
		assertEquals(22050 * 16 / 60, Player.getInstance().getStepFrameLength());
		short[] at60 = play(12);
		assertEquals(16 * 4 * 22050 * 16 / 60, Player.getInstance().getRightLocatorFrame());
		// step 1 of pattern 1 is silent: the hat of step 2 comes at 2 steps of 2940 frames at 120, of 5880 at 60
		assertArrayEquals(Arrays.copyOf(at120, 5880), Arrays.copyOf(at60, 5880));
		assertFalse(Arrays.equals(Arrays.copyOfRange(at120, 5880, 6000), Arrays.copyOfRange(at60, 5880, 6000)));
	}

	@Test
	public void loudTracksTogetherClipInsteadOfWrapping() throws Exception {
		start();
		// an accent on step 1 of every track at full volume, no compressor: the mix is the sum of the solos, held at the short's limits
		Command.getInstance().setUseCompressor(false);
		Command.getInstance().setMainVolume(1f);
		List<Track> tracks = Model.getInstance().getDrumkit().getTracks();
		for (Track t : tracks) {
			Command.getInstance().setVolume(t, 1f);
			Command.getInstance().addNote(Command.getInstance().getCurrentPattern(), 0, t.getId(), new Note(Note.ZERO_PITCH, Note.MAX_VELO_FOR_NOTE, false));
		}
		int[] sum = new int[2 * Player.getInstance().getOrFrameLatency()];
		for (Track t : tracks) {
			Command.getInstance().toggleSolo(t);
			short[] solo = play(2);
			for (int i = 0; i < sum.length; i++) {
				sum[i] += solo[i];
			}
			Command.getInstance().toggleSolo(t);
		}
		short[] mix = play(2);
		int over = 0;
		for (int i = 0; i < sum.length; i++) {
			assertEquals(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[i])), mix[i]);
			over += Math.abs(sum[i]) > Short.MAX_VALUE ? 1 : 0;
		}
		assertTrue(over > 0);

		// the kick played live twice on its own first step: where each of the track's three notes is loud, their sum is held, not wrapped
		Track kick = tracks.get(0);
		Command.getInstance().toggleSolo(kick);
		short[] once = AppDriver.render(2);
		Pattern pattern = Command.getInstance().getCurrentPattern();
		for (int i = 0; i < 2; i++) {
			LiveNotesManager.getInstance().addNote2(pattern, kick, 0, 0, 0, pattern.getNote(0, kick.getId()), true);
		}
		short[] twice = AppDriver.render(2);
		over = 0;
		for (int i = 0; i < once.length; i++) {
			if (Math.abs(once[i]) > Short.MAX_VALUE / 3) {
				assertTrue(once[i] > 0 ? twice[i] >= once[i] : twice[i] <= once[i]);
				over += twice[i] == Short.MAX_VALUE || twice[i] == Short.MIN_VALUE ? 1 : 0;
			}
		}
		assertTrue(over > 0);
		Command.getInstance().toggleSolo(kick);

		// in stereo, the kick panned to one side with the flanger at depth 1 and length 0: it adds the kick to itself, held as well
		Model.getInstance().getSong().setNbChanels(2);
		Command.getInstance().doChangeSoundSettings();
		Command.getInstance().setPano(kick, 5);
		Command.getInstance().toggleSolo(kick);
		short[] dry = play(2);
		kick.getFlangerEffect().setFlangerDepth(1f);
		kick.getFlangerEffect().setFlangerLength(0f);
		Command.getInstance().toggleFlanger(kick);
		short[] wet = play(2);
		over = 0;
		for (int i = 0; i < wet.length; i++) {
			assertEquals(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, 2 * dry[i])), wet[i]);
			over += Math.abs(2 * dry[i]) > Short.MAX_VALUE ? 1 : 0;
		}
		assertTrue(over > 0);
		Command.getInstance().toggleFlanger(kick);
		Command.getInstance().toggleSolo(kick);
		Model.getInstance().getSong().setNbChanels(1);
		Command.getInstance().doChangeSoundSettings();
	}

	/** Starts the app and selects pattern 1 (in pattern mode) on the menu's transport bar. */
	private void start() throws ReflectiveOperationException {
		grid = AppDriver.drawn((MenuGridView) AppDriver.startApp().findViewById(R.id.gridview));
		// no time limit on a buffer, as AppDriver.render: a busy test machine drops no notes
		Field maxTime = Player.class.getDeclaredField("maxTime");
		maxTime.setAccessible(true);
		maxTime.setInt(Player.getInstance(), Integer.MAX_VALUE);
		AppDriver.filled();
		Rect list = grid.getTransportBarView().getPatternListView().getRect();
		AppDriver.showCommands(grid, false);
		AppDriver.drag(grid, list.left + 20, list.centerY(), list.left + 220, list.centerY()); // scroll to pattern 1
		AppDriver.tapBar(grid, list.left + 10);
		AppDriver.filled();
		assertFalse(Model.getInstance().getSong().isSequenced());
		assertEquals(Model.getInstance().getSong().getPatterns().get(0), Command.getInstance().getCurrentPattern());
	}

	/** PLAY from the start, n buffers, PLAY again: returns the frames written, once the player thread ended. */
	private short[] play(int n) throws InterruptedException {
		AppDriver.filled();
		Player.getInstance().rewind();
		FrameTap.writes.clear();
		Rect play = grid.getTransportBarView().getOrStartBtn().getRect();
		AppDriver.tapBar(grid, play.centerX());
		short[] frames = new short[0];
		for (short[] w : FrameTap.await(n)) {
			frames = Arrays.copyOf(frames, frames.length + w.length);
			System.arraycopy(w, 0, frames, frames.length - w.length, w.length);
		}
		assertTrue(Player.getInstance().isPlaying());
		AppDriver.tapBar(grid, play.centerX());
		FrameTap.writer.join(10000);
		assertFalse(FrameTap.writer.isAlive());
		assertFalse(Player.getInstance().isPlaying());
		return frames;
	}

	private void tapModeSelector() {
		TransportBarView bar = grid.getTransportBarView();
		int w = bar.getRect().width() / 12;
		AppDriver.tapBar(grid, bar.getPatternListView().getRight() + 6 + w + 4 + w / 2);
		AppDriver.filled();
	}

	private static int peak(short[] frames, int from, int to) {
		int peak = 0;
		for (int i = from; i < to; i++) {
			peak = Math.max(peak, Math.abs(frames[i]));
		}
		return peak;
	}
}
