/*
 * Draws and handles the main output strip: a volume fader with a compressor toggle below it and a
 * gain knob below that. Nothing is kept locally between frames: draw reads the compressor flag and
 * the main volume from the Command singleton every time. Taps and scrolls write back through
 * Command. Scroll returns a short label such as "vol:75" for display. The gain knob is hidden in
 * draw and only produces a label on scroll. setSize must run before any hit test, because it
 * places every control.
 */
package com.zaltabex.drum.view.audioMixer;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.dmlib.widget.OrFader;
import com.zaltabex.dmlib.widget.OrKnob;
import com.zaltabex.dmlib.widget.OrTwoStateButtonView;
import com.zaltabex.dmlib.widget.OrTwoStateButtonViewOneLabel;
import com.zaltabex.dmlib.widget.OrView;

public class MainTrancheView extends OrView {
	public static final String TAG = "MainTrancheView";	
	private OrKnob gainKnob = new OrKnob("gain");
	private OrTwoStateButtonView mainCompressorBtn = new OrTwoStateButtonViewOneLabel("COMP");
	private OrFader mainVolumeFader = new OrFader("main");
	@Override
	public void setSize(int x, int y, int w, int h) {
		super.setSize(x, y, w, h);
		// The fader is three widths tall and starts 16 px below the top. For example, with y=0 and
		// w=60 it spans 16..196, the button starts at 200 and is h/6 tall, and the square knob
		// follows 4 px lower.
		mainVolumeFader.setSize(x, y+16, w, w*3);
		mainCompressorBtn.setSize(x, mainVolumeFader.getBottom()+4, w, h/6);
		gainKnob.setSize(x, mainCompressorBtn.getBottom()+4, w, w);
	}



	public void draw(Canvas canvas) {
		gainKnob.setVisible(false);
		// The button state is the negation of isUseCompressor, so an active compressor gives state
		// false.
		mainCompressorBtn.setState(Command.getInstance().isUseCompressor()?false:true);
		// The fader range is fixed at 0..1 and refreshed from Command on each draw, so volume
		// changes made elsewhere show up.
		mainVolumeFader.getValueControler().setValues(0f, 1f, Command.getInstance().getMainVolume());
		mainCompressorBtn.draw(canvas);
		mainVolumeFader.draw(canvas);

	}

	public void singleTapUp(MotionEvent event) {
		if (mainCompressorBtn.isXYInControl(event.getX(), event.getY()))
			Command.getInstance().setUseCompressor(Command.getInstance().isUseCompressor()?false:true);

		if (mainVolumeFader.isXYInControl(event.getX(), event.getY())) {
			// did we touch the fader itself?
			float val = mainVolumeFader.touchEvent((int)event.getY());
			Command.getInstance().setMainVolume(val);		
		}
		
	}

	public String scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		String s = null;
		
		int d = (int)distanceY;
		// d takes the dominant axis: distanceX=-12 and distanceY=5 give d=-12. Only the knob
		// branch uses it.
		if (Math.abs((int)distanceX)>Math.abs((int)distanceY)) d=(int)distanceX;
		float val;
		if (mainVolumeFader.isXYInControl(e1.getX(), e1.getY())) {
			val = mainVolumeFader.setValueFromDistance((int)distanceY);
			Command.getInstance().setMainVolume(val);
			// The label shows the volume as a truncated percentage: 0.756 gives "vol:75".
			s="vol:"+(int)(val*100);
		}
		else if (gainKnob.isXYInControl(e1.getX(), e1.getY())){
			int ival = (int) gainKnob.getValueControler().getValueFromDistance(d, gainKnob.getWidth());
			s="gain:"+ival;	
		}	
		
		// Returns null when the gesture did not start inside the fader or the knob.
		return s;
	}

}
