/*
 * Button that cycles through a list of state strings. The label is shown in a highlighted top band
 * and the current state's text below it, and the state text appears only while Model has a song.
 * click moves to the next state, wrapping to the first, then posts the state text and flashes the
 * button through Command.
 */
package com.zaltabex.dmlib.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrMultiStateBtn extends OrButton {
	
	protected int state = 0;
	/**
	 * Replaced in init by the caller's list itself.
	 */
	private List<String> stateValues = new CopyOnWriteArrayList<String>();
	/**
	 * A listener of its own, separate from the one OrButton keeps.
	 */
	private View.OnClickListener onClickListener;
	private String stateTxt;
	private Rect rect2 = new Rect();

	
	public OrMultiStateBtn(String title, List<String> states) {
		super(title);
		init(title, states);
	}

	
	private void init(String label, List<String> states) {
		setSize(10, 10, 20, 20);
		state = 0;
		this.label = label;
		this.stateValues = states;
		// The list passed in needs at least one entry, or get(0) throws.
		stateTxt = stateValues.get(state);
	}


	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	

	
	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}


	public void draw(Canvas canvas) {

		if (isVisible()) {
			canvas.drawRect(rectInset, getBackPaint());
			canvas.drawRect(rectInset, getBorderPaint());
			
			// Highlight band over the upper half of the button.
			rect2.top = rect.top+4;
			rect2.left = rect.left+4;
			rect2.right = rect.right-6;
			rect2.bottom = rect.centerY()-4;
			canvas.drawRect(rect2, getHiBackPaint());
			
			drawCenterTextUp(canvas, label, getTxtPaint());
			if (Model.getInstance().getSong()!=null) {
				drawCenterTextDn(canvas, stateTxt, getTxtPaintGreen());
			}
		}
	}

	
	public void setStateTxt(String stateTxt) {
		this.stateTxt = stateTxt;
	}

	
	public void click() {
		int newState = state + 1;
		// With 3 states, state 2 goes to 0.
		if (newState >= stateValues.size()) newState = 0;
		setState(newState);
		Command.getInstance().notifyMessage(stateTxt); 					
		Command.getInstance().doFlash(getRect());
	}

	
	public void setState(int newState) {
		// An out-of-range index is ignored and the state stays as it was.
		if (newState < stateValues.size() && newState >= 0) {
			state = newState;
			stateTxt = stateValues.get(state);
		}
	}

	
	public int getState() {
		return state;
	}


	public String getStateTxt() {
		return stateTxt;
	}
	

}
