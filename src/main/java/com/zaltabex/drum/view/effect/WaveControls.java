/*
 * Edits the current track's sample. A seven-column grid holds import, gain, pitch and crop
 * controls above a full-width wave editor. Button clicks and pitch-seek events reach the view
 * through ButtonClickListener and PitchSeekListener. onButtonClick tells buttons apart by id and
 * runs the matching action, which changes the sample and refreshes the editor. Each draw first
 * re-syncs the controls from AppModel's current track, and nothing is drawn without one. Import
 * and rename leave the view by starting picker activities for a result.
 */
package com.zaltabex.drum.view.effect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Sample;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.SongStepNotesManager;
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.drum.ui.ColorPalette;
import com.zaltabex.drum.view.WaveEditor;
import com.zaltabex.dmFree.ChooseDemoSampleActivity;
import com.zaltabex.dmFree.OrPickFileActivity;
import com.zaltabex.dmFree.R;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.buttons.ActionButton;
import com.zaltabex.ui.buttons.ComboBox;
import com.zaltabex.ui.buttons.ToggleButton;
import com.zaltabex.ui.controls.SeekBarControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * display the buttons that control the edit of track (sample)
 * 
 * 
 */

public class WaveControls extends CdlMessageView {

	private Context context;

	private ActionButton cropButton;
	
	private ActionButton renameButton;
	private ActionButton importButton;
	private SeekBarControl pitchControl;
	private ToggleButton genButton;
	/**
	 * Created with the field so it exists before initView sets its span and style.
	 */
	private WaveEditor waveEditor = new WaveEditor();
	

	private ComboBox gainButton;

	public WaveControls(Context context) {
		super(context);
		initView(context);		
	}

	public WaveControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WaveControls(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context c_) {
		context = c_;
		
		this.setPadding(8);
        this.setGrid_nbCols(7);
        this.setCdlLayoutType(0);
		this.setBackgroundColor(ColorPalette.backgroundPaint().getColor());
	
		
		importButton = new ActionButton("IMPORT");
		
		pitchControl = new SeekBarControl("PITCH");
		
		cropButton = new ActionButton("CROP");
		renameButton = new ActionButton("RENAME");
			
		genButton = new ToggleButton("gen");
		genButton.setShowState(false);
		genButton.setStyle(ColorPalette.generatorButtonStyle());
		

		// List order is the gain index: choice i is stored on the sample by applyGain and read
		// back in refreshControls.
		List<String> gains = new CopyOnWriteArrayList<String>();
		gains.add("0 db");
		gains.add("-3 db");
		gains.add("-6 db");
		gains.add("-12 db");
		gains.add("-24 db");


		gainButton = new ComboBox("GAIN");
		gainButton.setChoices(gains);

		ButtonClickListener buttonListener = new ButtonClickListener(this);
		PitchSeekListener seekListener = new PitchSeekListener(this);
		
		importButton.setClickListener(buttonListener);
		gainButton.setClickListener(buttonListener);
		pitchControl.setSeekListener(seekListener);
		cropButton.setClickListener(buttonListener);
		renameButton.setClickListener(buttonListener);
		genButton.setClickListener(buttonListener);
		
		// Seven columns match setGrid_nbCols(7), so the editor takes a full row width and three
		// rows of height.
		waveEditor.setSpan(7, 3);

		importButton.setSpan(2, 1);
		renameButton.setSpan(2, 1);
        cropButton.setSpan(2, 1);
        gainButton.setSpan(2, 1);
        
        
		this.addItem(importButton, 0);
		this.addItem(gainButton, 0);
		this.addItem(pitchControl, 0);
		this.addItem(cropButton, 0);
		


		this.addItem(waveEditor, 0);
		

		pitchControl.setFramed(false);
		importButton.setFramed(false);
		renameButton.setFramed(false);
		gainButton.setFramed(false);
		pitchControl.setFramed(false);
		cropButton.setFramed(false);
		waveEditor.setFramed(false);
	
        	
     	pitchControl.setStyle(ItemStyles.style(1));
		importButton.setStyle(ItemStyles.style(1));
		renameButton.setStyle(ItemStyles.style(1));
		gainButton.setStyle(ItemStyles.style(2));
		// This later call overrides the style(1) set above, so the pitch control ends with style
		// 0.
		pitchControl.setStyle(ItemStyles.style(0));
		cropButton.setStyle(ItemStyles.style(2));
		waveEditor.setStyle(ItemStyles.style(3));
		
		
	}

	
	private void setTrackPitch(Track t, int pitch){
		
		// The pitch is applied first, so param 2 is read back from the track rather than taken
		// from the argument.
		EngineModel.applyTrackPitch(t, pitch);
		EngineModel.setTrackParam(t, 2, t.getPitch());
		EngineModel.showMessage("pitch " + t.getName() + " : " + pitch);

	}
	
	
	protected void onButtonClick(Selectable btn) {
		

		DebugLog.log("WaveControls", "clickOnBtn:" + btn.getId() + " " + btn.getId());

		//open sample browser
		if(btn.getId().equals(importButton.getId()))
			openDemoSamplePicker();

		//apply gain
		if(btn.getId().equals(gainButton.getId()))
		{
			applyGain();
			this.invalidate();
		}
		
		//do crop
		if(btn.getId().equals(cropButton.getId()) 
				&& waveEditor.getSelectionStart() != -1 
				&& waveEditor.getSelectionEnd() != -1)
			
		
			
//crop confirm		
			new AlertDialog.Builder(ScreenTracker.getCurrentActivity())
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle(context.getApplicationContext().getString(R.string.confirm_crop_sample_title))
			.setMessage(context.getApplicationContext().getString(R.string.confirm_crop_sample))
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		    {
		        @Override
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {
		        	doCrop();
		        }
		    })
		    .setNegativeButton(R.string.no, null)
		    .show();
		
