/*
 * A knob of a CdlView: an OrKnob drawn in the item's cell. A drag turns it, as AudioMixerView's
 * knobs turn (by the larger of the two moves), and tells the drag listener. An
 * inactive knob is not drawn and does not turn.
 */
package com.zaltabex.ui.controls;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaltabex.dmlib.widget.OrKnob;
import com.zaltabex.dmlib.widget.OrValue;
import com.zaltabex.ui.Selectable;

public class Knob extends Selectable {

	private final OrKnob knob;

	public Knob(String name) {
		super(name);
		knob = new OrKnob(name);
	}

	public OrValue getValueControler() {
		return knob.getValueControler();
	}

	public void setActive(boolean active) {
		knob.setVisible(active);
	}

	@Override
	protected void drag(float distanceX, float distanceY) {
		if (knob.isVisible()) {
			float d = Math.abs(distanceX) > Math.abs(distanceY) ? distanceX : distanceY;
			knob.getValueControler().setValueFromDistance((int) d, getBounds().width());
			if (dragListener != null) {
				dragListener.onClick(this);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		knob.setSize(b.left, b.top, b.width(), b.height());
		knob.draw(canvas);
	}
}
