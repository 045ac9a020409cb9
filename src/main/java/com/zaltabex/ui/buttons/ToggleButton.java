/*
 * A button with a checked state (like OrTwoStateButtonView): a tap flips it unless
 * auto-toggle is off, and a long press goes to its own listener.
 */
package com.zaltabex.ui.buttons;

import com.zaltabex.ui.listener.ClickListener;

public class ToggleButton extends ActionButton {

	private boolean checked;
	private boolean autoToggle = true;
	private ClickListener longPressListener;

	public ToggleButton(String label) {
		super(label);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setAutoToggle(boolean autoToggle) {
		this.autoToggle = autoToggle;
	}

	public void setLongPressListener(ClickListener longPressListener) {
		this.longPressListener = longPressListener;
	}

	@Override
	protected void tap(int x, int y) {
		if (autoToggle) {
			checked = !checked;
		}
		super.tap(x, y);
	}

	@Override
	protected void longPress() {
		if (longPressListener != null) {
			longPressListener.onClick(this);
		}
	}

	@Override
	protected boolean isMarked() {
		return checked || super.isMarked();
	}
}
