/*
 * Text button drawn as a highlighted, bordered box with a large centred label.
 */
package com.zaltabex.dmlib.widget;

import android.graphics.Canvas;
import android.graphics.Rect;

public class OrGridButton extends OrButton {

	/**
	 * Static, so every instance shares it; it is reset at the start of each draw.
	 */
	private static Rect rect2 = new Rect();

	public OrGridButton(String label) {
		super(label);
	}

	public void draw(Canvas canvas) {
		if (isVisible()) {
			// Insets 2 at the top and left and 4 at the right and bottom.
			rect2.set(rect.left+2, rect.top+2, rect.right-4, rect.bottom-4);
			canvas.drawRect(rect2, getHiBackPaint2());
			canvas.drawRect(rect2, getBorderPaint());
			
			drawCenterText(canvas, label, getBigTxtPaint());
		}
	}



}
