/*
 * Button with a boolean state, drawn from an up or a down bitmap or, without bitmaps, as a box
 * with two lines of text and a highlight band over whichever half matches the state. The state is
 * changed only through setState and toggleState.
 */
package com.zaltabex.dmlib.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class OrTwoStateButtonView extends OrButton {

	/**
	 * Hides OrButton's label; setLabel here writes this field, while the inherited getLabel still
	 * reads OrButton's.
	 */
	protected String label;
	protected String txtOff;
	protected String txtOn;
	private View.OnClickListener onClickListener;
	/**
	 * Starts true, which shows the up bitmap or the upper band.
	 */
	protected boolean state = true;
	protected Bitmap bitmapUp;
	protected Bitmap bitmapDown;
	private RectF rect2 = new RectF(0,0,10,10);

	public OrTwoStateButtonView(String label, Drawable drawableUp, Drawable drawableDown) {
		super(label);
		this.label = label;
		drawableUp.setDither(true);
		bitmapUp = ((BitmapDrawable)drawableUp).getBitmap();
		drawableDown.setDither(true);
		bitmapDown = ((BitmapDrawable)drawableDown).getBitmap();
		setSize(0, 0, bitmapUp.getWidth(), bitmapUp.getHeight());
	}
	
	
	public OrTwoStateButtonView(String label, String txtMinus, String txtPlus) {
		super(label);
		this.label = label;
		// txtMinus is drawn on the upper line and txtPlus on the lower.
		this.txtOn = txtMinus;
		this.txtOff = txtPlus;
	}

	public void draw(Canvas canvas) {
		if (isVisible()) {
			if (state) {
				if (bitmapUp!=null) {
					canvas.drawBitmap(bitmapUp, rect.left, rect.top, getBackPaint());
				} else {
					// Band in the upper half, 4 pixels in from the sides and 4 above the centre.
					rect2.top = rectInset.top+4;
					rect2.left = rectInset.left+4;
					rect2.right = rectInset.right-4;
					rect2.bottom = rectInset.centerY()-4;
					canvas.drawRect(rectInset, getBackPaint());
					canvas.drawRect(rectInset, getBorderPaint());
					canvas.drawRect(rect2, getHiBackPaint());
					drawCenterTextUp(canvas, txtOn, getTxtPaint());
					// Both lines are drawn in either state; only the band moves.
					drawCenterTextDn(canvas, txtOff, getTxtPaint());
				}
			} else {
				if (bitmapDown!=null) {
					canvas.drawBitmap(bitmapDown, rect.left, rect.top, getBackPaint());
				} else {
					// Band in the lower half, starting 4 pixels below the centre.
					rect2.top = rectInset.centerY()+4;
					rect2.left = rectInset.left+4;
					rect2.right = rectInset.right-4;
					rect2.bottom = rectInset.bottom-4;
					canvas.drawRect(rectInset, getBackPaint());
					canvas.drawRect(rectInset, getBorderPaint());
					canvas.drawRect(rect2, getHiBackPaint());
					drawCenterTextUp(canvas, txtOn, getTxtPaint());
					drawCenterTextDn(canvas, txtOff, getTxtPaint());
				}
			}
		}
	}


	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener=onClickListener;
	}
	

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}


	public boolean isState() {
		return state;
	}


	public void setState(boolean state) {
		this.state = state;
	}


	public void toggleState() {
		this.state = !this.state;
	}


	public void setLabel(String displayName) {
		this.label = displayName;
	}
	

}
