/*
 * Mixer for the first eight drum-kit tracks: a mute header per track, a volume fader per track
 * plus a master fader, pitch and pan knobs, and a compressor toggle. createButtons adds the
 * controls in a fixed order, and the rest of the class finds them again by position. Before each
 * draw, refreshTracks copies the model's values into the controls. Taps and drags go through
 * ValueListener to onValueChanged, which picks the track and action from the control's name. Each
 * change is applied through Command and recorded as a tick event. setTick shows the live note
 * level of each track on its header.
 */
package com.zaltabex.drum.view.audioMixer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.drum.gui.StepSeqLabel;
import com.zaltabex.drum.ui.ColorPalette;
import com.zaltabex.drum.view.header.TrackHeaderView;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.buttons.ToggleButton;
import com.zaltabex.ui.controls.Fader;
import com.zaltabex.ui.controls.Knob;
import com.zaltabex.ui.listener.ClickListener;

public class AudioMixerCdlView extends CdlMessageView {
	/**
	 * Kept as a field because refreshTracks resets its checked state on every draw.
	 */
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
		createButtons();
		refreshHeaders();
	}
	
		

	
	

	/*--- draw ---*/
	@Override
	public void draw(Canvas canvas){
		// refreshTracks runs before super.draw so every frame is painted with the model's current
		// track and compressor values.
		refreshTracks();
		super.draw(canvas);
	}
	
	
	/*--- refreshTracks ---*/
	private void refreshTracks() {
		if(AppModel.getSong()==null) return;
		int trkid = 0;
		// The toggle is cleared and then set, so it always matches Command.isUseCompressor() and
		// not the last tap.
		compToggle.setChecked(false);
		if(Command.getInstance().isUseCompressor()){
			compToggle.setChecked(true);
		}
		// trkid counts every track in the kit, but only tracks 0 to 7 have controls; any further
		// tracks are skipped.
		for (Track trk :AppModel.getDrumkit().getTracks()) {
			if (trkid < 8) {
				TrackHeaderView trkbtn = (TrackHeaderView) this.getItem(trkid,0);
				trkbtn.setMuted(trk.isMuted());
				// Items sit in the order createButtons adds them: 0-7 headers, 8 label, 9-17
				// faders, 18-25 pitch knobs, 26 COMP, 27-34 pan knobs. Track t uses 9+t, 18+t and
				// 27+t, so the master fader at 17 is not set here.
				Fader fader = (Fader) this.getItem(9 + trkid,0);
				// Volume range is 0 to 1; pitch, below, is -12 to 12 and pan -5 to 5.
				fader.getValueControler().setValues(Track.MINVOL,Track.MAXVOL,trk.getVolume());
				Knob knob = (Knob) this.getItem(18 + trkid,0);
				knob.getValueControler().setValues(Track.MINPITCH,Track.MAXPITCH,trk.getPitch());
				
				// The name check guards the cast to Knob at that position.
				if(this.getItem(27 + trkid,0).getName().startsWith("pan")){
					knob = (Knob) this.getItem(27 + trkid,0);
					knob.getValueControler().setValues(Track.MINPAN,Track.MAXPAN,trk.getPano());
					// In mono, for example a channel count of 1, each pan knob is made inactive
					// but still shows the track's value.
					if(AppModel.getSong().getNbChanels()==1){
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
		// refreshTracks, refreshHeaders and setTick find controls by the position they are added
		// in below, so the order of these addItem calls must not change.
		if(AppModel.getSong()==null) return;
		setCdlLayoutType(0);
		setPadding(4);
		setGrid_nbCols(9);
		DebugLog.log("AudioMixerCdlView","createButtonsStepSeq id="+this.getId());

		
		// Taps and drags are both value changes.
		ValueListener valuelistener = new ValueListener(this);
		for (int clnbtn = 0; clnbtn < 8; clnbtn++) {
			TrackHeaderView trkbtn = new TrackHeaderView("trk_" + (clnbtn + 1), true);
			this.addItem(trkbtn,0);
			trkbtn.setClickListener(valuelistener);
			
		}
		StepSeqLabel steplabel = new StepSeqLabel();
		addItem(steplabel,0);
		steplabel.setStyle(ItemStyles.getStyle(2));
		steplabel.setFramed(false);
	
		int clfbtn;
		// Nine faders: 0-7 drive tracks and 8 is the master.
		for (clfbtn = 0; clfbtn < 9; clfbtn++) {
			Fader fader = new Fader("volumefader_" + clfbtn);
			fader.setCellSize(1, 3);
			this.addItem(fader,0);
			fader.setFramed(false);

			fader.setClickListener(valuelistener);
			fader.setDragListener(valuelistener);
			
		}
		for (int clbtn = 0; clbtn < 8; clbtn++) {
			Knob knob = new Knob("pitch " + (clbtn + 1));
			// This is only a starting value on a 0-to-1 range. For example, clbtn 3 gives 3.9 / 12
			// = 0.325. refreshTracks replaces both the range and the value with the track's on the
			// first draw.
			knob.getValueControler().setValues(0,1,(float) (1.3 * clbtn) / 12);
			this.addItem(knob,0);
			knob.setFramed(false);
			knob.setClickListener(valuelistener);
			knob.setDragListener(valuelistener);
			
		}

		compToggle = new ToggleButton("COMP");
		this.addItem(compToggle,0);
		compToggle.setStyle(ItemStyles.getStyle(1));
		compToggle.setClickListener(valuelistener);
		compToggle.setFramed(false);
		
		for (int clctbn = 0; clctbn < 8; clctbn++) {
			Knob knob = new Knob("pan " + (clctbn + 1));
			// Same starting formula as the pitch knobs, and likewise overwritten by refreshTracks.
			knob.getValueControler().setValues(0,1,(float) (1.3 * clctbn) / 12);
			this.addItem(knob,0);
			knob.setFramed(false);
			// pan only reacts in stereo
			if(AppModel.getSong().getNbChanels()!=1){
				knob.setDragListener(valuelistener);
			}

			
		}
}

		
	/*--- refreshHeaders ---*/
	public void refresh(){
		// Titles are set first and then the whole view is invalidated, so the next draw also runs
		// refreshTracks.
		refreshHeaders();
		invalidate();
	}
	private void refreshHeaders() {
		if(AppModel.getSong()==null) return;
		// Assumes the model has at least eight tracks, otherwise the list index throws.
		for (int trkid = 0; trkid < 8; trkid++) {
			TrackHeaderView trkbtn = (TrackHeaderView) this.getItem(trkid,0);
			// Each header is titled with the display name of the track at the same index.
			trkbtn.setTitle(AppModel.getDrumkit().getTracks().get(trkid).getDisplayName());
			invalidate(trkbtn.getBounds());
		}
	}
	
	
	
	/*--- onValueChanged ---*/
	// called by ValueListener when an element's value changes
	void onValueChanged(Selectable sel) {
		// The control is chosen by name alone, and each block casts sel to the type created under
		// that name in createButtons.
		String target = sel.getName();
		DebugLog.log("AudioMixerCdlView","valueChanged "+sel.getName() +" id="+sel.getId() );
		
		if (target.equals("volumefader_0")) {
			Fader volumeFader = (Fader) sel;
			DebugLog.log("AudioMixerCdlView","valueChanged "+volumeFader.getValueControler().getValue());
			setTrackVolume(AppModel.getDrumkit().getTracks().get(0), volumeFader.getValueControler().getValue());
		}
		if (target.equals("volumefader_1")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getDrumkit().getTracks().get(1), volumeFader.getValueControler().getValue());
		}
		if (target.equals("volumefader_2")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getDrumkit().getTracks().get(2), volumeFader.getValueControler().getValue());
		}
		if (target.equals("volumefader_3")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getDrumkit().getTracks().get(3), volumeFader.getValueControler().getValue());
		}
		if (target.equals("volumefader_4")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getDrumkit().getTracks().get(4), volumeFader.getValueControler().getValue());
		}
		if (target.equals("volumefader_5")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getDrumkit().getTracks().get(5), volumeFader.getValueControler().getValue());
		}
		if (target.equals("volumefader_6")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getDrumkit().getTracks().get(6), volumeFader.getValueControler().getValue());
		}
		if (target.equals("volumefader_7")) {
			Fader volumeFader = (Fader) sel;
			setTrackVolume(AppModel.getDrumkit().getTracks().get(7), volumeFader.getValueControler().getValue());
		}
		if (target.equals("volumefader_8")) {
			Fader volumeFader = (Fader) sel;
			// The master fader changes only the main volume through Command; nothing is recorded
			// and no message is shown.
			Command.getInstance().setMainVolume(volumeFader.getValueControler().getValue());
			
		}

		if (target.equals("pitch 1")) {
			Knob knob = (Knob) sel;
			// The (int) cast truncates toward zero, so a knob value of 2.7 gives pitch 2 and -2.7
			// gives -2. The same applies to pan below.
			setTrackPitch(AppModel.getDrumkit().getTracks().get(0), (int) knob.getValueControler().getValue());
		}
		if (target.equals("pitch 2")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getDrumkit().getTracks().get(1), (int) knob.getValueControler().getValue());
		}
		if (target.equals("pitch 3")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getDrumkit().getTracks().get(2), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pitch 4")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getDrumkit().getTracks().get(3), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pitch 5")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getDrumkit().getTracks().get(4), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pitch 6")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getDrumkit().getTracks().get(5), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pitch 7")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getDrumkit().getTracks().get(6), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pitch 8")) {
			Knob knob = (Knob) sel;
			setTrackPitch(AppModel.getDrumkit().getTracks().get(7), (int)knob.getValueControler().getValue());
		}		
		
		if (target.equals("pan 1")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getDrumkit().getTracks().get(0), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pan 2")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getDrumkit().getTracks().get(1), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pan 3")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getDrumkit().getTracks().get(2), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pan 4")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getDrumkit().getTracks().get(3), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pan 5")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getDrumkit().getTracks().get(4), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pan 6")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getDrumkit().getTracks().get(5), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pan 7")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getDrumkit().getTracks().get(6), (int)knob.getValueControler().getValue());
		}
		if (target.equals("pan 8")) {
			Knob knob = (Knob) sel;
			setTrackPan(AppModel.getDrumkit().getTracks().get(7), (int)knob.getValueControler().getValue());
		}

		
		
		// track headers carry ids 0..7
		if(sel.getId()>=0){
			if(sel.getId()<8){
				// The cast to TrackHeaderView relies on only headers having ids in this range.
				toggleTrackMute((TrackHeaderView)sel, sel.getId());
			}
		}
		
		if (target.equals("COMP")) {
			// This flips the flag; the invalidate below leads to a redraw in which refreshTracks
			// shows the new state on the toggle.
			Command.getInstance().setUseCompressor(!Command.getInstance().isUseCompressor());
		}
		
		
		
		
		// The whole view is invalidated so that refreshTracks repaints every control from the
		// model after any change.
		invalidate();
	}
	
	
	private void setTrackVolume(Track trk, float vol){
		Command.getInstance().setVolume(trk,vol);
		// While recording, the move is recorded as a tick-note command (mute, volume, pitch or
		// pan); the value is read back from the track after the engine call.
		Command.getInstance().recordEvent(trk, TickNote.CMD_TRACKVOL, (trk.getVolume()));
		// The message shows the requested value as a percentage, truncated: 0.756 becomes "75".
		EngineModel.showMessage("vol "+trk.getDisplayName()+" : "+(int)(vol*100));
	}
	private void setTrackPitch(Track trk, int pitch){
		Command.getInstance().setPitch(trk, pitch);
		Command.getInstance().recordEvent(trk, TickNote.CMD_TRACKPITCH, (trk.getPitch()));
		EngineModel.showMessage("pitch "+trk.getDisplayName()+" : "+pitch);
	}
	private void setTrackPan(Track trk, int pan){
		Command.getInstance().setPano(trk, pan);
		Command.getInstance().recordEvent(trk, TickNote.CMD_TRACKPAN, (trk.getPano()));
		EngineModel.showMessage("pan "+trk.getDisplayName()+" : "+pan);
	}
	// A tap on a header switches its track on or off.
	private void toggleTrackMute(TrackHeaderView header, int trkid){
		Track trk =AppModel.getDrumkit().getTracks().get(trkid);
		Command.getInstance().toggleMute(trk);
		// Recording runs after the toggle, so the event stores the new mute state.
		Command.getInstance().recordEvent(trk, TickNote.CMD_MUTE, trk.isMuted());
	}
	
	

	/*--- setTick ---*/
	public void setTick(int steptick) {
		for (int i = 0; i < 8; i++) {
			TrackHeaderView stepbtn = (TrackHeaderView) this.getItem(i,0);
			// Each header shows the level of its track's note at the given tick, as the engine
			// plays it; the label at position 8 is only repainted.
			TickNote tn = AppModel.getDrumkit().getTracks().get(i).getTickNotes()[steptick];
			// A note with start frame -1 shows 0; otherwise it shows 100 times its left volume,
			// truncated to a short, so 0.42 gives 42. steptick must be a valid index into every
			// track's tick-note array.
			stepbtn.setBucketValue((short) (tn.getLiveNote1().getStartFrame() == -1 ? 0 : 100 * tn.getLiveNote1().getVolumeLeft()));
			invalidate(stepbtn.getBounds());
		}
		// Position 8 is the StepSeqLabel added in createButtons.
		StepSeqLabel stepbtn = (StepSeqLabel) this.getItem(8,0);
		invalidate(stepbtn.getBounds());

	}

}

/**
 * Every control's listener: a tap or a drag changed its value.
 */
class ValueListener implements ClickListener {
	private final AudioMixerCdlView view;

	ValueListener(AudioMixerCdlView view) {
		this.view = view;
	}

	public void onClick(Selectable s) {
		// The same object is registered as both click and drag listener, so taps and drags both
		// arrive here and are forwarded unchanged.
		view.onValueChanged(s);
	}
}
