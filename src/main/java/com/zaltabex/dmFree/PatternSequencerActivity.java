/*
 * Hosts the pattern sequencer screen and passes sound-engine callbacks on to its view. onCreate
 * inflates the layout and keeps the view. onResume registers the activity with the shared Model as
 * its sound display, and engine calls then arrive through the SoundDisplayInt methods. Calls that
 * change the view (pattern, messages, start button) are posted with runOnUiThread, so they run on
 * the UI thread whatever thread makes them. The tick, note, drumkit, song and resize callbacks do
 * nothing here.
 */
package com.zaltabex.dmFree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;

import com.zaltabex.cdmEngine.interfaces.SoundDisplayInt;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Song;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.drum.view.PatternSequencerView;

/**
 * 
 * PatternSequencerActivity
 */
public class PatternSequencerActivity extends
		Activity implements SoundDisplayInt {
	private static final String TAG = "PatternSequencerActivity";

	private PatternSequencerView patternSequencerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pattern_sequencer);
        patternSequencerView = (PatternSequencerView)findViewById(R.id.patternsequencer);

    }
	@Override
	public void onStart() {
		super.onStart();
		
	}
	public void setSong(Song s) {
		patternSequencerView.setSong(s);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any child that returns triggers this check, whatever its request code. When the flag is
    	// set, preferences are reread and applied to sound, and the flag is then cleared so the
    	// work runs once per change.
    	if (Model.getInstance().isPrefences()) {
			Model.getInstance().getPreferences(this.getBaseContext());
			Command.getInstance().doChangeSoundSettings();
			Model.getInstance().setPrefences(false);
    	}
    }
	@Override 
	public void setPattern(final Pattern pattern) {
		runOnUiThread(new Runnable() {
			public void run() {
				patternSequencerView.setPattern(pattern);			}
		});
	}; 
	public PatternSequencerView getPatternSequencerView() {
		return this.patternSequencerView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the model reports to whichever of these screens came to
		// the front last.
		Model.getInstance().setSoundDisplay(this);
		
	}

	@Override
	public void displayMessage(final String string) {
		runOnUiThread(new Runnable() {
			public void run() {
				patternSequencerView.displayMessage(string);
			}
		});
		
	}

	@Override
	public void setTick(int curTick) {
		
	}
	@Override
	public void playingNote(Track track, TickNote note) {
		
	}

	@Override
	public void setNewDrumkit() {
		
	}

	@Override
	public void setNewSong() {
		
	}
	@Override
	public void startPlaying() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The start button shows as pressed here, and stopPlaying clears it.
				patternSequencerView.getTransportBarView().setStartButton(true);
			}
		});
		
	}
	@Override
	public void stopPlaying() {
		runOnUiThread(new Runnable() {
			public void run() {
				patternSequencerView.getTransportBarView().setStartButton(false);
			}
		});
		
	}
	@Override
	public void resize() {
		
	}
	@Override
	public void doFlash(Rect r) {
		this.patternSequencerView.doFlash(r);
		
	}
}
