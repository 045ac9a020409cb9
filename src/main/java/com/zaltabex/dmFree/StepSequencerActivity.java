/*
 * Hosts the step sequencer screen, which shares the BarMenu options menu with the piano roll and
 * passes sound-engine callbacks on to the StepSequencerView. onStart closes the screen when the
 * model has no song or there is no current pattern; otherwise it hands the pattern to the view.
 * onResume registers the activity as the model's sound display. The pattern, tick, message and
 * start-button callbacks run through runOnUiThread. Drumkit and song changes repaint only the
 * track list's rectangle, and resize repaints the whole view.
 */
package com.zaltabex.dmFree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.zaltabex.cdmEngine.interfaces.SoundDisplayInt;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.BarMenu;
import com.zaltabex.drum.OrMenuActivityInt;
import com.zaltabex.drum.view.StepSequencerView;

/**
 * 
 * StepSequencerActivity
 */
public class StepSequencerActivity extends
		Activity implements OrMenuActivityInt, SoundDisplayInt {
	private static final String TAG = "StepSequencerActivity";

	private StepSequencerView stepSequencerView;
	private BarMenu menus;
	
	public StepSequencerActivity() {
		// The menu is built in the constructor, and the two option-menu callbacks below forward to
		// it.
		menus = new BarMenu(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.step_sequencer);

    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			return menus.onCreateOptionsMenu(menu);
	} 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menus.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Model.getInstance().setSoundDisplay(this);
		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The flag is set after a settings change. Preferences are reread from the base context
    	// and applied to sound, then the flag is cleared so a later return from another child does
    	// not apply them again.
    	if (Model.getInstance().isPrefences()) {
			Model.getInstance().getPreferences(this.getBaseContext());
			Command.getInstance().doChangeSoundSettings();
			Model.getInstance().setPrefences(false);
    	}
    }
	@Override
	public void onStart() {
		super.onStart();
		// if by chance we don't have a song we quit
		if (Model.getInstance().getSong() == null) {
			finish();
		}
		stepSequencerView = (StepSequencerView)findViewById(R.id.step_sequencer);
		// The current pattern comes from the Command singleton, so the pattern set elsewhere is
		// the one shown on each start.
		Pattern curPat = Command.getInstance().getCurrentPattern();
		if (curPat == null) {
			// Unlike the piano roll, there is no fallback to the song's first pattern here, so
			// without a current pattern the screen closes.
			finish();
		} else {
			stepSequencerView.setPattern(curPat);
		}		
	}
	@Override 
	public void setPattern(final Pattern pattern) {
		runOnUiThread(new Runnable() {
			public void run() {
				stepSequencerView.setPattern(pattern);			}
		});		
	}; 
	public StepSequencerView getStepSequencerView() {
		return stepSequencerView;
	}


	
    public void launchHelpActivity() {
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
    			Uri.parse(this.getApplicationContext().getString(R.string.urlHelp)));
    	startActivity(browserIntent);
    }
    
    public void launchLoadDrumkit() {
    	// Mode 5 is stored on BarManager before the picker starts, the same as the piano roll's
    	// drumkit load.
    	BarManager.getInstance().setSdOpMode(OrPickFileActivity.LOAD_DRUMKIT);
    	startActivityForResult(new Intent(this, OrPickFileActivity.class), 0);
    }

    public void launchSettingsActivity() {
    	startActivityForResult(new Intent(this, CdmPreferences.class), 0);
    }
    public void launchExportActivity() {
		startActivityForResult(new Intent(this, ExportOperationsActivity.class),0);
    }
    public void launchSdOpActivity() {
		startActivityForResult(new Intent(this, SdOperationsActivity.class),0);
    }
    public void launchTempoActivity() {
		startActivityForResult(new Intent(this, TempoChangeActivity.class),0);
    }
	@Override
	public void setTick(final int curTick) {
		runOnUiThread(new Runnable() {
			public void run() {
				getStepSequencerView().setTick(curTick);
			}
		});		
	}
	@Override
	public void playingNote(Track track, TickNote note) {
		
	}
	@Override
	public void displayMessage(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				stepSequencerView.displayMessage(text);
			}
		});
	}
	public void renameMode() {
		
	}
	@Override
	public void setNewDrumkit() {
		// Only the track list's rectangle is marked for redraw, and the rest of the view is left
		// as it is.
		stepSequencerView.invalidate(stepSequencerView.getTrackListView().getRect());
	}
	@Override
	public void setNewSong() {
		stepSequencerView.invalidate(stepSequencerView.getTrackListView().getRect());
	}
	@Override
	public void startPlaying() {
		runOnUiThread(new Runnable() {
			public void run() {
				stepSequencerView.getTransportBarView().setStartButton(true);
			}
		});
		
	}
	@Override
	public void stopPlaying() {
		runOnUiThread(new Runnable() {
			public void run() {
				stepSequencerView.getTransportBarView().setStartButton(false);
			}
		});
		
	}
	@Override
	public void resize() {
		// This marks the view's full bounds for redraw, from 0,0 to its current width and height.
		stepSequencerView.invalidate(0,0,stepSequencerView.getWidth(),stepSequencerView.getHeight());
		
	}
	@Override
	public void doFlash(Rect r) {
		this.stepSequencerView.doFlash(r);
		
	}
}
