/*
 * A button as an Android View, drawn in the Or style by an OrButton. Clicks go to View's own click
 * listener.
 */
package com.zaltabex.dmlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class OrButtonView extends View {

	private OrButton orButton = new OrButton("");
	private boolean hilight;

	public OrButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * @param visible shows the button
	 * @param hilight frames the button with the hilight colour
	 */
	public void setLabel(String label, boolean visible, boolean hilight) {
		orButton.setLabel(label);
		this.hilight = hilight;
		setVisibility(visible ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		orButton.setSize(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (hilight) {
			canvas.drawRect(orButton.getRect(), OrView.getHiBackPaint());
		}
		orButton.draw(canvas);
	}

}
