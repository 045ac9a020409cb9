/*
 * The mixer's empty cell at the end of its header row (over the master fader).
 */
package com.zaltabex.drum.gui;

import com.zaltabex.ui.Selectable;

public class StepSeqLabel extends Selectable {

	public StepSeqLabel() {
		super("");
	}
}
