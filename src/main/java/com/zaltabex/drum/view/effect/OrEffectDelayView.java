/*
 * Edits one track's delay settings through an on/off button and three faders for time, feedback
 * and repeat count. setTrack stores the track and sets each fader's range, and the touch handlers
 * use that track directly, so setTrack must run first. draw reloads the effect's values into the
 * faders every frame and shows the faders only while the delay is on. Each fader change goes
 * through a setter that updates the effect, recomputes its parameters, records the value through
 * Command and posts a status message.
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

public class OrEffectDelayView extends OrView
{
	//delay
	private OrFader timeFader;
	private OrFader fbackFader;
	private OrFader repeatFader;
	private OrTwoStateButtonViewOneLabel delayButton;
    /**
     * This is the same Track instance the parent panel holds, so edits made here are seen by the
     * other views at once.
     */
    private Track track;

	public OrEffectDelayView()
	{
		super();
		timeFader = new OrFader("time");
		fbackFader = new OrFader("f.back");
		repeatFader = new OrFader("nb");
		delayButton = new OrTwoStateButtonViewOneLabel("Delay");
	}
	
	public void draw(Canvas canvas)
	{
		if (track!=null)
		{
			//FADER
			timeFader.getValueControler().setValue(track.getDelayEffect().getDelayTime());
			fbackFader.getValueControler().setValue(track.getDelayEffect().getDelayFeedback());
			repeatFader.getValueControler().setValue(track.getDelayEffect().getDelayRepeat());

			// The button's state is the negation of isDelay, the same convention singleTapUp uses
			// after a toggle.
			if (track.getDelayEffect().isDelay())
			{
				delayButton.setState(false);
				timeFader.setVisible(true);
				fbackFader.setVisible(true);
				repeatFader.setVisible(true);
			} else
			{
				delayButton.setState(true);
				timeFader.setVisible(false);
				fbackFader.setVisible(false);
				repeatFader.setVisible(false);
			}


			//DRAW
			if (isVisible())
			{

				delayButton.draw(canvas);
				timeFader.draw(canvas);
				fbackFader.draw(canvas);
				repeatFader.draw(canvas);

			}
		}
	}

	@Override
	public void setSize(int x, int y,int w, int h)
	{
		super.setSize(x,y,w,h);
		delayButton.setSize(x,y,w,h / 5);
		// Example: h=300 gives a 60-high button, with faders starting 24 px below it and
		// 300-(60+24)=216 high. With w=99 the three columns start at x+4, x+37 and x+70, each 29
		// wide.
		int ybas = delayButton.getBottom() + 24;
		int marge=4;

		timeFader.setSize(marge + x + w * 0 / 3, ybas, w / 3-marge, h - (delayButton.getHeight() + 24));
		fbackFader.setSize(marge + x + w * 1 / 3, ybas, w / 3-marge, h - (delayButton.getHeight() + 24));
		repeatFader.setSize(marge + x + w * 2 / 3, ybas, w / 3-marge, h - (delayButton.getHeight() + 24));
	}

	/* single tap */
	public boolean singleTapUp(MotionEvent e)
	{
		// In this else-if chain only the first matching control handles the tap. Time and repeat
		// are truncated to whole numbers before they are stored.
		if (fbackFader.isXYInControl(e.getX(), e.getY()))
		{
			float val = fbackFader.touchEvent((int) e.getY());
			setDelayFeedback(val);

		} else if (timeFader.isXYInControl(e.getX(), e.getY()))
		{
			int val = (int) timeFader.touchEvent((int) e.getY());
			setTime(val);

		} else if (repeatFader.isXYInControl(e.getX(), e.getY()))
		{
			int val = (int) repeatFader.touchEvent((int) e.getY());
			setRepeat(val);

		} else if (delayButton.isXYInControl(e.getX(), e.getY()))
		{
			// After the toggle, the current fader positions are pushed into the effect and its
			// parameters recomputed, so switching on uses the values the faders show. These writes
			// are not recorded as events.
			Command.getInstance().toggleDelay(track);
			// passe a off
			delayButton.setState(!track.getDelayEffect().isDelay());
			// on record la valeur du slider
			float depth = fbackFader.getValueControler().getValue();
			track.getDelayEffect().setDelayFeedback(depth);

			// on recuepere les valeurs des slider
			int time = (int)timeFader.getValueControler().getValue();
			track.getDelayEffect().setDelayTime( time);

			int repeat = (int)repeatFader.getValueControler().getValue();
			track.getDelayEffect().setDelayRepeat(repeat);


			// on recalcul the delay
			track.getDelayEffect().computeDelayParameters();
			String s="delay off";
			if (track.getDelayEffect().isDelay())s="delay on";
			Command.getInstance().notifyMessage(s);
		}
		return false;
	}

	private void setTime(int val)
	{
		track.getDelayEffect().setDelayTime( val);
		track.getDelayEffect().computeDelayParameters();
		// The recorded value is read back from the effect after setDelayTime, so it is whatever
		// the effect stored, while the message shows the raw input.
		Command.getInstance().recordEvent(track, TickNote.CMD_DELAY_TIME,track.getDelayEffect().getDelayTime());
		Command.getInstance().notifyMessage("time: " + val);
	}
	private void setRepeat(int val)
	{
		track.getDelayEffect().setDelayRepeat(val);
		track.getDelayEffect().computeDelayParameters();
		Command.getInstance().recordEvent(track, TickNote.CMD_DELAY_REP,track.getDelayEffect().getDelayRepeat());
		Command.getInstance().notifyMessage("repeat: " + val);
	}
	private void setDelayFeedback(float valFeedBack)
	{
		track.getDelayEffect().setDelayFeedback(valFeedBack );
		track.getDelayEffect().computeDelayParameters();
		Command.getInstance().recordEvent(track, TickNote.CMD_DELAY_FBACK,track.getDelayEffect().getDelayFeedback());
		// Feedback is shown as a truncated percentage, so 0.456 displays as 45.
		Command.getInstance().notifyMessage("feedback: " + (int)(100*valFeedBack));
	}

	
	public boolean scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{

		int d=(int)distanceY;
		// The larger truncated axis wins: distanceX=-12 and distanceY=5 give d=-12. A tie,
		// including both being under 1 in size, keeps the vertical value.
		if (Math.abs((int)distanceX)>Math.abs((int)distanceY))d=(int)distanceX;

		if (fbackFader.isXYInControl(e1.getX(), e1.getY()))
		{
			float val = fbackFader.setValueFromDistance(d);
			setDelayFeedback(val);
		}

		 else if (repeatFader.isXYInControl(e1.getX(), e1.getY()))
		 {
			 float val= repeatFader.setValueFromDistance(d);
			 setRepeat((int)val);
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
		this.track = track;
		// The track is used at once, so it must not be null. Time spans 1 to 10, repeat uses the
		// Track limits, and feedback spans 0 to 1.
		timeFader.getValueControler().setValues(1f, 10f, track.getDelayEffect().getDelayTime());
		repeatFader.getValueControler().setValues(Track.MINDELAYREP, Track.MAXDELAYREP, track.getDelayEffect().getDelayRepeat());
		fbackFader.getValueControler().setValues(0f, 1f, track.getDelayEffect().getDelayFeedback());
	}
}
