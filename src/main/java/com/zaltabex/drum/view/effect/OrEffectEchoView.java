/*
 * Edits one track's echo through an on/off button and two faders for time and feedback. setTrack
 * stores the track, sets the fader ranges and calls ajustDisplay, which sets the button state and
 * fader visibility from isEcho. draw repeats that sync every frame and also reloads the fader
 * values. Taps and drags on a fader pass the new value to a setter that updates the effect,
 * recomputes it, records it through Command and posts a message.
 */
package com.zaltabex.drum.view.effect;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.dmlib.widget.OrFader;
import com.zaltabex.dmlib.widget.OrTwoStateButtonViewOneLabel;
import com.zaltabex.dmlib.widget.OrView;

public class OrEffectEchoView extends OrView
{
	
	//echo
	private OrFader timeFader;
	private OrFader fbackFader;
	private OrTwoStateButtonViewOneLabel echoButton;
	private Track track;


	public OrEffectEchoView()
	{
		super();

		timeFader = new OrFader("time");
		fbackFader = new OrFader("f.back");
		echoButton = new OrTwoStateButtonViewOneLabel("Echo");
	}
	
	public void draw(Canvas canvas)
	{
		if (track!=null)
		{
			//FADER
			timeFader.getValueControler().setValue(track.getEchoEffect().getEchoTime());
			fbackFader.getValueControler().setValue(track.getEchoEffect().getEchoFeedback());


			if (track.getEchoEffect().isEcho())
			{
				echoButton.setState(false);
				timeFader.setVisible(true);
				fbackFader.setVisible(true);

			} else
			{
				echoButton.setState(true);
				timeFader.setVisible(false);
				fbackFader.setVisible(false);
			}


			//DRAW
			if (isVisible())
			{

				echoButton.draw(canvas);
				timeFader.draw(canvas);
				fbackFader.draw(canvas);

			}
		}
	}

	@Override
	public void setSize(int x, int y,int w, int h)
	{
		super.setSize(x,y,w,h);
		echoButton.setSize(x,y,w,h / 5);
		int ybas = echoButton.getBottom() + 24;
		int marge=4;

		// These are two half-width columns: with w=100 the faders start at x+4 and x+54, each 46
		// wide, below a button that takes h/5.
		timeFader.setSize(marge + x + w * 0 / 2, ybas, w / 2-marge, h - (echoButton.getHeight() + 24));
		fbackFader.setSize(marge + x + w * 1 / 2, ybas, w / 2-marge, h - (echoButton.getHeight() + 24));
	}

	/* single tap */
	public boolean singleTapUp(MotionEvent e)
	{
		// Only the first control hit handles the tap, and the time value is truncated to an int.
		if (fbackFader.isXYInControl(e.getX(), e.getY()))
		{
			float val = fbackFader.touchEvent((int) e.getY());
			setEchoFeedback(val);

		} else if (timeFader.isXYInControl(e.getX(), e.getY()))
		{
			int val = (int) timeFader.touchEvent((int) e.getY());
			setTime(val);

		} else if (echoButton.isXYInControl(e.getX(), e.getY()))
		{
			// The toggle is followed by copying both fader positions into the effect and
			// recomputing it; ajustDisplay then shows or hides the faders for the new on/off
			// state.
			Command.getInstance().toggleEcho(track);
			// passe a off
			echoButton.setState(! track.getEchoEffect().isEcho());
			// on record la valeur du slider
			float depthEcho = fbackFader.getValueControler().getValue();
			track.getEchoEffect().setEchoFeedback(depthEcho);

			// on recuepere les valeurs des slider
			int time = (int)timeFader.getValueControler().getValue();
			track.getEchoEffect().setEchoTime( time);


			// on recalcul the echo
			track.getEchoEffect().computeEchoParameters();
			ajustDisplay();

			String s="echo off";
			if (track.getEchoEffect().isEcho())s="echo on";
			Command.getInstance().notifyMessage(s);
		}
		return false;
	}

	private void setTime(int val)
	{
		track.getEchoEffect().setEchoTime(val);
		track.getEchoEffect().computeEchoParameters();
		// The recorded value is read back from the effect after setEchoTime, while the message
		// shows the raw input.
		Command.getInstance().recordEvent(track, TickNote.CMD_ECHO_TIME,track.getEchoEffect().getEchoTime());
		Command.getInstance().notifyMessage("time: " + val);
		}
	private void setEchoFeedback(float val)
	{
		track.getEchoEffect().setEchoFeedback(val );
		track.getEchoEffect().computeEchoParameters();
		Command.getInstance().recordEvent(track, TickNote.CMD_ECHO_FBACK,track.getEchoEffect().getEchoFeedback());
		Command.getInstance().notifyMessage("feedback: " + (int)(100*val));
	}
	
	public boolean scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		int d=(int)distanceY;
		// d is the larger of the two truncated distances, and ties go to the vertical one:
		// distanceX=-3 and distanceY=8 give d=8.
		if (Math.abs((int)distanceX)>Math.abs((int)distanceY))d=(int)distanceX;

		if (fbackFader.isXYInControl(e1.getX(), e1.getY()))
		{
			float val = fbackFader.setValueFromDistance(d);
			setEchoFeedback(val);
		}

		 else if (timeFader.isXYInControl(e1.getX(), e1.getY()))
		 {
			 int val = (int)timeFader.setValueFromDistance(d);
			 setTime(val);
		 }
			
		return false;
	}


	public void setTrack(Track track)
	{
		this.track=track;
		// The track must be non-null here. The time range comes from the Track echo-time limits,
		// and feedback spans 0 to 1.
		timeFader.getValueControler().setValues(Track.MINECHOTIME, Track.MAXECHOTIME, track.getEchoEffect().getEchoTime());
		fbackFader.getValueControler().setValues(0f, 1f, track.getEchoEffect().getEchoFeedback());
		ajustDisplay();
	}

	/**
	 * The button state is the inverse of isEcho, and both faders are visible only while the echo
	 * is on.
	 */
	private void ajustDisplay()
	{
		echoButton.setState(!track.getEchoEffect().isEcho());
		if (track.getEchoEffect().isEcho())
		{
			timeFader.setVisible(true);
			fbackFader.setVisible(true);
		}
		else
		{
			timeFader.setVisible(false);
			fbackFader.setVisible(false);
		}
	}

}
