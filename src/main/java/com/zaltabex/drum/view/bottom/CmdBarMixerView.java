/*
 * Lays out four controls left to right: a randomize button, a reset button, a variation toggle and
 * a tempo-tap widget. A tap is hit-tested against each in turn, and the first match acts through
 * Command or Player, usually with a flash and a message. The variation toggle's state is the
 * inverse of Command.isVariation, set in both draw and the tap handler. singleTapUp returns false
 * in every case.
 */
package com.zaltabex.drum.view.bottom;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.dmlib.widget.OrButton;
import com.zaltabex.dmlib.widget.OrTwoStateButtonView;
import com.zaltabex.dmlib.widget.OrTwoStateButtonViewOneLabel;
import com.zaltabex.drum.widgets.OrTempoTap;

public class CmdBarMixerView extends CmdBarView {
	private static final String TAG = "CmdBarMixerView";
	private OrButton orButtonRnd = new OrButton ("RND");
	private OrButton orButtonRaz = new OrButton ("RAZ");
	private OrTempoTap orTempoTap = new OrTempoTap();
	private OrTwoStateButtonView orVariationMode = new OrTwoStateButtonViewOneLabel("VAR");
	

	@Override
	public void setSize(int x, int y, int w, int h, int w_button) {
		super.setSize(x, y, w, h, w_button);

		// Each control is w_button wide and chained to the previous one's right edge with a 4 px
		// gap.
		orButtonRnd.setSize(x+4, y, w_button, h);
		orButtonRaz.setSize(orButtonRnd.getRight()+4, y, w_button, h);
		orVariationMode.setSize(orButtonRaz.getRight()+4, y, w_button, h);
		orTempoTap.setSize(orVariationMode.getRight()+4, y, w_button, h);
		
	}

	@Override
	public boolean singleTapUp(MotionEvent event) {

		if (orButtonRnd.isXYInControl((int)event.getX(), (int)event.getY())) {
			Command.getInstance().randomizeTrackPitch();
			Command.getInstance().doFlash(orButtonRnd.getRect());
			Command.getInstance().notifyMessage("Track Controls randmonized");
			return false;
		}
		if (orButtonRaz.isXYInControl((int)event.getX(), (int)event.getY())) {
			Command.getInstance().resetTrackControls();
			Command.getInstance().notifyMessage("Track Controls reset");
			Command.getInstance().doFlash(orButtonRaz.getRect());
			return false;
		}
		
		if (orTempoTap.isXYInControl((int)event.getX(), (int)event.getY())) {
			orTempoTap.click();
			// Tap tempos outside 50..250 BPM are ignored, with no tempo change, message or flash.
			// For example, 300 is dropped.
			if (orTempoTap.getTapTempo()>=50 && orTempoTap.getTapTempo()<=250) {
				Player.getInstance().setTempo(orTempoTap.getTapTempo());
				Command.getInstance().notifyMessage("BPM: "+orTempoTap.getTapTempo());
				Command.getInstance().doFlash(orTempoTap.getRect());
			}	
			return false;

		}		
		if (orVariationMode.isXYInControl((int)event.getX(), (int)event.getY())) {
			Command.getInstance().setVariation(Command.getInstance().isVariation()?false:true);
			// Uses the same inverted mapping as draw, applied to the flag just toggled.
			orVariationMode.setState(Command.getInstance().isVariation()?false:true);
			Command.getInstance().doFlash(orVariationMode.getRect());
		return false;
			
		}		

	return false;
}

	@Override
	public void draw(Canvas canvas) {
		if (!isVisible()) return;

		orVariationMode.setState(Command.getInstance().isVariation()?false:true);
		orVariationMode.draw(canvas);
		orButtonRnd.draw(canvas);
		orButtonRaz.draw(canvas);
		orTempoTap.draw(canvas);
	}

}
