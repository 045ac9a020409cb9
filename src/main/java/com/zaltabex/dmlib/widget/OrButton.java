/*
 * Base button with a text label that draws either a filled and bordered inset box with centred
 * text or, when built from a drawable, that drawable's bitmap at the top-left of its bounds. Both
 * constructors size the button, and setSize keeps the inset box in step with the outer rect.
 */
package com.zaltabex.dmlib.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class OrButton extends OrView {
	/**
	 * Box for the text style, recomputed by every setSize call.
	 */
	protected Rect rectInset = new Rect();
	protected String label;
	private Bitmap bm;
	protected int margin = 2;
	private View.OnClickListener onClickListener;

	
	public OrButton(String label) {
		this.label = label;
		setVisible(true);
		setSize(0, 0, 10, 10);
	}
	
	public OrButton(String label, Drawable drawable) {
		this.label = label;
		drawable.setDither(true);
	    // Only BitmapDrawable works here, and the button takes the bitmap's size.
	    bm = ((BitmapDrawable)drawable).getBitmap();
		setSize(0, 0, bm.getWidth(), bm.getHeight());
	}

	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	

	
	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	
	public void draw(Canvas canvas) {
		if (isVisible()) {
			// A bitmap, when present, replaces the box, border and label entirely.
			if (bm==null) {
				canvas.drawRect(rectInset, getBackPaint());
				canvas.drawRect(rectInset, getBorderPaint());
				drawCenterText(canvas, label, getTxtPaint());
			} else {
				canvas.drawBitmap(bm, rect.left, rect.top, getBitmapPaint());				
			}
		}
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}

	
	@Override
	public void setSize(int x, int y, int w, int h) {
		super.setSize(x, y, w, h);
		// Insets the right and bottom by twice the margin; setSize(0, 0, 10, 10) gives a box from
		// 2,2 to 6,6.
		rectInset.set(margin+x, margin+y, x+w-margin*2, y+h-margin*2);
	}
}
