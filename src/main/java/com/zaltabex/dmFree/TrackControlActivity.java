/*
 * Hosts the track control view and keeps it in step with the playback engine. It registers with
 * BarManager when created and with the Model as sound display on each resume, then receives
 * pattern, transport, message and note callbacks. Callbacks that touch the view are mostly posted
 * to the UI thread with runOnUiThread. Menu items go through BarMenu to the launch methods, which
 * open child activities with request code 0; when one returns, preferences are reloaded if the
 * Model's flag is set.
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
import com.zaltabex.drum.view.TrackControlView;

public class TrackControlActivity extends Activity implements OrMenuActivityInt, SoundDisplayInt {
	private static final String TAG="TrackControlActivity";
	private TrackControlView trackControlView;
	/**
	 * Delegate for the options menu; it calls the launch methods below.
	 */
	private BarMenu menus=new BarMenu(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // request specific parameters	  
	  setVolumeControlStream(AudioManager.STREAM_MUSIC);
	  this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	  this.setContentView(R.layout.track_control);	  	  
	  // getTrackControlView returns null until this line has run.
	  trackControlView=(TrackControlView)findViewById(R.id.trackcontrol);
	  
	  // Registers this activity with BarManager once per creation.
	  BarManager.getInstance().setTrackControlActivity(this);

	}
	@Override 
	public void onStart() { 
	  super.onStart();
	 }	
	@Override
	protected void onResume() {
	  super.onResume();
	  Model.getInstance().setSoundDisplay(this);		  
	}
		
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The preference flag, not the request or result code, decides whether preferences are
		// reloaded. It is cleared after the sound settings are applied, so the next return does
		// not repeat the reload.
		if (Model.getInstance().isPrefences()){
			Model.getInstance().getPreferences(getBaseContext());
			Command.getInstance().doChangeSoundSettings();	
			Model.getInstance().setPrefences(false);
		}
	}
	
	// MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  return menus.onCreateOptionsMenu(menu);	
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menus.onOptionsItemSelected(item);
	}
	@Override
	public void launchHelpActivity() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getApplicationContext().getString(R.string.urlHelp)));
		startActivity(browserIntent);		
	} 
	public void launchPatCtrlActivity() {
		this.startActivityForResult(new Intent(this,PatternLibraryActivity.class), 0);	
	}		
	@Override
	public void launchLoadDrumkit() {
		// Sets the BarManager SD operation mode before the file picker opens, as the tempo screen
		// does.
		BarManager.getInstance().setSdOpMode(OrPickFileActivity.LOAD_DRUMKIT);
		startActivityForResult(new Intent(this,OrPickFileActivity.class), 0);
	}
	public void launchSettingsActivity() {
		this.startActivityForResult(new Intent(this,CdmPreferences.class), 0);
	}
	@Override
	public void launchExportActivity() {			 
		 startActivityForResult(new Intent(this,ExportOperationsActivity.class), 0);
	}
	@Override
	public void launchSdOpActivity() {
		 startActivityForResult(new Intent(this,SdOperationsActivity.class), 0);
	}
	// MENU END
	@Override
	public void launchTempoActivity() {
		 // Opens TempoChangeActivity; when it returns, onActivityResult runs as it does for the
		 // other children.
		 this.startActivityForResult(new Intent(this,TempoChangeActivity.class), 0);
	}
	

	public void setPattern(final Pattern pattern) {
		this.runOnUiThread(new Runnable() {
			
			public void run() {
				// The view gets the new pattern first and then shows the pattern's display name as
				// a message.
				trackControlView.setPattern(pattern);		
				trackControlView.displayMessage(pattern.getDisplayName());
			}
		});
	}
	
	public TrackControlView getTrackControlView() {
		return trackControlView;
	}

	public void setTrack(Track track) {
		// Unlike setPattern, this calls the view directly on the calling thread.
		trackControlView.setTrack(track);			
	}

	@Override
	public void displayMessage(final String message) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				trackControlView.displayMessage(message);
			}
		});
		
	}

	@Override
	public void setTick(int tick) {
		// no use
	}

	@Override
	public void setNewDrumkit() {
		// no use
	}

	@Override
	public void setNewSong() {
		// no use
	}

	@Override
	public void startPlaying() {
		this.runOnUiThread(new Runnable() {
			
			public void run() {
				// true here and false in stopPlaying set the transport start button for the
				// playing and stopped states.
				trackControlView.getTransportBarView().setStartButton(true);
			}
		});		
	}

	@Override
	public void stopPlaying() {
		this.runOnUiThread(new Runnable() {
			
			public void run() {
				trackControlView.getTransportBarView().setStartButton(false);				
			}
		});		
	}

	@Override
	public void resize() {
		//no use
	}

	@Override
	public void doFlash(Rect rect) {
		trackControlView.doFlash(rect);		
	}
	@Override
	public void playingNote(final Track track, final TickNote note) {
		// Both arguments are final so the posted Runnable can pass them on to the view.
		this.runOnUiThread(new Runnable() {
			public void run() {
				trackControlView.playingNote(track, note);	
			}
		});		
	}
		
}
