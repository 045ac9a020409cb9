/*
 * A fader of a CdlView: an OrFader drawn in the item's cells. A tap sets the value
 * at the finger's height and tells the click listener; a drag moves the value and tells the drag
 * listener.
 */
package com.zaltabex.ui.controls;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaltabex.dmlib.widget.OrFader;
import com.zaltabex.dmlib.widget.OrValue;
import com.zaltabex.ui.Selectable;

public class Fader extends Selectable {

	private final OrFader fader = new OrFader("");

	public Fader(String name) {
		super(name);
	}

	public OrValue getValueControler() {
		return fader.getValueControler();
	}

	private OrFader placed() {
		Rect b = getBounds();
		fader.setSize(b.left, b.top, b.width(), b.height());
		return fader;
	}

	@Override
	protected void tap(int x, int y) {
		placed().touchEvent(y);
		super.tap(x, y);
	}

	@Override
	protected void drag(float distanceX, float distanceY) {
		placed().setValueFromDistance((int) distanceY);
		if (dragListener != null) {
			dragListener.onClick(this);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		placed().draw(canvas);
	}
}
