/*
 * Shows a menu of storage operations, where each button stores an opcode on BarManager and opens
 * the file picker. onCreate labels the five operation buttons and a back button and wires up their
 * clicks. launchFilePicker sets the shared mode and then starts OrPickFileActivity. The opcodes
 * here are 1 load pattern, 2 save pattern, 3 load song, 4 save song and 6 save drumkit.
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

/**
 * 
 * SdOperationsActivity
 */
public class SdOperationsActivity extends Activity {

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every button id below must exist in this layout, because each lookup is cast and used
        // without a null check.
        setContentView(R.layout.sd_operations);
        
        OrButtonView tvLoadPattern = (OrButtonView)findViewById(R.id.TextViewLoadPattern);
        tvLoadPattern.setLabel("LOAD PATTERN",true,true);
        tvLoadPattern.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    		launchFilePicker(OrPickFileActivity.LOAD_PATTERN);
	    		// Finishing right after the launch takes this menu off the back stack, so leaving
	    		// the picker returns to the screen that opened this menu.
	    		finish();
	        }
        });        
        OrButtonView tvSavePattern = (OrButtonView)findViewById(R.id.TextViewSavePattern);
        tvSavePattern.setLabel("SAVE PATTERN",true,true);
        tvSavePattern.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    		launchFilePicker(OrPickFileActivity.SAVE_PATTERN);
	    		finish();
	        } 
        }); 
        OrButtonView tvLoadSong = (OrButtonView)findViewById(R.id.TextViewLoadSong);
        tvLoadSong.setLabel("LOAD SONG",true,true);
        tvLoadSong.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    		launchFilePicker(OrPickFileActivity.LOAD_SONG);
	    		finish();
	        }
        }); 
        OrButtonView tvSaveSong = (OrButtonView)findViewById(R.id.TextViewSaveSong);
        tvSaveSong.setLabel("SAVE SONG",true,true);
        tvSaveSong.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    		launchFilePicker(OrPickFileActivity.SAVE_SONG);
	    		finish();
	        }
        }); 
        OrButtonView tvSaveDrumkit = (OrButtonView)findViewById(R.id.TextViewSaveDrumkit);
        tvSaveDrumkit.setLabel("SAVE DRUMKIT",true,true);
        tvSaveDrumkit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    		launchFilePicker(OrPickFileActivity.SAVE_DRUMKIT);
	    		finish();
	        }
        }); 
        OrButtonView btnCancel = (OrButtonView)findViewById(R.id.btnCancel);
        btnCancel.setLabel("BACK",true,false);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    		finish();
	        }
        }); 
       
    }

    public void launchFilePicker(int opcode) {
		// The mode is set before startActivityForResult, so it is already stored when the picker
		// starts.
		BarManager.getInstance().setSdOpMode(opcode);
    	startActivityForResult(new Intent(this, OrPickFileActivity.class), 0);
    }
}
