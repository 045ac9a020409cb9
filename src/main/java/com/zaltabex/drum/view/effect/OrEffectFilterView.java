/*
 * Edits one track's filter through an on/off button, cutoff and Q faders and an LP/HP type
 * selector. setTrack stores the track, sets both fader ranges to 0 to 1, loads the selector and
 * runs ajustDisplay. draw then reloads the fader values every frame and shows the faders and
 * selector only while the filter is on. Fader taps and drags call setters that write the effect,
 * record the value through Command and post a message. The selector and the on/off button react
 * only to taps.
 */
package com.zaltabex.drum.view.effect;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.cdmEngine.player.effect.FilterEffect;
import com.zaltabex.dmlib.widget.OrFader;
import com.zaltabex.dmlib.widget.OrTwoStateButtonView;
import com.zaltabex.dmlib.widget.OrTwoStateButtonViewOneLabel;
import com.zaltabex.dmlib.widget.OrView;

public class OrEffectFilterView extends OrView
{
	private OrFader cutoffFader;
	private OrFader rezFader;
	private OrTwoStateButtonViewOneLabel filterButton;
	private OrTwoStateButtonView lp_hp_Selecter;
	private Track track;

	public OrEffectFilterView()
	{
		super();

		cutoffFader = new OrFader("Freq");
		rezFader = new OrFader("Q");
		filterButton = new OrTwoStateButtonViewOneLabel("Filter");
		lp_hp_Selecter = new OrTwoStateButtonView("Type","LP","HP");
	}
	
	public void draw(Canvas canvas)
	{
		if (track!=null)
		{
			//FADER
			cutoffFader.getValueControler().setValue(track.getFilterEffect().getCutoff());
			rezFader.getValueControler().setValue(track.getFilterEffect().getRez());


			if (track.getFilterEffect().isFilter())
			{
				filterButton.setState(false);
				cutoffFader.setVisible(true);
				rezFader.setVisible(true);
				lp_hp_Selecter.setVisible(true);
			} else
			{
				filterButton.setState(true);
				cutoffFader.setVisible(false);
				rezFader.setVisible(false);
				lp_hp_Selecter.setVisible(false);
			}


			//DRAW
			if (isVisible())
			{

				filterButton.draw(canvas);
				cutoffFader.draw(canvas);
				rezFader.draw(canvas);
				lp_hp_Selecter.draw(canvas);

			}
		}
	}

	@Override
	public void setSize(int x, int y,int w, int h)
	{
		super.setSize(x,y,w,h);
		filterButton.setSize(x,y,w,h / 5);
		int ybas = filterButton.getBottom() + 24;
		int marge=4;

		// The faders are shortened by two button heights plus 24 so the selector fits below them.
		// Example: h=300 gives a 60-high button, 156-high faders, and a full-width, 60-high
		// selector 2 px below the Q fader.
		cutoffFader.setSize(marge + x + w * 0 / 2, ybas, w / 2-marge, h - (filterButton.getHeight() *2+ 24));
		rezFader.setSize(marge + x + w * 1 / 2, ybas, w / 2-marge, h - (filterButton.getHeight() *2+ 24));
		ybas = rezFader.getBottom() + 2;
		lp_hp_Selecter.setSize(x, ybas, w, h / 5);

	}

	/* single tap */
	public boolean singleTapUp(MotionEvent e)
	{
		// In this else-if chain the first control hit wins.
		if (rezFader.isXYInControl(e.getX(), e.getY()))
		{
			float val = rezFader.touchEvent((int) e.getY());
			setRez(val);

		} else if (cutoffFader.isXYInControl(e.getX(), e.getY()))
		{
			float val = cutoffFader.touchEvent((int) e.getY());
			setCutoff(val);

		} else if (lp_hp_Selecter.isXYInControl(e.getX(), e.getY()))
		{
		// The selector's boolean is passed straight to setFilterType, and this change is neither
		// recorded nor announced.
		lp_hp_Selecter.toggleState();
			track.getFilterEffect().setFilterType( lp_hp_Selecter.isState());
	}
		else if (filterButton.isXYInControl(e.getX(), e.getY()))
		{
			// After the toggle, the Q and cutoff fader values are copied into the effect so
			// enabling the filter uses the values shown; ajustDisplay then updates the button and
			// faders.
			Command.getInstance().toggleFilter(track);
			// passe a off
			filterButton.setState(!track.getFilterEffect().isFilter());
			// on record la valeur du slider

			float rez = rezFader.getValueControler().getValue();
			track.getFilterEffect().setRez(rez);

			float co = cutoffFader.getValueControler().getValue();
			track.getFilterEffect().setCutoff(co);

			String s="FilterEffect off";
			if (track.getFilterEffect().isFilter())s="FilterEffect On";
			Command.getInstance().notifyMessage(s);
			ajustDisplay();
		}
		return false;
	}


	public boolean scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		int d=(int)distanceY;
		if (Math.abs((int)distanceX)>Math.abs((int)distanceY))d=(int)distanceX;

		if (rezFader.isXYInControl(e1.getX(), e1.getY()))
		{
			float val = rezFader.setValueFromDistance(d);
			setRez(val);
		}

		else if (cutoffFader.isXYInControl(e1.getX(), e1.getY()))
		{
			float val = cutoffFader.setValueFromDistance(d);
			setCutoff(val );
		}
		return false;
	}



	private void setRez(float val)
	{
		track.getFilterEffect().setRez(val);
		// The value recorded is the one the effect stored, and the message shows it as a truncated
		// percentage, so 0.5 shows as 50.
		Command.getInstance().recordEvent(track, TickNote.CMD_FILTER_REZ,track.getFilterEffect().getRez());
		Command.getInstance().notifyMessage("rez: " + (int)(100*val));
	}

	private void setCutoff(float val)
	{
		track.getFilterEffect().setCutoff(val);
		Command.getInstance().recordEvent(track, TickNote.CMD_FILTER_CUTOFF,track.getFilterEffect().getCutoff());
		Command.getInstance().notifyMessage("cutoff: " + (int)(100*val));
	}

	public void setTrack(Track track)
	{
		this.track=track;
		cutoffFader.getValueControler().setValues(0f,1f,track.getFilterEffect().getCutoff());
		rezFader.getValueControler().setValues( 0f, 1f, track.getFilterEffect().getRez());
		// The selector is on when the stored filter type equals FilterEffect.LP.
		lp_hp_Selecter.setState(track.getFilterEffect().getFilterType() == FilterEffect.LP);
		ajustDisplay();
	}
	
	/**
	 * Only the button and the two faders are set here; the selector's visibility is set in draw.
	 */
	private void ajustDisplay()
	{
		filterButton.setState(! track.getFilterEffect().isFilter());
		if (track.getFilterEffect().isFilter())
		{
			cutoffFader.setVisible(true);
			rezFader.setVisible(true);
		}
		else
		{
			cutoffFader.setVisible(false);
			rezFader.setVisible(false);
		}

	}

}
