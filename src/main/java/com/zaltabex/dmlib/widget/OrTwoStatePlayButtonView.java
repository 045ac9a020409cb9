/*
 * Play-style two-state button; false is drawn with an orange fill, and its label turns red while
 * Command reports recording. Without bitmaps it draws on the outer rect instead of the inset box.
 */
package com.zaltabex.dmlib.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zaltabex.cdmEngine.model.Command;

public class OrTwoStatePlayButtonView extends OrTwoStateButtonView {

	/**
	 * Static box shared by every instance and reset before each use.
	 */
	private static Rect rect_i = new Rect();


	public OrTwoStatePlayButtonView(String label, Drawable drawableUp, Drawable drawableDown) {
		super(label, drawableUp, drawableDown);
	}

	
	public OrTwoStatePlayButtonView(String label) {
		super(label, "", "");
	}

	
	public void draw(Canvas canvas) {
		if (isVisible()) {
			if (!state) {
				if (bitmapUp!=null) {
					canvas.drawBitmap(bitmapUp, rect.left, rect.top, getBackPaint());
				} else {
					// Inset 2 from the outer rect, not from rectInset.
					rect_i.set(rect.left+2, rect.top+2, rect.right-2, rect.bottom-2);
					canvas.drawRect(rect_i, getPaintOrangeBtn());
					canvas.drawRect(rect, getBorderPaint());
					if (Command.getInstance().isRecording()) {
						drawCenterText(canvas, label, getTxtPaintRed());
					} else {
						drawCenterText(canvas, label, getTxtPaint2());
					}
				}
			} else {
				if (bitmapDown!=null) {
					canvas.drawBitmap(bitmapDown, rect.left, rect.top, getBackPaint());
				} else {
					canvas.drawRect(rect, getBackPaint());
					canvas.drawRect(rect, getBorderPaint());
					drawCenterText(canvas, label, getTxtPaint2());
				}
			}
		}
	}

}
