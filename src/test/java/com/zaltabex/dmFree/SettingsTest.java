/*
 * Opens the mixer from the menu grid, follows its settings menu item into the preference activity
 * and changes four preferences there. A cancelled result is then handed back to the mixer, and the
 * test checks the audio track and the model flags that are in place afterwards.
 */
package com.zaltabex.dmFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;

import com.zaltabex.cdmEngine.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Settings changed on the preference screen are saved and applied when the mixer comes back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	@SuppressWarnings("deprecation")
	public void settingsAreSavedAndAppliedToTheAudioTrackOnReturn() {
		AudioMixerActivity mixer = AppDriver.tile(AppDriver.startApp(), 2, 1);
		Shadows.shadowOf(mixer).clickMenuItem(Menu.FIRST + 5);
		// The preference screen is built from the very intent the mixer started for a result, so
		// it sees any extras the mixer put on it.
		Intent intent = Shadows.shadowOf(mixer).getNextStartedActivityForResult().intent;
		CdmPreferences settings = Robolectric.buildActivity(CdmPreferences.class, intent).setup().get();
		((CheckBoxPreference) settings.findPreference("stereo")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("autorefresh")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("messagesrefresh")).setChecked(false);
		((ListPreference) settings.findPreference("renderingquality")).setValue("8000");
		settings.finish();
		// The result code is RESULT_CANCELED, so the saved settings are expected to take effect
		// whatever code comes back.
		Shadows.shadowOf(mixer).receiveResult(intent, Activity.RESULT_CANCELED, null);

		AudioTrack track = AppDriver.audioTrack();
		assertEquals(2, track.getChannelCount());
		// For the rendering quality value "8000" the test expects the track at 11025 Hz.
		assertEquals(11025, track.getSampleRate());
		assertTrue(Model.getInstance().isNotifyOff());
		assertTrue(Model.getInstance().isMessagesRefreshOff());
	}
}
