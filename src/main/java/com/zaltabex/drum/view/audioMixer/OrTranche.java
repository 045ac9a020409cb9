/*
 * Builds one mixer channel for a Track, stacking a solo/mute box, a volume fader, a pitch knob and
 * a pan knob from top to bottom. setTrack copies the track's label, flags and values, with their
 * min/max ranges from Track, into the controls. reInitVal reloads them from the stored track. The
 * getters expose the controls so outside code can hit-test and read them. The pan knob is drawn
 * only when the song has two channels.
 */
package com.zaltabex.drum.view.audioMixer;

import android.graphics.Canvas;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.dmlib.widget.OrFader;
import com.zaltabex.dmlib.widget.OrKnob;
import com.zaltabex.dmlib.widget.OrView;

public class OrTranche extends OrView {
	private static final String TAG = "OrTranche";
	String title;
	private MuteButtonView muteButton = new MuteButtonView();
	OrFader volumeFader = new OrFader("");
	private OrKnob pitchKnob = new OrKnob("Pitch");
	private OrKnob panoKnob = new OrKnob("Pano");
	private Track track;
	
	public void setTrack(Track track) {
		this.track=track;
		muteButton.setLabel(track.getInstrument().getDisplayName());
		muteButton.setState(track.isMuted(), track.isSolo());		
		pitchKnob.getValueControler().setValues(Track.MINPITCH,Track.MAXPITCH,track.getPitch());
		panoKnob.getValueControler().setValues(Track.MINPAN,Track.MAXPAN,track.getPano());
		volumeFader.getValueControler().setValues(Track.MINVOL, Track.MAXVOL, track.getVolume());		
				
	}
	public void reInitVal() {
		// Requires an earlier setTrack, since it reuses the stored track.
		setTrack(track);
		this.getMuteButton().setTrack(track);
	}


	public void draw(Canvas canvas) {

		muteButton.draw(canvas);
		volumeFader.draw(canvas);
		pitchKnob.draw(canvas);
		// Visibility is reset every frame, so a change in channel count takes effect on the next
		// draw.
		panoKnob.setVisible(false);
		if (Model.getInstance().getSong().getNbChanels()==2)
			panoKnob.setVisible(true);
		panoKnob.draw(canvas);
	}

	public OrFader getVolumeFader() {
		return volumeFader;
	}

	public OrKnob getPitchKnob() {
		return pitchKnob;
	}

	public MuteButtonView getMuteButton() {
		return muteButton;
	}
	@Override
	public void setSize(int x, int y, int w, int h) {
		super.setSize(x, y, w, h);
		muteButton.setSize(x, y+4, w, 38);
		// The fader gets the height left after the 38 px button, the gaps and two square knobs of
		// width w. For example, a height of 400 and w=60 give 400-(120+46)=234.
		volumeFader.setSize(x, y+muteButton.getHeight()+8, w, this.getHeight()-(2*w+38+8));
		pitchKnob.setSize(x, volumeFader.getBottom(), w, w);
		panoKnob.setSize(x, pitchKnob.getBottom(), w, w);
	}
	public OrKnob getPanKnob() {
		return panoKnob;
	}

}
