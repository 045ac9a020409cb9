package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.ScalesManager;
import com.zaltabex.cdmEngine.model.Song;
import com.zaltabex.cdmEngine.model.Track;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the engine under the editors and the player: note bounds, arpeggios over the scales, song files. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	@Test
	public void notesOutsideThePatternAreLeftAlone() {
		AppDriver.startApp();
		Pattern pattern = Command.getInstance().getCurrentPattern();
		assertEquals(2, pattern.getNote(0, 0).getVelo());
		Command.getInstance().removeNote(pattern, pattern.getNbSteps(), 0);
		Command.getInstance().removeNote(pattern, 0, pattern.getNbTracks());
		assertEquals(2, pattern.getNote(0, 0).getVelo());
	}

	@Test
	public void arpeggiosStepThroughTheScale() {
		AppDriver.startApp();
		Track track = Model.getInstance().getDrumkit().getTracks().get(6);
		int major = 0;
		while (!ScalesManager.getInstance().getScales().get(major).getDisplayName().equals("MAJOR")) {
			major++;
		}
		track.setScaleMode(major);
		int[] up = { 0, 2, 4, 5, 7, 9, 11, 0, 2 };
		int[] down = { 0, 11, 9, 7, 5, 4, 2, 0, 11, 9 };
		track.setArpegeMode(Track.ARPEGE_STUP);
		for (int i = 0; i < up.length; i++) {
			assertEquals(up[i], track.getArpegePitch(i));
		}
		track.setArpegeMode(Track.ARPEGE_STDN);
		for (int i = 0; i < down.length; i++) {
			assertEquals(down[i], track.getArpegePitch(i));
		}
	}

	@Test
	public void songReadTakesItsDefaultsAndCurrentPattern() throws Exception {
		AppDriver.startApp();
		File bundled = new File(Environment.getExternalStorageDirectory(), "zaltabex/lastSong.song.xml");
		String xml = new String(Files.readAllBytes(bundled.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains(" usecompressor=\"true\""));
		File file = new File(bundled.getParentFile(), "songs/plain.song.xml");
		Files.write(file.toPath(), xml.replace(" usecompressor=\"true\"", "").getBytes(StandardCharsets.UTF_8));

		Song song = new Song();
		assertEquals(32, song.read(file));
		assertTrue(song.isUseCompressor());
		assertSame(song.getPatterns().get(0), Command.getInstance().getCurrentPattern());

		// a pattern name that XML cannot hold: the save fails and the file keeps the song
		song.getPatterns().get(1).setDisplayName("a\u0001b");
		assertEquals(-1, song.save(file));
		assertEquals(32, new Song().read(file));
	}
}
