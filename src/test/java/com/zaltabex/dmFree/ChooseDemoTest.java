package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.View;

import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.SampleLoader;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.drum.BarManager;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.CdlView;
import com.zaltabex.ui.Selectable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;

/** The demo kit and demo sample screens, started after the app's start-up. */
@RunWith(RobolectricTestRunner.class)
public class ChooseDemoTest {

	@Test
	public void everyKitButtonLoadsItsKitAndStaysHighlighted() throws InterruptedException {
		AppDriver.startApp();
		ChooseDemoDrumkitActivity screen = Robolectric.buildActivity(ChooseDemoDrumkitActivity.class).setup().get();
		CdlView grid = AppDriver.drawn((CdlView) screen.findViewById(R.id.chooseDrumkitView));
		for (int kit = 0; kit < 12; kit++) {
			Track kick = Model.getInstance().getDrumkit().getTracks().get(0);
			Selectable button = grid.getItems(0).get(kit);
			AppDriver.tap(grid, button.getBounds().centerX(), button.getBounds().centerY());

			assertEquals(AppModel.DEMO_KITS[kit], Model.getInstance().getDrumkit().getDisplayName());
			assertEquals(8, Model.getInstance().getDrumkit().getTracks().size());
			assertNotSame(kick.getSample(), Model.getInstance().getDrumkit().getTracks().get(0).getSample());
			assertTrue(button.isSelected());
		}
		// the current track moved to the new kit
		assertTrue(Model.getInstance().getDrumkit().getTracks().contains(BarManager.getInstance().getCurrentTrack()));

		CdlView again = (CdlView) Robolectric.buildActivity(ChooseDemoDrumkitActivity.class).setup().get().findViewById(R.id.chooseDrumkitView);
		assertTrue(again.getItems(0).get(11).isSelected());
		// a redraw the engine asks from its own thread, the command bar to show
		Model.getInstance().setTransportBar_displayMode(20);
		try {
			assertNull(AppDriver.onWorker(() -> AppModel.getController().refresh()));
		} finally {
			Model.getInstance().setTransportBar_displayMode(10);
		}
	}

	@Test
	public void messageViewShowsProgressWithinItself() {
		AppDriver.startApp();
		ChooseDemoDrumkitActivity screen = Robolectric.buildActivity(ChooseDemoDrumkitActivity.class).setup().get();
		CdlMessageView view = (CdlMessageView) screen.findViewById(R.id.chooseDrumkitView);
		view.updateProgress(10, 20, 15, "Loading");
		float x = percentX(view);
		// laid out further right in its parent, the box and its text stay where they were in the view
		view.layout(view.getLeft() + 200, view.getTop(), view.getRight() + 200, view.getBottom());
		assertEquals(x, percentX(view), 0.5f);
	}

	/** Draws the view and returns the x where its "50 %" text is drawn. */
	private static float percentX(View view) {
		Canvas canvas = new Canvas();
		view.draw(canvas);
		ShadowCanvas shadow = Shadows.shadowOf(canvas);
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			if (shadow.getDrawnTextEvent(i).text.equals("50 %")) {
				return shadow.getDrawnTextEvent(i).x;
			}
		}
		throw new AssertionError("no 50 % drawn");
	}

	@Test
	public void sampleChosenLandsOnCurrentTrack() throws Exception {
		AppDriver.startApp();
		ChooseDemoSampleActivity screen = Robolectric.buildActivity(ChooseDemoSampleActivity.class).setup().get();
		CdlView list = AppDriver.drawn((CdlView) screen.findViewById(R.id.chooseDrumkitView));
		// the lower half is the list of the six WAVs, one a line: bell is the third
		AppDriver.tap(list, list.getWidth() / 2, list.getHeight() / 2 + list.getHeight() / 2 * 5 / 12);

		Track track = BarManager.getInstance().getCurrentTrack();
		assertEquals("bell", track.getSample().getFileName());
		assertTrue(track.getSample().getSizeInFrames() > 1000);

		// a WAV longer than the read buffer: its first 64000 bytes are taken
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		zos.putNextEntry(new ZipEntry("samples/long.wav"));
		byte[] wav = new byte[200000];
		wav[22] = 1;
		zos.write(wav);
		zos.close();
		SampleLoader.importSample(new ByteArrayInputStream(zip.toByteArray()), "samples/long.wav");
		assertEquals("long", track.getSample().getFileName());
		assertEquals((64000 - 44) / 2, track.getSample().getSizeInFrames());
	}
}
