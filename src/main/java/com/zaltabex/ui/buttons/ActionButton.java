/*
 * A labelled button of a CdlView, like OrButton; its label can be changed.
 */
package com.zaltabex.ui.buttons;

import com.zaltabex.ui.Selectable;

public class ActionButton extends Selectable {

	public ActionButton(String label) {
		super(label);
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
