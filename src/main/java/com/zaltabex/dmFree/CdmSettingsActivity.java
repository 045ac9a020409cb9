/*
 * Hosts the settings screen, built from the cdm_settings layout, and registers itself as the
 * engine listener on create and on each resume. showEraseDialog asks for confirmation; on yes it
 * replaces the current song with the default one from SampleLoader and closes the screen. A close
 * request from the engine refills the live notes before finishing, and most other callbacks do
 * nothing.
 */
package com.zaltabex.dmFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;

import com.zaltabex.cdmEngine.listener.EngineListener;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.SampleLoader;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.drum.ScreenTracker;
import com.google.analytics.tracking.android.EasyTracker;

public class CdmSettingsActivity extends Activity implements EngineListener {
	
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(getApplicationContext()).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getApplicationContext()).activityStop(this);
    }
    
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with activityResumed in onResume, so the application is told when this screen
		// leaves and returns to the front.
		CdmApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CdmApplication.activityResumed();
		AppModel.setListener(this);
	}
	
	@Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cdm_settings);
        AppModel.setListener(this);
        ScreenTracker.trackScreen("AudioMixer");
    }
	public void showEraseDialog() {
		

		  new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle(R.string.confirm_erase_datas_title)
		    .setMessage(getString(R.string.confirm_erase_datas))
		    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		    {
		        @Override
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	// Only the positive button erases; the negative button has no listener and
		        	// just dismisses the dialog.
		        	eraseAllData();
		        }

		    })
		    .setNegativeButton(R.string.no, null)
		    .show();		
		
		
	}
	
	final void eraseAllData(){

        // The default song is loaded through EngineModel, replacing whatever song was loaded, and
        // only then does the screen close.
        EngineModel.loadSong(SampleLoader.loadDefault(getApplicationContext()));

        finish();	
	
	}

	@Override
	public void onMessage(String tag) {
		
	}	

	@Override
	public void onPatternChanged(Pattern p, int step) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
			}
		});

	}

	@Override
	public void onPlayHeadChanged() {
		
	}

	@Override
	public void onFeaturesChanged() {
		
	}

	@Override
	public void onWarning() {
		
	}

	@Override
	public void onTracksChanged() {
		
	}

	@Override
	public void onIndexChanged(int index) {
		
	}

	@Override
	public void onCloseRequested() {
		// The live notes are refilled before finish, so the refill runs while this screen is still
		// open.
		LiveNotesManager.getInstance().fill();
		finish();
	}
	
	@Override
	public void onValuesChanged(float x, float y, float z, String label) {
	}
	
	@Override
	public void onCommand(int command) {

		
		
	}
	@Override
	public void onLoaded(int length) {

		// Playback starts on load only before the application has initialised and when the loaded
		// length is 1, as on the other screens.
		if (CdmApplication.isInitialized() == false && length==1) {
			EngineModel.play();
        }				
	}
	@Override
	public void onPartChanged(int part) {

		 
	}

}
