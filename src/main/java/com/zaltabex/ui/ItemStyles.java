/*
 * The styles of the Cdl views, taken from the static OrView paints: a style is the
 * paint that fills a selected or highlighted item.
 */
package com.zaltabex.ui;

import android.graphics.Paint;

import com.zaltabex.dmlib.widget.OrView;

public class ItemStyles {

	private static final Paint textPaint;
	private static final Paint[] styles;

	static {
		new OrView(); // sets up the Or paints
		textPaint = new Paint(OrView.getBigTxtPaint());
		styles = new Paint[] { OrView.getHiBackPaint(), OrView.getPaintOrangeBtn(), OrView.getHiBackPaint2(),
				OrView.getPaintGreenBtn(), OrView.getPaintVelo2Note(), OrView.getPaintGreenBtn() };
	}

	public static Paint getStyle(int n) {
		return styles[n % styles.length];
	}

	public static Paint playButtonStyle() {
		return OrView.getPaintGreenBtn();
	}

	/** The big text paint, sized so that a text of that many letters fits width x height. */
	public static Paint getTextPaint(int letters, int width, int height) {
		textPaint.setTextSize(Math.max(1, Math.min(height, 1.6f * width / Math.max(1, letters))));
		return textPaint;
	}

	public static Paint getBackgroundPaint() {
		return OrView.getBackPaint();
	}

	public static Paint getTrackPaint() {
		return OrView.getHiBackPaint();
	}

	public static Paint getHighlightPaint() {
		return OrView.getTxtPaintGreen();
	}

	public static Paint getBorderPaint() {
		return OrView.getBorderPaint();
	}
}
