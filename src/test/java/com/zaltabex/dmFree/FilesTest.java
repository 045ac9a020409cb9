/*
 * Drives the load, save and export entries of the menu through the operations screen and the file
 * picker. It checks that each load replaces the model's pattern, song or kit, and that each save
 * and export entry shows the buy text with OK hidden. Exports run through the export screen, and
 * their files are read back with javax.sound and the engine's own readers. Every test starts the
 * app first; all files sit under the root folder that the start fills.
 */
package com.zaltabex.dmFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import com.zaltabex.cdmEngine.drumkit.Drumkit;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Note;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Song;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.drum.BarManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Loading through the file picker, the gate on saving, and the exports behind it. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/**
	 * Holds the patterns, songs, drumkits and export folders that the tests write and read.
	 */
	private final File root = new File(Environment.getExternalStorageDirectory(), "zaltabex");

	/**
	 * Clicks the menu item, then the entry on the operations screen that opens, and returns the
	 * next activity; T is inferred from the caller.
	 */
	private static <T extends Activity> T picker(MenuGridActivity menu, int menuItem, int entry) {
		Shadows.shadowOf(menu).clickMenuItem(menuItem);
		Activity operations = AppDriver.next(menu);
		operations.findViewById(entry).performClick();
		return AppDriver.next(operations);
	}

	@Test
	public void pickerBrowsesAndLoadsPatternSongAndKitWhileSavesStayBehindTheBuyText() throws Exception {
		MenuGridActivity menu = AppDriver.startApp();
		Song song = Model.getInstance().getSong();
		Pattern solo = new Pattern(16, 8, "solo");
		solo.setNote(3, 2, new Note(4, 2, false));
		// Written as a file so the picker can list it as "solo". The note at step 3, track 2 has
		// pitch 4, and the load is checked against it.
		Files.write(new File(root, "patterns/solo.pattern.xml").toPath(), solo.toXml().getBytes());
		song.setTempo(97);
		song.save(new File(root, "songs/other.song.xml"));
		// The saved file keeps tempo 97; going back to 120 lets the song load show its change.
		song.setTempo(120);

		// LOAD PATTERN: the pattern read takes the current pattern's place and is played
		Activity picker = picker(menu, Menu.FIRST + 7, R.id.TextViewLoadPattern);
		AppDriver.pick(picker, "solo");
		picker.findViewById(R.id.btnOk).performClick();
		Pattern loaded = Command.getInstance().getCurrentPattern();
		assertEquals("solo", loaded.getDisplayName());
		assertEquals(4, loaded.getNote(3, 2).getPitch());
		assertSame(loaded, song.getPatterns().get(0));

		// LOAD SONG, browsing up and back into the songs folder
		picker = picker(menu, Menu.FIRST + 7, R.id.TextViewLoadSong);
		// Goes up a folder and back into songs, checking that the picker can browse.
		AppDriver.pick(picker, "..");
		AppDriver.pick(picker, "songs");
		AppDriver.pick(picker, "other");
		picker.findViewById(R.id.btnOk).performClick();
		assertEquals(97, song.getTempo());
		assertTrue(song.isSequenced());
		assertSame(song.getPatterns().get(0), Command.getInstance().getCurrentPattern());
		// At 44100 Hz this would be 44100 * 16 / 97 = 705600 / 97 = 7274 frames per step.
		assertEquals(Model.getInstance().getRenderingFreq() * 16 / 97, Player.getInstance().getStepFrameLength());

		// the DRUMKIT tile loads a kit
		picker = AppDriver.tile(menu, 0, 0);
		AppDriver.pick(picker, "acid");
		picker.findViewById(R.id.btnOk).performClick();
		Drumkit acid = new Drumkit();
		// An independent read of the same kit file, so each of the 8 tracks' raw samples can be
		// compared with what the picker loaded.
		acid.read(new File(root, "drumkits/acid.drumkit.zip"));
		assertEquals("acid", Model.getInstance().getDrumkit().getDisplayName());
		for (int i = 0; i < 8; i++) {
			assertArrayEquals(acid.getTracks().get(i).getSample().getRawMusicOriginal(),
					Model.getInstance().getDrumkit().getTracks().get(i).getSample().getRawMusicOriginal());
		}

		// every save and export entry ends at the buy text
		int[][] gated = { { Menu.FIRST + 7, R.id.TextViewSavePattern }, { Menu.FIRST + 7, R.id.TextViewSaveSong },
				{ Menu.FIRST + 7, R.id.TextViewSaveDrumkit }, { Menu.FIRST + 6, R.id.TextViewExportSongAsMidi },
				{ Menu.FIRST + 6, R.id.TextViewExportSongAsWav } };
		// Each pair is a menu item and the entry it leads to.
		for (int[] entry : gated) {
			picker = picker(menu, entry[0], entry[1]);
			assertEquals(View.VISIBLE, picker.findViewById(R.id.TextViewBuy).getVisibility());
			assertEquals(View.GONE, picker.findViewById(R.id.btnOk).getVisibility());
		}
	}

	/**
	 * The mode and file go on BarManager before the screen is built. The loop then waits up to 600
	 * * 50 ms = 30 s for the screen to finish.
	 */
	private static void export(int mode, File file) throws InterruptedException {
		BarManager.getInstance().setExportMode(mode);
		BarManager.getInstance().setFileToExport(file);
		ExportFileActivity screen = Robolectric.buildActivity(ExportFileActivity.class).setup().get();
		for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		ProgressBar slider = (ProgressBar) screen.findViewById(R.id.sliderFileProgress);
		assertTrue(slider.getProgress() > 0);
		// A tap at the right edge sets the slider to its maximum, which its text then shows.
		AppDriver.tap(slider, slider.getWidth(), slider.getHeight() / 2); // the right edge: the top value, 280
		assertEquals(slider.getMax(), slider.getProgress());
		assertEquals("280\n", AppDriver.screenText(slider));
	}

	@Test
	public void exportsAreWrittenWithProgressAndReadBack() throws Exception {
		AppDriver.startApp();
		Command.getInstance().setSequenced(true);
		Model.getInstance().getSong().setNbChanels(2);
		Model.getInstance().setRenderingFreq(44100);
		Command.getInstance().doChangeSoundSettings();
		Player.getInstance().setTempo(100);
		// The engine is left sequenced, stereo, at 44100 Hz and tempo 100; the sizes checked below
		// all follow from these settings.
		AppDriver.filled();

		// WAV: RIFF of the song's length, at the rendering rate, in stereo
		File wav = new File(root, "export/wav/a.song.wav");
		export(10, wav);
		// Each step is 44100 * 16 / 100 = 7056 frames of 2 channels; for 10 song steps this gives
		// 10 * 7056 * 2 = 141120 samples.
		int samples = LiveNotesManager.getInstance().computeNbSongSteps() * (44100 * 16 / 100) * 2;
		AudioFileFormat format = AudioSystem.getAudioFileFormat(wav);
		assertEquals(2, format.getFormat().getChannels());
		assertEquals(44100f, format.getFormat().getSampleRate(), 0f);
		assertEquals(samples / 2, format.getFrameLength());
		// A 44-byte header plus 2 bytes per sample.
		assertEquals(44 + 2 * samples, wav.length());
		// The RIFF size field at byte offset 4 holds the file length minus its first 8 bytes.
		assertEquals(wav.length() - 8, ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(4));

		// MIDI: a standard MIDI file at the song's tempo, a tempo track and one track a drum track
		File mid = new File(root, "export/midi/a.song.mid");
		export(30, mid);
		Sequence sequence = MidiSystem.getSequence(mid);
		assertEquals(240, sequence.getResolution());
		// One tempo track plus one track for each of the 8 kit tracks.
		assertEquals(9, sequence.getTracks().length);
		Track tempoTrack = sequence.getTracks()[0];
		int microseconds = 0;
		for (int i = 0; i < tempoTrack.size(); i++) {
			if (tempoTrack.get(i).getMessage() instanceof MetaMessage && ((MetaMessage) tempoTrack.get(i).getMessage()).getType() == 0x51) {
				byte[] d = ((MetaMessage) tempoTrack.get(i).getMessage()).getData();
				// Meta type 0x51 carries microseconds per quarter note as 3 big-endian bytes; at
				// tempo 100 this is 60000000 / 100 = 600000.
				microseconds = (d[0] & 0xFF) << 16 | (d[1] & 0xFF) << 8 | d[2] & 0xFF;
			}
		}
		assertEquals(60000000 / 100, microseconds);
		assertTrue(sequence.getTracks()[1].size() > 8);

		// song XML, read back by Song.read
		File songFile = new File(root, "songs/b.song.xml");
		export(50, songFile);
		Song back = new Song();
		assertEquals(32, back.read(songFile));
		assertEquals(100, back.getTempo());
		assertEquals(Model.getInstance().getSong().getPatterns().get(1).toXml(), back.getPatterns().get(1).toXml());

		// pattern XML, read back by the pattern load
		File patternFile = new File(root, "patterns/c.pattern.xml");
		// The name is set before the XML is taken, so the exported file and the expected string
		// carry the same name.
		Command.getInstance().getCurrentPattern().setDisplayName("c");
		String xml = Command.getInstance().getCurrentPattern().toXml();
		export(60, patternFile);
		assertEquals(xml, Command.getInstance().readPatternFromSave(patternFile.getPath()).toXml());

		// drumkit zip, read back by Drumkit.read
		File kitFile = new File(root, "drumkits/d.drumkit.zip");
		export(70, kitFile);
		Drumkit kit = new Drumkit();
		// The read returns the track count, 8; names and raw samples are then compared track by
		// track.
		assertEquals(8, kit.read(kitFile));
		for (int i = 0; i < 8; i++) {
			com.zaltabex.cdmEngine.model.Track track = Model.getInstance().getDrumkit().getTracks().get(i);
			assertEquals(track.getDisplayName(), kit.getTracks().get(i).getDisplayName());
			assertArrayEquals(track.getSample().getRawMusicOriginal(), kit.getTracks().get(i).getSample().getRawMusicOriginal());
		}
	}
	@Test
	public void midiNotesKeepTheirStepsAfterLongGapsAndSecondNotesOfAStep() throws Exception {
		AppDriver.startApp();
		Song song = Model.getInstance().getSong();
		Pattern one = new Pattern(16, 8, "one");
		one.setNote(0, 0, new Note(0, 2, false));
		song.getPatterns().set(0, one);
		song.getPatterns().set(1, new Pattern(16, 8, "none"));
		song.getSequences().clear();
		// i % 19 == 0 holds for i = 0 and i = 19, so pattern 0 plays at entries 0 and 19 and the
		// empty pattern plays elsewhere. The kick lands at steps 0 and 19 * 16 = 304.
		for (int i = 0; i < 20; i++) { // the kick at steps 0 and 304: a gap of 19 patterns
			song.getSequences().add(new com.zaltabex.cdmEngine.model.Sequence(i % 19 == 0 ? 0 : 1, 1));
		}
		Command.getInstance().setSequenced(true);
		LiveNotesManager.getInstance().fill();
		AppDriver.filled();
		// a key played live on step 0, as the track screen's keys do while playing
		LiveNotesManager.getInstance().addNote2(one, Model.getInstance().getDrumkit().getTracks().get(0), 0, 0, 0,
				new Note(0, 2, false), true);

		// The live key above is on the same step as the sequenced kick at step 0.
		File mid = new File(root, "export/midi/gap.song.mid");
		export(30, mid);
		Track kick = MidiSystem.getSequence(mid).getTracks()[1];
		StringBuilder ticks = new StringBuilder();
		for (int i = 0; i < kick.size(); i++) {
			// The high nibble 9 of the status byte marks a note-on.
			if (kick.get(i).getMessage().getStatus() >> 4 == 9) {
				ticks.append(kick.get(i).getTick()).append(' ');
			}
		}
		// At 60 ticks per step, step 304 is tick 18240. Only two note-ons may appear, so the live
		// key on step 0 adds none beside the kick.
		assertEquals("0 " + 304 * 60 + " ", ticks.toString());
	}
}
