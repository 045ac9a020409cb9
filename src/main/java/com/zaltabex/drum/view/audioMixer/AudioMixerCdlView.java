package com.zaltabex.drum.view.audioMixer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.SongStepNotesManager;
import com.zaltabex.drum.gui.ColorPalette;
import com.zaltabex.drum.gui.StepSeqLabel;
import com.zaltabex.drum.view.header.TrackHeaderView;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.buttons.ToggleButton;
import com.zaltabex.ui.controls.Fader;
import com.zaltabex.ui.controls.Knob;

/**
 * Mixer for eight tracks. Elements are found by position in add order: headers 0-7, step label 8,
 * faders 9-17 (17 is master), pitch knobs 18-25, COMP 26, pan knobs 27-34.
 */
public class AudioMixerCdlView extends CdlMessageView {
	private ToggleButton compToggle;
	private Context context;

	

	/*--- constructors ---*/
	public AudioMixerCdlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public AudioMixerCdlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AudioMixerCdlView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		
		setBackgroundColor(ColorPalette.getBackgroundPaint().getColor());
		// createButtons must run before refreshHeaders and any draw, because both fetch elements
		// by those positions.
		createButtons();
		refreshHeaders();
	}
	
		

	
	

	/*--- draw ---*/
	@Override
	public void draw(Canvas canvas){
		// Knob and fader values are reloaded from the tracks before every draw, overriding
		// whatever the controls held.
		refreshTracks();
		super.draw(canvas);
	}
	
	
	/*--- refreshTracks ---*/
	private void refreshTracks() {
		if(AppModel.getCurrent()==null) return;
		int trkid = 0;
		compToggle.setChecked(false);
		if(EngineModel.isCompressorOn()){
			compToggle.setChecked(true);
		}
		for (Track trk :AppModel.getCurrent().getTracks()) {
			// Only the first eight tracks have controls; further tracks are skipped but still
			// counted.
			if (trkid < 8) {
				TrackHeaderView trkbtn = (TrackHeaderView) this.getElement(trk.getIndex(),0);
				TrackHeaderView trkbtn2 = (TrackHeaderView) this.getElement(trkid,0);
				trkbtn2.setNbSlots(trk.getNbSlots());
				trkbtn2.setOnOff(trk.getOnOff());
				// 9 + trkid skips the eight headers and the step label; 18 and 27 follow the same
				// layout.
				Fader fader = (Fader) this.getElement(9 + trkid,0);
				// Volume range is 0 to 1; pitch, below, is -12 to 12.
				fader.getModel().setRange(0,1,trk.getVolume());
				Knob knob = (Knob) this.getElement(18 + trkid,0);
				knob.getModel().setRange(-12,12,trk.getPitch());
				
				// The name check guards the pan cast in case the element at that position is not a
				// pan knob.
				if(this.getElement(27 + trkid,0).getName().startsWith("pan")){
					knob = (Knob) this.getElement(27 + trkid,0);
					knob.getModel().setRange(0,1,trk.getPan());
					// Pan knobs are inactive in mono and re-enabled when the model has more than
					// one channel.
					if(AppModel.getCurrent().getNbChannels()==1){
						knob.setActive(false);
					}
					else{
						knob.setActive(true);
					}
					
				}
				
				
	
			}
			trkid++;
		}
	}
	
	
	/*--- createButtons ---*/
	private void createButtons() {
		if(AppModel.getCurrent()==null) return;
		setCdlLayoutType(0);
		setPadding(4);
		setGrid_nbCols(9);
		DebugLog.log("AudioMixerCdlView","createButtonsStepSeq id="+this.getId());

		
		ValueListener valuelistener = new ValueListener(this);
		StepListener steplistener = new StepListener(this);
		DragListener dragListener = new DragListener(this);
		// Add order defines the element positions used everywhere else in this class; do not
		// reorder these loops.
		for (int clnbtn = 0; clnbtn < 8; clnbtn++) {
			TrackHeaderView trkbtn = new TrackHeaderView("trk_" + (clnbtn + 1), true);
			this.add((Selectable) trkbtn,0);
			trkbtn.setValueListener(valuelistener);
			trkbtn.setStepListener(steplistener);
			
		}
		StepSeqLabel steplabel = new StepSeqLabel();
		add(steplabel,0);
		steplabel.setPaint(ItemStyles.getPaint(2));
		steplabel.setFramed(false);
	
		int clfbtn;
		// Nine faders: 0-7 drive tracks and 8 is the master, styled differently.
		for (clfbtn = 0; clfbtn < 9; clfbtn++) {
			Fader fader = new Fader("volumefader_" + clfbtn);
			fader.setCellSize(1, 3);
			this.add(fader,0);
			fader.setFramed(false);
			if(clfbtn==8){
				fader.setPaint(ItemStyles.getPaint(2));
			}
			else{
			fader.setPaint(ColorPalette.getFaderPaint());
			}
			fader.setForegroundColor(ColorPalette.getFaderLevelPaint().getColor());

			fader.setValueListener(valuelistener);
			fader.setStepListener(steplistener);
			fader.setDragListener(dragListener);
			
		}
		for (int clbtn = 0; clbtn < 8; clbtn++) {
			Knob knob = new Knob("pitch " + (clbtn + 1));
			// Initial value (1.3 * index) / 12 is only a placeholder; for index 3 it gives 0.325,
			// and refreshTracks replaces the range on first draw.
			knob.getModel().setRange(0,1,(float) (1.3 * clbtn) / 12);
			this.add(knob,0);
			knob.setPaint(ItemStyles.getKnobPaint());
			knob.setForegroundColor(ItemStyles.getPaint(2).getColor());
			knob.setFramed(false);
			knob.setValueListener(valuelistener);
			knob.setStepListener(steplistener);
			knob.setDragListener(dragListener);
			
		}

		compToggle = new ToggleButton("COMP");
		this.add(compToggle,0);
		compToggle.setPaint(ItemStyles.getPaint(1));
		compToggle.setValueListener(valuelistener);
		compToggle.setStepListener(steplistener);
		compToggle.setFramed(false);
		
		for (int clctbn = 0; clctbn < 8; clctbn++) {
			Knob knob = new Knob("pan " + (clctbn + 1));
			knob.getModel().setRange(0,1,(float) (1.3 * clctbn) / 12);
			this.add(knob,0);
			knob.setFramed(false);
			knob.setPaint(ItemStyles.getKnobPaint());
			knob.setForegroundColor(ItemStyles.getPaint(1).getColor());
			// pan only reacts in stereo
			if(AppModel.getCurrent().getNbChannels()!=1){
				knob.setStepListener(steplistener);
				knob.setDragListener(dragListener);
			}

			
		}
}

		
	/*--- refreshHeaders ---*/
	public void refresh(){
		refreshHeaders();
		invalidate();
	}
	private void refreshHeaders() {
		if(AppModel.getCurrent()==null) return;
		// Assumes the model has at least eight tracks, otherwise the array index throws.
		for (int trkid = 0; trkid < 8; trkid++) {
			TrackHeaderView trkbtn2 = (TrackHeaderView) this.getElement(trkid,0);
			trkbtn2.setTrackName(AppModel.getCurrent().getTracks()[trkid].getName());
			invalidate(trkbtn2.getBounds());
		}
	}
	
	
	
	/*--- onValueChanged ---*/
	// called by ValueListener when an element's value changes
	void onValueChanged(Selectable sel) {
		String target = sel.getName();
		DebugLog.log("AudioMixerCdlView","valueChanged "+sel.getName() +" id="+sel.getId() );
		
		if (target.equals("volumefader_0")) {
			Fader volumeFader = (Fader) sel;
			DebugLog.log("AudioMixerCdlView","valueChanged "+volumeFader.getModel().getValue());
			setTrackVolume(AppModel.getCurrent().getTracks()[0], (float) (volumeFader.getModel().getValue()));
		}
		if (target.equals("volumefader_1")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getCurrent().getTracks()[1], (float) (volumeFader.getModel().getValue()));
		}
		if (target.equals("volumefader_2")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getCurrent().getTracks()[2], (float) (volumeFader.getModel().getValue()));
		}
		if (target.equals("volumefader_3")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getCurrent().getTracks()[3], (float) (volumeFader.getModel().getValue()));
		}
		if (target.equals("volumefader_4")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getCurrent().getTracks()[4], (float) (volumeFader.getModel().getValue()));
		}
		if (target.equals("volumefader_5")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getCurrent().getTracks()[5], (float) (volumeFader.getModel().getValue()));
		}
		if (target.equals("volumefader_6")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getCurrent().getTracks()[6], (float) (volumeFader.getModel().getValue()));
		}
		if (target.equals("volumefader_7")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getCurrent().getTracks()[7], (float) (volumeFader.getModel().getValue()));
		}
		if (target.equals("volumefader_8")) {
			Fader volumeFader = (Fader) sel;
			EngineModel.setMasterVolume((float) (volumeFader.getModel().getValue()));
			
		}

		if (target.equals("pitch 1")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getCurrent().getTracks()[0], (int) knob.getModel().getValue());
		}
		if (target.equals("pitch 2")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getCurrent().getTracks()[1], (int) knob.getModel().getValue());
		}
		if (target.equals("pitch 3")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getCurrent().getTracks()[2], (int)knob.getModel().getValue());
		}
		if (target.equals("pitch 4")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getCurrent().getTracks()[3], (int)knob.getModel().getValue());
		}
		if (target.equals("pitch 5")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getCurrent().getTracks()[4], (int)knob.getModel().getValue());
		}
		if (target.equals("pitch 6")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getCurrent().getTracks()[5], (int)knob.getModel().getValue());
		}
		if (target.equals("pitch 7")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getCurrent().getTracks()[6], (int)knob.getModel().getValue());
		}
		if (target.equals("pitch 8")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getCurrent().getTracks()[7], (int)knob.getModel().getValue());
		}		
		
		if (target.equals("pan 1")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getCurrent().getTracks()[0], (float)knob.getModel().getValue());
		}
		if (target.equals("pan 2")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getCurrent().getTracks()[1], (float)knob.getModel().getValue());
		}
		if (target.equals("pan 3")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getCurrent().getTracks()[2], (float)knob.getModel().getValue());
		}
		if (target.equals("pan 4")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getCurrent().getTracks()[3], (float)knob.getModel().getValue());
		}
		if (target.equals("pan 5")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getCurrent().getTracks()[4], (float)knob.getModel().getValue());
		}
		if (target.equals("pan 6")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getCurrent().getTracks()[5], (float)knob.getModel().getValue());
		}
		if (target.equals("pan 7")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getCurrent().getTracks()[6], (float)knob.getModel().getValue());
		}
		if (target.equals("pan 8")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getCurrent().getTracks()[7], (float)knob.getModel().getValue());
		}

		
		
		// track headers carry ids 0..7
		if(sel.getId()>=0){
			if(sel.getId()<8){
				setTrackStep((TrackHeaderView)sel, sel.getId());
			}
		}
		
		if (target.equals("COMP")) {
			// COMP toggles the engine state rather than reading the button, and refreshTracks
			// later syncs the button to the engine.
			EngineModel.setCompressorOn(!EngineModel.isCompressorOn());
		}
		
		
		
		
		invalidate();
	}
	
	
	private void setTrackVolume(Track trk, float vol){
		EngineModel.setVolume(trk,vol);
		// The numbers 0-3 passed to sendTrackMessage select on/off, volume, pitch and pan; the
		// value sent is read back from the track after the engine call.
		EngineModel.sendTrackMessage(trk, 1, (trk.getVolume()));
		EngineModel.showMessage("vol "+trk.getName()+" : "+(int)(vol*100));
	}
	private void setTrackPitch(Track trk, int pitch){
		EngineModel.setPitch(trk, (int)pitch);
		EngineModel.sendTrackMessage(trk, 2, (trk.getPitch()));
		EngineModel.showMessage("pitch "+trk.getName()+" : "+pitch);
	}
	private void setTrackPan(Track trk, float pan){
		EngineModel.setPan(trk, pan);
		EngineModel.sendTrackMessage(trk, 3, (trk.getPan()));
		// (int)(pan*100)/100 is integer division, so 0.75 shows as 0 and only 1.0 shows as 1.
		EngineModel.showMessage("pan "+trk.getName()+" : "+(int)(pan*100)/100);
	}
	private void setTrackStep(TrackHeaderView header, int stepnum){
		Track trk =AppModel.getCurrent().getTracks()[stepnum];
		if(header.isOn()){
			EngineModel.enableTrack(trk);
			EngineModel.sendTrackMessage(trk, 0, (trk.getOnOff()));
		}
		else{
			EngineModel.disableTrack(trk);
		}
		// After enabling or disabling, the sequencer and step notes are rebuilt so playback
		// follows the change.
		AppModel.getSequencer().update();
		SongStepNotesManager.fillStepNotes();
		
	}
	
	

	/*--- setTick ---*/
	public void setTick(int steptick) {
		for (int i = 0; i < 8; i++) {
			TrackHeaderView stepbtn = (TrackHeaderView) this.getElement(i,0);
			// Each header shows bucket i of the given tick; the label at position 8 is only
			// repainted.
			stepbtn.setStepValue(SongStepNotesManager.getBucketValue(steptick, i));
			invalidate(stepbtn.getBounds());
		}
		StepSeqLabel stepbtn = (StepSeqLabel) this.getElement(8,0);
		invalidate(stepbtn.getBounds());

	}

}
