/*
 * The paints of the automation grid, taken from OrView's static paints.
 */
package com.zaltabex.drum.graphics;

import android.graphics.Paint;

import com.zaltabex.dmlib.widget.OrView;

public class Paints {

	static {
		new OrView(); // sets up the Or paints
	}

	public static Paint getScrollbarBackgroundPaint() {
		return OrView.getHiBackPaint2();
	}

	public static Paint getScrollbarThumbPaint() {
		return OrView.getHiBackPaint();
	}

	public static Paint getGridCellPaint() {
		return OrView.getSurligneHiPaint();
	}

	public static Paint getBeatMarkerPaint() {
		return OrView.getHiBackPaint();
	}

	public static Paint getLevelLowPaint() {
		return OrView.getPaintVelo1Note();
	}

	public static Paint getMutedCellPaint() {
		return OrView.getTxtPaintRed();
	}

	public static Paint getCurrentStepPaint() {
		return OrView.getSurlignePaint();
	}
}
