/*
 * Two-state button with one centred label, where false is drawn with an orange fill and true with
 * the plain background. Bitmaps are used instead when set.
 */
package com.zaltabex.dmlib.widget;

import android.graphics.Canvas;
import android.graphics.Rect;

public class OrTwoStateButtonViewOneLabel extends OrTwoStateButtonView {

	/**
	 * Static box shared by every instance and reset before each use.
	 */
	private static Rect rect_i = new Rect();

	
	public OrTwoStateButtonViewOneLabel(String label) {
		super(label, "", "");
	}

	
	public void draw(Canvas canvas) {
		if (isVisible()) {
			// false shows the orange fill, the reverse of the parent's up and down choice.
			if (!state) {
				if (bitmapUp!=null) {
					canvas.drawBitmap(bitmapUp, rect.left, rect.top, getBackPaint());
				} else {
					rect_i.set(rectInset.left+2, rectInset.top+2, rectInset.right-2, rectInset.bottom-2);
					canvas.drawRect(rect_i, getPaintOrangeBtn());
					canvas.drawRect(rectInset, getBorderPaint());
					drawCenterText(canvas, label, getTxtPaint2());
				}
			} else {
				if (bitmapDown!=null) {
					canvas.drawBitmap(bitmapDown, rect.left, rect.top, getBackPaint());
				} else {
					canvas.drawRect(rectInset, getBackPaint());
					canvas.drawRect(rectInset, getBorderPaint());
					drawCenterText(canvas, label, getTxtPaint2());
				}
			}
		}
	}

}
