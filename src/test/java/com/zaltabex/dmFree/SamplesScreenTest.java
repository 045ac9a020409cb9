package com.zaltabex.dmFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.Environment;

import com.zaltabex.cdmEngine.drumkit.Drumkit;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Sample;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.view.TrackControlView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The SAMPLES screen: track browser, IMPORT, GAIN, CROP, PITCH, RENAME and the keyboard, played and recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SamplesScreenTest.PreviewTrack.class)
public class SamplesScreenTest {

	/** Keeps the sample rate and the data of every AudioTrack written with shorts, as the preview writes. */
	@Implements(AudioTrack.class)
	public static class PreviewTrack extends ShadowAudioTrack {
		static final List<short[]> written = new CopyOnWriteArrayList<>();
		static final List<Integer> rates = new CopyOnWriteArrayList<>();
		@RealObject
		AudioTrack track;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			rates.add(track.getSampleRate());
			written.add(Arrays.copyOfRange(data, offset, offset + size));
			return size;
		}
	}

	@Test
	public void samplesScreenEditsTheTrackSampleAndPlaysAndRecordsTheKeyboard() throws Exception {
		MenuGridActivity menu = AppDriver.startApp();
		BarManager.getInstance().setCurrentTrack(null);
		BarManager.getInstance().setLastDir(null);
		// a WAV larger than the picker's 128000-byte read buffer, whose peak is negative
		short[] saw = new short[70000];
		for (int i = 0; i < saw.length; i++) {
			saw[i] = (short) (-20000 + i % 251 * 100);
		}
		ByteBuffer wav = ByteBuffer.allocate(44 + 2 * saw.length).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 2 * saw.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(22050).putInt(44100).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(2 * saw.length).asShortBuffer().put(saw);
		Files.write(new File(Environment.getExternalStorageDirectory(), "zaltabex/samples/my saw.wav").toPath(), wav.array());

		TrackControlActivity screen = AppDriver.tile(menu, 1, 1);
		TrackControlView view = AppDriver.drawn(screen.getTrackControlView());
		int w = view.getWidth(), h = view.getHeight(), cellW = w / 8, cellH = h / 8;
		int keysTop = h / 8 + 2, keysBottom = keysTop + h / 6, column2 = cellW + 2;
		int waveLeft = 2 * cellW + 4, waveWidth = w - 2 * cellW - 6;

		// the track browser's ">" selects the next track
		AppDriver.tap(view, w - 4, keysTop / 2);
		Track track = Model.getInstance().getDrumkit().getTracks().get(1);
		assertEquals(track, BarManager.getInstance().getCurrentTrack());

		// IMPORT picks the WAV and puts it on the track, read whole and named after its file
		AppDriver.tap(view, cellW / 2, keysBottom + 2 + cellH / 2);
		OrPickFileActivity picker = AppDriver.next(screen);
		AppDriver.pick(picker, "my saw.wav");
		picker.findViewById(R.id.btnOk).performClick();
		Sample sample = track.getSample();
		assertEquals("my_saw", sample.getFileName());
		short[] read = sample.getRawMusicOriginal(); // every frame of the data, the last one too
		assertArrayEquals(Arrays.copyOf(saw, read.length), read);
		Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		AppDriver.drawn(view).draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		String texts = "";
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts += drawn.getDrawnTextEvent(i).text + "|";
		}
		assertTrue(texts, texts.contains("1450 ms"));

		// GAIN cycles its five states 0..-24 dB: the sample is normalized to 80% of full scale over state+1
		for (int i = 0; i < 5; i++) {
			int state = (sample.getVolumeCoef() + 1) % 5;
			AppDriver.tap(view, cellW / 2, keysBottom + 2 * cellH + 6 + cellH / 2);
			int peak = 0;
			for (short v : sample.getRawMusic()) {
				peak = Math.max(peak, Math.abs(v));
			}
			assertEquals(32767 * (80 / (state + 1)) / 100f, peak, 2);
		}

		// CROP keeps the frames between the two markers tapped on the wave
		short[] before = sample.getRawMusicOriginal().clone();
		int n = sample.getSizeInFrames();
		AppDriver.tap(view, waveLeft + waveWidth / 4, keysBottom + 40);
		AppDriver.tap(view, waveLeft + waveWidth * 3 / 4, keysBottom + 40);
		AppDriver.tap(view, column2 + cellW / 2, keysBottom + 3 * cellH + 8 + cellH / 2);
		int f1 = (int) (n * (float) (waveWidth / 4) / waveWidth), f2 = (int) (n * (float) (waveWidth * 3 / 4) / waveWidth);
		assertArrayEquals(Arrays.copyOfRange(before, f1, f2), sample.getRawMusicOriginal());

		// PITCH knob up an octave; the keyboard's C then previews the sample at twice the speed, at 22050 Hz
		AppDriver.drag(view, column2 + cellW / 2, keysBottom + cellH, column2 + cellW / 2, keysBottom + cellH - 60);
		assertEquals(12, track.getPitch());
		PreviewTrack.written.clear();
		PreviewTrack.rates.clear();
		AppDriver.tap(view, 4, (keysTop + keysBottom) / 2);
		for (int i = 0; i < 100 && PreviewTrack.written.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(22050, (int) PreviewTrack.rates.get(0));
		short[] preview = PreviewTrack.written.get(0);
		for (int i = 0; i < 100; i++) {
			assertEquals(sample.getRawMusic()[2 * i], preview[i]);
		}

		// RENAME gives the track the name of the instrument picked
		AppDriver.tap(view, cellW / 2, keysBottom + cellH + 4 + cellH / 2);
		picker = AppDriver.next(screen);
		AppDriver.pick(picker, "Cowbell");
		picker.findViewById(R.id.btnOk).performClick();
		assertEquals("Cow", track.getDisplayName());

		// playing and recording in stereo, a key adds its note at the step being played
		Model.getInstance().getSong().setNbChanels(2);
		Command.getInstance().doChangeSoundSettings();
		AppDriver.filled();
		AppDriver.audioTrack().play();
		Command.getInstance().setRecording(true);
		for (int i = 0; i < 9; i++) {
			Player.getInstance().playBuf();
		}
		int step = 9 * Player.getInstance().getOrFrameLatency() / (2 * Player.getInstance().getStepFrameLength());
		AppDriver.tap(view, 5 * w / 12 + 4, (keysTop + keysBottom) / 2);
		Player.getInstance().stop();
		assertEquals(2, Command.getInstance().getCurrentPattern().getNote(step, 1).getVelo());
		assertEquals(5, Command.getInstance().getCurrentPattern().getNote(step, 1).getPitch());

		// the screen opens while no drumkit is loaded yet
		AppDriver.filled();
		Drumkit kit = Model.getInstance().getDrumkit();
		Model.getInstance().setDrumkit(null);
		Robolectric.buildActivity(TrackControlActivity.class).setup();
		Model.getInstance().setDrumkit(kit);
	}
}
