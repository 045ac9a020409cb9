/*
 * Mixer screen that registers itself with the Model singleton as the sound display and relays
 * engine callbacks to its AudioMixerView. Callbacks that touch the view are wrapped in
 * runOnUiThread, so the engine may call them from any thread. The option menu is handed to
 * BarMenu, which is built with this activity as its OrMenuActivityInt. Every sub-screen is started
 * with request code 0, so onActivityResult recognises a return from the preferences screen only by
 * the Model's preferences flag, which CdmPreferences sets.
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
import com.zaltabex.drum.view.AudioMixerView;

public class AudioMixerActivity extends Activity implements  OrMenuActivityInt, SoundDisplayInt{
	// static member
	private static final String TAG = "AudioMixerActivity";

	// contructor member
	private BarMenu barMenu = new BarMenu(this);

	// instance member
	private AudioMixerView audioMixerView;


	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_mixer);
		// The cast relies on the audiomixer id in the audio_mixer layout being an AudioMixerView.
		audioMixerView = (AudioMixerView)findViewById(R.id.audiomixer);
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void onStart(){
		super.onStart();
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	protected void onResume(){
		super.onResume();
		// Registered again on every resume, so engine callbacks come back to this screen after
		// another screen that registers itself has been shown.
		Model.getInstance().setSoundDisplay(this);

	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// manage preferences back when modified
		if (Model.getInstance().isPrefences()){
			Model.getInstance().getPreferences(getBaseContext());
			// Preferences are read into the Model first, so the sound settings change uses the new
			// values.
			Command.getInstance().doChangeSoundSettings();
			Model.getInstance().setPrefences(false);
		}
	}

	// ---------------------------------------------------------------------------------------------- 
	
	/**
	 * calls a new draw of drumkit
	 */
	public void drumkitChanged(){
		audioMixerView.drumkitChanged();
	}

	// ---------------------------------------------------------------------------------------------- 

	public AudioMixerView getAudioMixerView() {
		return audioMixerView;
	}
	
	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return barMenu.onCreateOptionsMenu(menu);
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
		return barMenu.onOptionsItemSelected(item);
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void launchHelpActivity(){
		// Opens the help address from the urlHelp string resource with ACTION_VIEW, and the system
		// picks the app that handles it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationContext().getString(R.string.urlHelp)));
		startActivity(browserIntent);		
	}

	// ---------------------------------------------------------------------------------------------- 

	@Override
	public void launchLoadDrumkit(){
		// The picker gets its operation from the BarManager singleton, not from the Intent, so the
		// mode must be set before the activity starts.
		BarManager.getInstance().setSdOpMode(OrPickFileActivity.LOAD_DRUMKIT);
		startActivityForResult(new Intent(this,
				OrPickFileActivity.class), 0);
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void launchSettingsActivity(){
		startActivityForResult(new Intent(this,
				CdmPreferences.class), 0);
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void launchExportActivity(){
		startActivityForResult(new Intent(this,
				ExportOperationsActivity.class), 0);
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void launchSdOpActivity(){
		startActivityForResult(new Intent(this,
				SdOperationsActivity.class), 0);
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void launchTempoActivity(){
		startActivityForResult(new Intent(this,
				TempoChangeActivity.class), 0);
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void setPattern(final Pattern pattern) {
		// Posted to the UI thread because the engine may call this from another thread.
		runOnUiThread(new Runnable(){
			public void run() {
				audioMixerView.setPattern(pattern);
			}});
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void displayMessage(final String s) {
		runOnUiThread(new Runnable(){
			public void run() {
				audioMixerView.displayMessage(s);
			}});
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void setTick(int tick) {
		
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void setNewDrumkit() {
		
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void setNewSong() {
		
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void startPlaying() {
		runOnUiThread(new Runnable(){
			public void run() {
				// Only the start button state changes here; stopPlaying sets it back to false.
				audioMixerView.getTransportBar().setStartButton(true);
			}});

		
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void stopPlaying() {
	runOnUiThread(new Runnable(){
			public void run() {
				audioMixerView.getTransportBar().setStartButton(false);
			}});

	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void resize() {
		
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void doFlash(Rect rect) {
		// Unlike the other callbacks, the rect goes straight to the view on the caller's thread
		// and is not posted.
		audioMixerView.doFlash(rect);
		
	}

	// ---------------------------------------------------------------------------------------------- 
	
	@Override
	public void playingNote(final Track track, final TickNote note) {
		runOnUiThread(new Runnable(){
			public void run() {
				// The track and note are final so the posted Runnable can capture them.
				audioMixerView.playingNote(track, note);
			}});
	}

	// ---------------------------------------------------------------------------------------------- 
	
}
