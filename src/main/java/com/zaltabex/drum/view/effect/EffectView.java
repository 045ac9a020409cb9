/*
 * Builds one track's effect panel from delay, filter, echo and flanger sub-views and three
 * multi-state buttons for arpeggio mode, scale and humanize. setSize stacks the buttons in the
 * left quarter and gives each of the other quarters to one effect view. Taps and scrolls are
 * hit-tested against each child and passed on. Nothing draws until setTrack has stored a non-null
 * track, which it copies into every button and child. After a button writes a change to the track,
 * setTrack runs again so every control re-reads the track.
 */
package com.zaltabex.drum.view.effect;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Scale;
import com.zaltabex.cdmEngine.model.ScalesManager;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.dmlib.widget.OrMultiStateBtn;
import com.zaltabex.dmlib.widget.OrView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EffectView extends OrView
{
	private String TAG = "EffectView";
	/**
	 * Set only by setTrack with a non-null value; the same instance is handed to each child effect
	 * view.
	 */
	private Track track;

	private OrEffectFilterView effectFilterView;
	private OrEffectDelayView effectDelayView;
	private OrEffectEchoView effectEchoView;
	private OrEffectFlangerView effectFlangerView;
	private OrMultiStateBtn arpeggietteButton;
	private OrMultiStateBtn scaleButton;
	private OrMultiStateBtn humanButton;


	public EffectView()
	{
		super();
		initPaint();
	}

	/**
	 * Button states are indices into these option lists and singleTapUp stores them directly on
	 * the track, so each list's order has to match the track's numbering for that mode.
	 */
	private void initPaint()
	{
		effectFilterView = new OrEffectFilterView();
		effectDelayView = new OrEffectDelayView();
		effectEchoView = new OrEffectEchoView();
		effectFlangerView = new OrEffectFlangerView();

		List<String> vals;
		vals=new CopyOnWriteArrayList<String>();
		vals.add("FIXED");
		vals.add("RND");
		vals.add("UP");
		vals.add("DOWN");

		arpeggietteButton = new OrMultiStateBtn("ARP",vals);

		List<String> valScales;
		valScales=new CopyOnWriteArrayList<String>();

		// The scale names are copied once at construction, in the manager's order; the scale
		// button's state is a position in this list and is saved as the track's scale mode.
		for (Scale scale : ScalesManager.getInstance().getScales())
		{
			valScales.add(scale.getDisplayName());
		}
		scaleButton = new OrMultiStateBtn("SCALE",valScales);


		List<String> vals2;
		vals2=new CopyOnWriteArrayList<String>();
		vals2.add("NONE");
		vals2.add("LOW");
		vals2.add("MIDDLE");
		vals2.add("HIGH");
		humanButton = new OrMultiStateBtn("Humanize",vals2);
	}

	public void draw(Canvas canvas)
	{
		if (track!=null)
		{
			if (isVisible())
			{
				// Recomputed on every frame, so the scale button follows the arpeggio mode even
				// when it is changed elsewhere, not only by a tap here.
				if (track.getArpegeMode() == Track.ARPEGE_NONE)
					scaleButton.setVisible(false);
				else scaleButton.setVisible(true);

				canvas.drawRect(rect, getBackPaint());
				effectFilterView.draw(canvas);
				effectDelayView.draw(canvas);
				effectFlangerView.draw(canvas);
				humanButton.draw(canvas);
				arpeggietteButton.draw(canvas);
				scaleButton.draw(canvas);
			}
		}
	}


    @Override
    public void setSize(int x,int y, int w, int h)
    {
        // Example: w=400, h=300 gives h2=100 and three 100x100 buttons stacked down the left
        // column, with delay, filter and flanger at x+100, x+200 and x+300, each 100 wide and full
        // height.
        int h2 = h / 3;
		super.setSize(x, y, w, h);
        humanButton.setSize(x, y, w / 4, h2);
        arpeggietteButton.setSize(x, humanButton.getBottom(), w / 4, h2);
        scaleButton.setSize(x, arpeggietteButton.getBottom(), w / 4, h2);

        effectDelayView.setSize(w * 1 / 4 + x, y, w / 4, h);
		effectFilterView.setSize(w * 2 / 4 + x, y, w / 4, h);
		effectFlangerView.setSize(w * 3 / 4 + x, y, w / 4, h);
	}



	/**
	 * The hit tests are separate ifs, not else-ifs, so a tap inside overlapping controls reaches
	 * each of them; the method always returns false.
	 */
	public boolean singleTapUp(MotionEvent e)
	{
		if (isVisible())
		{
			if (effectFilterView.isXYInControl(e.getX(), e.getY()))
			{
				effectFilterView.singleTapUp(e);
			}

			if (effectDelayView.isXYInControl(e.getX(), e.getY()))
			{
				effectDelayView.singleTapUp(e);
			}
			if (effectFlangerView.isXYInControl(e.getX(), e.getY()))
			{
				effectFlangerView.singleTapUp(e);
			}
			if (arpeggietteButton.isXYInControl(e.getX(), e.getY()))
			{
				// click advances the button first, so the new state, not the old one, becomes the
				// track's arpeggio mode.
				arpeggietteButton.click();
				track.setArpegeMode(arpeggietteButton.getState());

				if (track.getArpegeMode() == Track.ARPEGE_NONE)
					scaleButton.setVisible(false);
				else scaleButton.setVisible(true);
				LiveNotesManager.getInstance().fill();
				setTrack(track);
			}
			if (scaleButton.isXYInControl(e.getX(), e.getY()))
			{
				scaleButton.click();
				track.setScaleMode(scaleButton.getState());
				LiveNotesManager.getInstance().fill();
				setTrack(track);
			}

			if (humanButton.isXYInControl(e.getX(), e.getY()))
			{
				int val=0;
				humanButton.click();
				// button state maps to humanize amount in steps of 3
				switch (humanButton.getState())
				{
					case 0:
						val = 0;
						break;
					case 1:
						val = 3;
						break;
					case 2:
						val = 6;
						break;
					case 3:
						val = 9;
						break;
				}
				// setTrack reverses this mapping with getHuman()/3, so a stored value of 6 puts
				// the button back in state 2.
				Command.getInstance().setHuman(track, val);
				Command.getInstance().notifyMessage("human:" + val);
				setTrack(track);
			}
		}
		return false;
	}


	/**
	 * Controls are chosen by the gesture's start point e1, so a drag keeps adjusting the control
	 * it began on even after the finger moves off it.
	 */
	public boolean scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		if (effectDelayView.isXYInControl(e1.getX(), e1.getY()))
		{
			effectDelayView.scroll(e1,e2,distanceX, distanceY);
		}
		if (effectFilterView.isXYInControl(e1.getX(), e1.getY()))
		{	
			effectFilterView.scroll(e1, e2, distanceX, distanceY);
		}
		if (effectFlangerView.isXYInControl(e1.getX(), e1.getY()))
		{
			effectFlangerView.scroll(e1, e2, distanceX, distanceY);
		}

		return false;
	}

	public void setPattern(Pattern pattern)
	{
	}

    public void setTrack(Track track)
	{
		// A null track is ignored, and the previously stored track stays in use.
		if (track!=null)
		{
			this.track = track;
			// This uses integer division, so a humanize value of 7 would show as state 2, the same
			// as 6.
			humanButton.setState(track.getHuman() / 3);
			arpeggietteButton.setState(track.getArpegeMode());
			scaleButton.setState(track.getScaleMode());
			effectFilterView.setTrack(track);
			effectDelayView.setTrack(track);
			effectEchoView.setTrack(track);
			effectFlangerView.setTrack(track);
		}
	}

}
