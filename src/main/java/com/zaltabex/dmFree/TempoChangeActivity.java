/*
 * Shows a tempo screen and serves as the engine's sound display while resumed, taking engine
 * callbacks through SoundDisplayInt and bar-menu actions through OrMenuActivityInt. onCreate
 * builds the layout only when the Model holds a song, and onResume registers this activity with
 * the Model. Menu choices start child activities, and when one returns, a one-time preference
 * reload may run. Most engine callbacks do nothing here; only messages and flashes reach the
 * TempoView.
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
import com.zaltabex.drum.view.TempoView;

public class TempoChangeActivity extends Activity implements OrMenuActivityInt, SoundDisplayInt {
		/**
		 * Menu helper built with this activity; both options-menu callbacks delegate to it, and it
		 * calls back into the launch methods below.
		 */
		private BarMenu barMenu=new BarMenu(this);
		private TempoView tempoView;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without a song, no content view is set and tempoView stays null.
			if (Model.getInstance().getSong()!=null){
				setTitle(R.string.app_tempo_change_name);
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				// requestWindowFeature has to come before setContentView, because Android rejects
				// feature requests once content has been set.
				requestWindowFeature(Window.FEATURE_NO_TITLE); 
				setContentView(R.layout.tempo_change);
				tempoView=(TempoView)findViewById(R.id.tempo);
			}
		}	
		@Override
		protected void onResume() {
			super.onResume();
			// Registers this activity with the Model as its sound display on every resume, so
			// coming back from a child activity registers it again.
			Model.getInstance().setSoundDisplay(this);
		}
	@Override
		protected void onActivityResult( int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Every child is started with request code 0, and neither that code nor the result
			// code is checked. The Model's preference flag alone decides whether preferences are
			// reloaded and sound settings applied, and clearing the flag afterwards keeps the next
			// return from repeating it.
			if (Model.getInstance().isPrefences()){
				Model.getInstance().getPreferences(getBaseContext());
				Command.getInstance().doChangeSoundSettings();	
				Model.getInstance().setPrefences(false);
			}
	}
		@Override
		public void setPattern(Pattern pattern) {
				
				this.runOnUiThread(new Runnable() {
					
					public void run() {
						
					}
				});
		}
		@Override 
		public void onStart() { 
		  super.onStart();
		 }
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			return barMenu.onCreateOptionsMenu(menu);
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return barMenu.onOptionsItemSelected(item);
		}
		@Override
		public void launchHelpActivity() {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getApplicationContext().getString(R.string.urlHelp)));
			startActivity(browserIntent);		
		}
		@Override
		public void launchLoadDrumkit() {
			// Sets the BarManager SD operation mode before the file picker opens.
			BarManager.getInstance().setSdOpMode(OrPickFileActivity.LOAD_DRUMKIT);
			this.startActivityForResult(new Intent(this,OrPickFileActivity.class), 0);
		}
		@Override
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
		@Override
		public void launchTempoActivity() {			
		}
		@Override
		public void displayMessage(final String message) {
			// Posted with runOnUiThread so the view is updated on the UI thread, whichever thread
			// makes the call.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (tempoView != null) {
						tempoView.displayMessage(message);
					}
				}
			});
		}

		@Override
		public void setTick(int tick) {			
		}
		@Override
		public void setNewDrumkit() {	
		}
		@Override
		public void setNewSong() {
		}
		@Override
		public void startPlaying() {
			
			this.runOnUiThread(new Runnable() {
				
				public void run() {
					
				}
			});
		}
		@Override
		public void stopPlaying() {			
			this.runOnUiThread(new Runnable() {
				
				public void run() {					
				}
			});
		}
		@Override
		public void resize() {
		}
		@Override
		public void doFlash(Rect rect) {			
			if (tempoView != null) {
				tempoView.doFlash(rect);
			}
		}
		@Override
		public void playingNote(Track track, TickNote note) {
		}
}
