/*
 * Base class for the command strip that TransportBarView holds and drives. Its methods do nothing
 * or return false, and each bar type overrides the ones it needs.
 */
package com.zaltabex.drum.view.bottom;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.interfaces.ZoomableInt;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.dmlib.widget.OrView;

public class CmdBarView extends OrView {
	

	public boolean singleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * The button width is dropped here, so a subclass that needs it must override this method and
	 * store it.
	 */
	public void setSize(int x, int y, int w, int h,	int w_button) {
		super.setSize(x, y, w, h);
	}

	public void draw(Canvas canvas) {
		//methode to override
	}

	public void setZoomable(ZoomableInt zoomable) {
		//methode to override
	}

	public void setPattern(Pattern pattern) {
		//methode to override
	}

	public void scroll(MotionEvent event, MotionEvent e2, float distanceX,
			float distanceY) {
		//methode to override
	}
	
	
}
