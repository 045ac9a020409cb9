/*
 * Shows a tempo fader, a tap-tempo pad and a button that opens a tempo entry dialog above a
 * transport bar, and turns gestures on them into Player tempo changes. The fader is reset from the
 * song tempo on every draw, so changes made elsewhere appear on redraw. Taps go to the transport
 * bar, then the button, then the pad; scrolls go to the fader or the transport bar by where the
 * gesture started, and fader and tap tempos are kept within 50 to 250.
 */
package com.zaltabex.drum.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.dmFree.EnterTempoDialog;
import com.zaltabex.dmlib.widget.OrButton;
import com.zaltabex.dmlib.widget.OrFader;
import com.zaltabex.drum.view.bottom.TransportBarView;
import com.zaltabex.drum.widgets.OrTempoTap;

public class TempoView extends OrMessageView {
	private OrFader tempoFader;

	private static final String TAG = "TempoView";

	private OrTempoTap orTempoTap;
	private OrButton keyboardTempoBtn;
	private Context context;
	
	public TempoView(Context context) {
		super(context);
		initPaint(context);
	}
    

	public TempoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	public TempoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}


	private void initPaint(Context context) {
		this.context = context;
		transportBarView = new TransportBarView(context,TransportBarView.MODE_MIXER);
		tempoFader = new OrFader("Tempo");
		// The same 50 to 250 bounds are applied again in setTempo and to tap tempos.
		tempoFader.getValueControler().setValues(50f,250f,120f);
		orTempoTap = new OrTempoTap();
		keyboardTempoBtn =  new OrButton("EnterTempo");
		isSized=false;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if(!isSized)setSize( 0, 0, getWidth(),getHeight());	
		// Without a song nothing is drawn.
		if(Model.getInstance().getSong()==null)return;
		tempoFader.getValueControler().setValue(Model.getInstance().getSong().getTempo());
		transportBarView.draw(canvas);
		tempoFader.draw(canvas);
		orTempoTap.draw(canvas) ;
		keyboardTempoBtn.draw(canvas);
		super.onDraw(canvas);
	}





	private void setSize(int x, int y, int w, int h) {
		
		// The fader sits a sixth of the size in from the left and top, an eighth of the width wide
		// and half the height tall; the tap pad and button follow to its right, each one fader
		// width apart and half the fader's height.
		tempoFader.setSize(w/6, h/6, w/8, h-h/2);
		transportBarView.setSize(0, h-h/6, w-20, h/6);
		orTempoTap.setSize(tempoFader.getRight()+tempoFader.getWidth(), tempoFader.getTop(), tempoFader.getWidth(), tempoFader.getHeight()/2);
		keyboardTempoBtn.setSize(orTempoTap.getRight()+tempoFader.getWidth(), tempoFader.getTop(), tempoFader.getWidth(), tempoFader.getHeight()/2);
		isSized=true;
	}





	@Override
	public boolean onSingleTapUp(MotionEvent event) {


		if (transportBarView.isXYInControl(event.getX(), event.getY())){
			transportBarView.singleTapUp(event);
			invalidate(transportBarView.getRect());
		}
		else if (keyboardTempoBtn.isXYInControl((int)event.getX(), (int) event.getY())){ 
			new EnterTempoDialog(context).show();
			
			// Posts the song tempo as it stands when the button is tapped.
			Command.getInstance().notifyMessage("tempo : " + Model.getInstance().getSong().getTempo());
			doFlash(keyboardTempoBtn.getRect());
			invalidate(keyboardTempoBtn.getRect());
		}
		
		else if (orTempoTap.isXYInControl((int)event.getX(),
                          (int)event.getY())){ 
			Command.getInstance().notifyMessage("TAP");
			Command.getInstance().doFlash(orTempoTap.getRect());
			orTempoTap.click();
			// Tap tempos outside 50 to 250 are ignored; a valid one rewinds the player before it
			// is applied.
			if (orTempoTap.getTapTempo()<50 || orTempoTap.getTapTempo()>250){
			}
			else
			{
				Player.getInstance().rewind();
				Player.getInstance().setTempo(orTempoTap.getTapTempo());
				Command.getInstance().notifyMessage("BPM: "+ orTempoTap.getTapTempo() );
				Command.getInstance().doFlash(orTempoTap.getRect());				
			}
			invalidate(orTempoTap.getRect());
		}
		return false;
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		float value;
		int dis = (int) distanceY;
		// Uses whichever axis moved more, truncated to whole pixels.
		if (Math.abs((int)distanceX)>Math.abs((int)distanceY)) dis = (int) distanceX;
		if (tempoFader.isXYInControl(e1.getX(), e1.getY())){
			value= tempoFader.setValueFromDistance(dis);
			this.setTempo(value);
		}else if (transportBarView.isXYInControl(e1.getX(), e1.getY())){
			transportBarView.scroll(e1, e2, distanceX, distanceY);
			invalidate(transportBarView.getRect());
		}

		return false;
	}




	/**
	 * Clamps and truncates, e.g. 262.7 becomes 250 and 119.8 becomes 119, then refills live notes
	 * and redraws the whole view.
	 */
	private void setTempo(float value) {
		if(value<50) value=50;
		if(value>250) value=250;

		Player.getInstance().setTempo((int)value);

		LiveNotesManager.getInstance().fill();
		invalidate(0, 0, getWidth(),getHeight());

	}


	


}
