/*
 * A cell of a CdlView divided into a grid; a tap selects the grid cell under the finger.
 */
package com.zaltabex.drum.ui;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaltabex.dmlib.widget.OrView;
import com.zaltabex.ui.Selectable;

/**
 * Holds one selected cell of a cols-by-rows grid, numbered row by row, set from where a tap falls
 * in the bounds and drawn highlighted under the grid lines.
 */
public class SelectorGrid extends Selectable {

	private int cols = 1;
	private int rows = 1;
	private int selectedCell;

	public SelectorGrid(String label) {
		super(label);
	}

	public void setGridSize(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
	}

	@Override
	protected void tap(int x, int y) {
		Rect b = getBounds();
		// Each axis is clamped to its last cell and divided by at least 1; example: width 100,
		// cols 4, a tap 100 px from the left gives 4, clamped to 3, and on row 1 the cell is 3 + 4
		// = 7.
		selectedCell = Math.min(cols - 1, (x - b.left) * cols / Math.max(1, b.width()))
				+ cols * Math.min(rows - 1, (y - b.top) * rows / Math.max(1, b.height()));
		super.tap(x, y);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect b = getBounds();
		int w = b.width() / cols;
		int h = b.height() / rows;
		canvas.drawRect(b.left + selectedCell % cols * w, b.top + selectedCell / cols * h, b.left + (selectedCell % cols + 1) * w,
				b.top + (selectedCell / cols + 1) * h, OrView.getHiBackPaint());
		for (int i = 1; i < cols; i++) {
			canvas.drawLine(b.left + i * w, b.top, b.left + i * w, b.bottom, OrView.getBorderPaint());
		}
		for (int i = 1; i < rows; i++) {
			canvas.drawLine(b.left, b.top + i * h, b.right, b.top + i * h, OrView.getBorderPaint());
		}
	}
}
