/*
 * Passes a tap on a track header to the track selector.
 */
package com.zaltabex.drum.view.header;

import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.listener.ClickListener;

class TrackSelectorListener implements ClickListener {

	private final TrackSelectorView view;

	TrackSelectorListener(TrackSelectorView view) {
		this.view = view;
	}

	public void onClick(Selectable s) {
		view.onValueChanged(s);
	}
}
