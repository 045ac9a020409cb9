package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.effect.FilterEffect;
import com.zaltabex.drum.BarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The effects screen: the delay, filter and flanger of the track chosen in the track selector. */
@RunWith(RobolectricTestRunner.class)
public class EffectControlTest {

	@Test
	public void panelsSetTheEffectsOfTheChosenTrack() throws InterruptedException {
		AppDriver.startApp();
		EffectControlActivity screen = Robolectric.buildActivity(EffectControlActivity.class).setup().get();
		View selector = AppDriver.drawn(screen.findViewById(R.id.trackSelector));
		View filter = screen.findViewById(R.id.effectFilter);
		Shadows.shadowOf(filter).clearWasInvalidated();
		AppDriver.tap(selector, selector.getWidth() * 5 / 16, selector.getHeight() / 2);
		Track track = Model.getInstance().getDrumkit().getTracks().get(2);
		Track first = Model.getInstance().getDrumkit().getTracks().get(0);
		assertSame(track, BarManager.getInstance().getCurrentTrack());
		assertTrue(Shadows.shadowOf(filter).wasInvalidated()); // the panels show the track chosen
		assertFalse(track.getDelayEffect().isDelay() || track.getFilterEffect().isFilter() || track.getFlangerEffect().isFlanger());

		// each panel's on/off button is its top fifth
		for (int id : new int[] { R.id.effectDelay, R.id.effectFilter, R.id.effectFlanger }) {
			View panel = AppDriver.drawn(screen.findViewById(id));
			AppDriver.tap(panel, panel.getWidth() / 2, panel.getHeight() / 10);
		}
		assertTrue(track.getDelayEffect().isDelay() && track.getFilterEffect().isFilter() && track.getFlangerEffect().isFlanger());
		assertFalse(first.getDelayEffect().isDelay() || first.getFilterEffect().isFilter() || first.getFlangerEffect().isFlanger());

		// the filter's frequency fader (left half) dragged down, the delay's repeats (right third) up
		AppDriver.drawn(filter);
		float cutoff = track.getFilterEffect().getCutoff();
		AppDriver.drag(filter, filter.getWidth() / 4, filter.getHeight() / 2, filter.getWidth() / 4, filter.getHeight());
		assertTrue(track.getFilterEffect().getCutoff() < cutoff);
		// the LP/HP selector (bottom fifth) shows the track's high-pass: a tap makes it low-pass
		AppDriver.tap(filter, filter.getWidth() / 2, filter.getHeight() * 9 / 10);
		assertEquals(FilterEffect.LP, track.getFilterEffect().getFilterType());
		View delay = AppDriver.drawn(screen.findViewById(R.id.effectDelay));
		int repeats = track.getDelayEffect().getDelayRepeat();
		AppDriver.drag(delay, delay.getWidth() * 5 / 6, delay.getHeight() * 2 / 3, delay.getWidth() * 5 / 6, 0);
		assertTrue(track.getDelayEffect().getDelayRepeat() > repeats);

		// a redraw and a new kit the engine reports from its own thread, the command bar to show
		Model.getInstance().setTransportBar_displayMode(20);
		try {
			assertNull(AppDriver.onWorker(() -> AppModel.getController().refresh()));
			assertNull(AppDriver.onWorker(() -> Command.getInstance().notifyDrumkitChanged()));
		} finally {
			Model.getInstance().setTransportBar_displayMode(10);
		}
	}
}
