/*
 * Shows a read-only library of patterns in a step sequencer preview and copies the chosen one into
 * the current pattern. The ListBrowser calls onListBrowserIdSelectedChanged with an index, and
 * patternSelected stores that library pattern and shows it. The OK button passes the stored
 * pattern to Command.copyPatternFrom, refreshes live notes and closes.
 */
package com.zaltabex.dmFree;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.dmlib.widget.ListBrowserViewInt;
import com.zaltabex.drum.view.ListBrowser;
import com.zaltabex.drum.view.StepSequencerView;

/**
 * this activity allows to choose a pattern in a read only list 
 * and to copy it into the current pattern
 */
public class PatternLibraryActivity extends Activity implements ListBrowserViewInt {

	private ListBrowser lbvPatternLib;
	private StepSequencerView  stepSequencerView;
	
	/**
	 * Library pattern shown in the preview and copied on OK; starts as the first library pattern.
	 */
	private Pattern selectedPattern;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setTitle(R.string.app_pattern_lib_name);
		setContentView(R.layout.pattern_library);
		
		
		stepSequencerView = (StepSequencerView) findViewById(R.id.step_sequencer);
		// The preview is shown at minimum zoom without its transport bar.
		stepSequencerView.setMinZoom();
		stepSequencerView.getTransportBarView().setVisible(false);
		
	
		Button btnHide = (Button)findViewById(R.id.btnCancel);
		btnHide.setOnClickListener(new View.OnClickListener() {


			public void onClick(View btn) {
				PatternLibraryActivity.this.finish();
			}

		});

		
		Button btnUse = (Button)findViewById(R.id.btnOk);
		btnUse.setOnClickListener(new View.OnClickListener() {

			public void onClick(View btn) {
				// copy the pattern from library (read only!)
				Command.getInstance().copyPatternFrom(getSelectedPattern());
				
				// Live notes are refilled after the copy so they reflect the changed current
				// pattern.
				LiveNotesManager.getInstance().fill();
				PatternLibraryActivity.this.finish();
			}

		});
		
		
		lbvPatternLib = (ListBrowser)findViewById(R.id.lbv_patternLib);
		// init selected pattern 
		patternSelected((Model.getInstance().getPatternLib().getPatterns().get(0)));
		stepSequencerView.setPattern((Model.getInstance().getPatternLib().getPatterns().get(0)));
	
		lbvPatternLib.setListBrowserV(this);
		

	}
	

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * newId is used directly as an index into the library's pattern list.
	 */
	public void onListBrowserIdSelectedChanged(int newId) {
		// show the pattern chosen in the library
		patternSelected(Model.getInstance().getPatternLib().getPatterns().get(newId));
	}
	
	public void patternSelected(Pattern p){
		selectedPattern = p;
		stepSequencerView.setPattern(selectedPattern);
	}

	/**
	 * @return the selectedPattern
	 */
	public Pattern getSelectedPattern() {
		return selectedPattern;
	}


}
