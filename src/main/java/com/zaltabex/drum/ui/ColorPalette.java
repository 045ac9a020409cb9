/*
 * The colours of the CdlView bars and screens, taken from OrView's static paints through ItemStyles.
 */
package com.zaltabex.drum.ui;

import android.graphics.Paint;

import com.zaltabex.ui.ItemStyles;

public class ColorPalette {

	public static Paint getBackgroundPaint() {
		return ItemStyles.getBackgroundPaint();
	}

	public static Paint commandButtonStyle() {
		return ItemStyles.getStyle(1);
	}

	public static Paint getResetStyle() {
		return ItemStyles.getStyle(1);
	}

	public static Paint getActionStyle() {
		return ItemStyles.getStyle(3);
	}

	public static Paint getToggleStyle() {
		return ItemStyles.getStyle(2);
	}
}
