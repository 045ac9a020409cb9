/*
 * Menu with two export choices and a back button. Each export button stores its mode in
 * BarManager, starts the file picker and closes this menu right away. The picker learns which
 * export to run only through that shared mode.
 */
package com.zaltabex.dmFree;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zaltabex.dmlib.widget.OrButtonView;
import com.zaltabex.drum.BarManager;

public class ExportOperationsActivity  extends Activity {

	  @Override 
	    public void onCreate(Bundle savedInstanceState) { 
	        super.onCreate(savedInstanceState);
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	 		requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.export_operations);

	        OrButtonView tvExportSongAsMidi = (OrButtonView)findViewById(R.id.TextViewExportSongAsMidi);
	        tvExportSongAsMidi.setLabel("EXPORT MIDI SONG", true, true);
	        tvExportSongAsMidi.setOnClickListener (new View.OnClickListener() { 
	        	@Override
	            public void onClick(View v) {
					// The MIDI choice passes mode 11, and the picker reads it from BarManager.
					ExportOperationsActivity.this.launchFilePicker(OrPickFileActivity.EXPORT_SONG_AS_MIDI);
					// The menu finishes right after starting the picker, so when the picker
					// closes, the screen below this menu is shown.
					ExportOperationsActivity.this.finish();
				}
	        });
	        OrButtonView tvExportSongAsWav = (OrButtonView)findViewById(R.id.TextViewExportSongAsWav);
	        tvExportSongAsWav.setLabel("EXPORT WAVE SONG", true, true);
	        tvExportSongAsWav.setOnClickListener (new View.OnClickListener() { 
	        	@Override
	            public void onClick(View v) {
					// The wave choice passes mode 10 the same way.
					ExportOperationsActivity.this.launchFilePicker(OrPickFileActivity.EXPORT_SONG_AS_WAV);
					ExportOperationsActivity.this.finish();
				}
	        });
	 		OrButtonView btnCancel = (OrButtonView)findViewById(R.id.btnCancel);
			btnCancel.setLabel("BACK", true, false);
		    btnCancel.setOnClickListener (new View.OnClickListener() { 
	        	@Override
	            public void onClick(View v) {
					ExportOperationsActivity.this.finish();
				}
	        });
	  }
	    
		// ---------------------------------------------------------------------------------------------- 

		public void launchFilePicker(int mode){
			// Set before starting, because the picker learns its operation only from the
			// BarManager singleton.
			BarManager.getInstance().setSdOpMode(mode);
			startActivityForResult(new Intent(this,
					OrPickFileActivity.class), 0);
		}


}
