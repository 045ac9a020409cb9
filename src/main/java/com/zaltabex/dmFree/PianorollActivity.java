/*
 * Hosts the piano-roll editor and passes sound-engine callbacks on to the PianorollView. The
 * options menu comes from a BarMenu built in the constructor, and both option-menu callbacks hand
 * their work to it. The public launch methods start the help, file picker, settings, export,
 * storage and tempo screens, each for a result with request code 0. onStart binds the view and
 * shows the current pattern, and onResume registers the activity as the model's sound display.
 * onActivityResult applies changed preferences once a child screen returns. Engine callbacks that
 * touch the view are posted to the UI thread.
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
import com.zaltabex.drum.view.PianorollView;

/**
 * 
 * PianorollActivity
 */
public class PianorollActivity extends
		Activity implements OrMenuActivityInt, SoundDisplayInt {
	private static final String TAG = "PianorollActivity";

	private PianorollView pianorollView;
	private BarMenu menus;
	public PianorollActivity() {
		// There is one BarMenu per activity, and it is given this activity as its host.
		menus = new BarMenu(this);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (Model.getInstance().isPrefences()) {
			Model.getInstance().getPreferences(this.getBaseContext());
			Command.getInstance().doChangeSoundSettings();
			Model.getInstance().setPrefences(false);
    	}
    }
	@Override
	protected void onResume() {
		super.onResume();
		Model.getInstance().setSoundDisplay(this);		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.piano_roll);
        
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
	public void onStart() {
		super.onStart();
		// The view is looked up on every start, and the pattern is pushed again so the roll shows
		// the pattern that is current now.
		pianorollView = (PianorollView)findViewById(R.id.pianoroll);
		Pattern curPat = Command.getInstance().getCurrentPattern();
		// With no current pattern, the song's first pattern is used instead.
		if (curPat == null) {
			curPat = Model.getInstance().getSong().getPatterns().get(0);
		}
		pianorollView.setPattern(curPat);
		
	}
	@Override
	public void setPattern(final Pattern pattern) {
		runOnUiThread(new Runnable() {
			public void run() {
				pianorollView.setPattern(pattern);			}
		});		
	}
	
	@Override
	public void displayMessage(final String string) {
		runOnUiThread(new Runnable() {
			public void run() {
				pianorollView.displayMessage(string);
			}
		});		
	}
	public PianorollView getPianorollView() {
		return pianorollView;
	}


	
	
    public void launchHelpActivity() {
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
    			Uri.parse(this.getApplicationContext().getString(R.string.urlHelp)));
    	startActivity(browserIntent);
    }
    
    public void launchLoadDrumkit() {
    	// Mode 5 is stored on BarManager before the picker starts, while SdOperationsActivity uses
    	// modes 1 to 4 and 6 for its own picker operations.
    	BarManager.getInstance().setSdOpMode(OrPickFileActivity.LOAD_DRUMKIT);
    	startActivityForResult(new Intent(this, OrPickFileActivity.class), 0);
    }

    public void launchSettingsActivity() {
    	// All these child screens use request code 0, so onActivityResult does not tell them apart
    	// and only checks the preferences flag.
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
				// This is posted rather than called directly, because views may only be changed on
				// the UI thread.
				getPianorollView().setTick(curTick);
			}
		});
		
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
				pianorollView.getTransportBarView().setStartButton(true);
			}
		});
		
	}
	@Override
	public void stopPlaying() {
		runOnUiThread(new Runnable() {
			public void run() {
				pianorollView.getTransportBarView().setStartButton(false);
			}
		});
		
	}
	@Override
	public void resize() {
		pianorollView.invalidate();
	}
	@Override
	public void doFlash(Rect r) {
		this.pianorollView.doFlash(r);
		
	}
}
