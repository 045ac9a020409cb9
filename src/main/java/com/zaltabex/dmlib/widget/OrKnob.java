/*
 * Round knob showing its OrValue as a number inside a ring, with an arc whose sweep comes from the
 * shown number. A highlight flag draws an extra full ring over the value arc.
 */
package com.zaltabex.dmlib.widget;

import android.graphics.Canvas;
import android.graphics.RectF;

public class OrKnob extends OrView {

	public static final int W = 64;
	public static final int H = 64;
	private OrValue valueControler;
	private String title="knob";
	protected float zoom = 1f;
	private String label;
	private boolean hilight;

	public OrKnob(String label) {
		this.label = label;
		valueControler = new OrValue(label);
	}

	public void draw (Canvas canvas) {
		if (isVisible()) {
			// A 0-to-1 range is shown as a percentage, so 0.5 displays 50.
			int dispVal = (int)valueControler.getValue();
			if (valueControler.getMaxVal()==1.0f) {
				dispVal = (int)(valueControler.getValue()*100);
			}
			String text = dispVal + "";
			canvas.drawRect(rect, getBackPaint());
			// A new RectF is made on each draw, 8 pixels inside the bounds.
			RectF oval2 = new RectF(rect.left+8, rect.top+8, rect.right-8, rect.bottom-8);
	        canvas.drawArc(oval2, -90.0f, 360.0f, false, getSurlignePaint());
	        // The sweep comes from the displayed number, not the raw value, and the arc starts at
	        // -90 degrees, the top of the ring.
	        float alpha = getValueControler().computeAlphaFromVal(dispVal, 360, 0);
	        canvas.drawArc(oval2, -90.0f, alpha, false, getSurligneHiPaint());
			drawCenterText(canvas, text, getTxtPaint2());
			// Drawn last, so it covers the value arc.
			if (isHilight()) {
				canvas.drawArc(oval2, -90.0f, 360.0f, false, getPaintGreenBtn());
			}
		}
	}
	

	protected void setTitle(String title) {
		this.title = title;
	}


	public OrValue getValueControler() {
		return valueControler;
	}


	public void setHilight(boolean hilight) {
		this.hilight = hilight;
	}


	public boolean isHilight() {
		return hilight;
	}

}
