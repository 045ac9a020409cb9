/*
 * Vertical fader whose OrValue holds the value. Drawing maps the value to a marker height inside
 * rect and shows the number in the middle, while touchEvent and setValueFromDistance turn a y
 * position or a drag distance back into a stored value.
 */
package com.zaltabex.dmlib.widget;

import android.graphics.Canvas;

public class OrFader extends OrView {
	
	private static final String TAG = "OrFader";

	private OrValue valueControler;
	private String title = "notitle";
	
	
	public OrFader(String title) {
		valueControler = new OrValue(title);
		init(title);
	}
	
	
	private void init(String title) {
		setSize(0, 0, 10, 10);
		setTitle(title);
	}
	
	
	private void setTitle(String title) {
		this.title = title;
	}

	
	public void draw(Canvas canvas) {
		// calcul y du marker
		int yMark = valueControler.computeYMarkFromValue(rect.top, rect.bottom);

		if (isVisible()) {
			// background
			canvas.drawRect(rect, getBackPaint());
			
			if (title != null) drawTopText(canvas, title, getTxtPaint());
			
			// drawMark
			canvas.drawRect(rect.left, yMark + 4, rect.right, yMark, getPaintLoopNote());
			// Fills from just below the marker to the bottom, so the filled part shows the level.
			canvas.drawRect(rect.left, yMark + 5, rect.right, rect.bottom, getHiBackPaint2());
			
			// rect
			canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, getBorderPaint());

			// drawText		
			int dispVal = 0;
			// A 0-to-1 range is shown as a percentage: 0.75 displays 75, while other ranges show
			// the value truncated to an int.
			if (valueControler.getMaxVal()==1.0f) {
				dispVal = (int)(valueControler.getValue()*100);
			} else {
				dispVal = (int)valueControler.getValue();
			}
			String text = dispVal + "";
			drawCenterText(canvas, text, getBigTxtPaint());

		}
	}

	
	/**
	 * Stores the value for the touched y and returns it so the caller can pass it on.
	 */
	public float touchEvent(int y) {
		float newVal = valueControler.computeValueFromYMark(y, rect.top, rect.bottom);		
		valueControler.setValue(newVal);
		return newVal;
	}
	
	
	public OrValue getValueControler() {
		return valueControler;
	}
	

	/**
	 * The rect height is the full travel for the distance conversion.
	 */
	public float setValueFromDistance(int dist) {
		return valueControler.setValueFromDistance(dist, rect.height());
	}

}