		//rename
		if(btn.getId().equals(renameButton.getId()))
		{
			// startActivityForResult returns at once, so this refresh runs before the picker has
			// returned.
			openFilePicker(8);
			if(AppModel.getController() != null)
				AppModel.getController().refresh();
		}
			
		//regenerate sample
		if(btn.getId().equals(genButton.getId()))
		{
			resetWave();
			// The whole view's bounds are invalidated so every control repaints after the wave is
			// regenerated.
			this.invalidate(0, 0, this.getWidth(), this.getHeight());
		}
	}	
	

	
	@Override
	public void onDraw(Canvas c) {
		// Without a current track, neither the controls nor the children are drawn, since
		// refreshControls reads the track without a null check.
		if(AppModel.getCurrentTrack() != null){
			refreshControls();
			super.onDraw(c);
		}
		
	}

	private void resetWave()
	{
		// The selected gain is re-applied, which resamples, and the step notes are rebuilt so
		// playback uses the new sample.
		applyGain();
		waveEditor.refresh();

		SongStepNotesManager.fillStepNotes();
		
	}
	
	private void applyGain()
	{
		int gainIndex = gainButton.getSelectedIndex();
		// As in doCrop, nothing is done without a current track and its sample.
		if(AppModel.getCurrentTrack() == null || AppModel.getCurrentTrack().getSample() == null)
			return;
		Sample sample = AppModel.getCurrentTrack().getSample();
		sample.setGainIndex(gainIndex);
		// Volume is 80 integer-divided by index + 1: choice 0 gives 80, then 40, 26, 20 and 16 for
		// the lower gain choices.
		sample.setVolume(80 / ( gainIndex + 1));
		// Resampling with the track's pitch and render setting carries the new volume into the
		// sample data that the editor then redraws.
		sample.resample(AppModel.getCurrentTrack().getPitch(), AppModel.getCurrentTrack().getRenderSetting());
		waveEditor.refresh();

	}
	
	//crop sample selection in wave
	final void doCrop(){

		DebugLog.log("WaveControls", "doCrop:" + waveEditor.getSelectionStart() + "= " + waveEditor.getSelectionEnd());
		
		if(AppModel.getCurrentTrack() != null
				&& AppModel.getCurrentTrack().getSample() != null){
			
			AppModel.getCurrentTrack().getSample().crop(waveEditor.getSelectionStart(), waveEditor.getSelectionEnd());
			// The selection is cleared after cropping so its old bounds are not reused on the
			// shorter sample; refreshControls then disables crop on the next draw.
			waveEditor.clearSelection();
			waveEditor.refresh();
		}
		
	}
		
	public void setPattern(Pattern p_) {
		// nothing to do
		
	}

	public void setSongStep(int step) {
		// Only repaints; the controls read their state during onDraw.
		this.invalidate();
		
	}
	

	
	private void refreshControls() {

		waveEditor.refresh();
	
		// The range is set again on each draw around the track's current pitch, so pitch changes
		// made elsewhere show here.
		pitchControl.getSeekBar().setRange(-12.0, 12.0, AppModel.getCurrentTrack().getPitch());
		
		if(AppModel.getCurrentTrack().getSample() != null)
			gainButton.setSelectedIndex(AppModel.getCurrentTrack().getSample().getGainIndex());
		
		// Crop starts in the inactive style 0 and switches to style 2 and active only while both
		// selection ends are set.
		cropButton.setStyle(ItemStyles.style(0));
		cropButton.setActive(false);
		if(waveEditor != null && waveEditor.getSelectionStart() != -1 && waveEditor.getSelectionEnd() != -1){
			cropButton.setStyle(ItemStyles.style(2));
			cropButton.setActive(true);
		}
		
	}



	/**
	 * The cast needs the view's context to be an Activity. Both pickers use request code 0, so
	 * ScreenTracker's fill-screen id is what tells the returns apart.
	 */
	public void openFilePicker(int fillType)
	{
		//record fillscreen id (for return)
		ScreenTracker.setFillScreenId(fillType);
		
		((Activity) this.getContext()).startActivityForResult(new Intent(getContext(), OrPickFileActivity.class), 0);
	}
	
	
	private void openDemoSamplePicker()
	{
		((Activity) this.getContext()).startActivityForResult(new Intent(getContext(), ChooseDemoSampleActivity.class), 0);
	}	
}
