/*
 * Told when a Selectable is tapped (or, for a ToggleButton's long-press listener, long pressed).
 */
package com.zaltabex.ui.listener;

import com.zaltabex.ui.Selectable;

public interface ClickListener {

	void onClick(Selectable s);
}
