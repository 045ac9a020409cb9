/*
 * The base view of the Cdl screens: an Android View holding Selectable items in groups, laid out on
 * each draw as a grid that fills the view (layout type 0; an item may span several cells) or as one
 * row of cells that scrolls sideways (type 1). As in OrMessageView, a GestureDetector turns touches
 * into taps, long presses and scrolls; a tap, long press or drag goes to the visible item under the
 * finger.
 */
package com.zaltabex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CdlView extends View implements GestureDetector.OnGestureListener {

	private final List<List<Selectable>> groups = new ArrayList<List<Selectable>>();
	private GestureDetector gestureDetector;
	private int layoutType;
	private int padding;
	private int nbCols = 1;
	private int rowWidth;
	protected int startXScroll;
	protected Rect textBounds = new Rect();
	protected RectF boundsRect = new RectF();
	protected RectF progressRect = new RectF();

	public CdlView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, this);
	}

	public CdlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, this);
	}

	public CdlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, this);
	}

	public void setCdlLayoutType(int type) {
		layoutType = type;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setGrid_nbCols(int nbCols) {
		this.nbCols = nbCols;
	}

	/** Adds the item to the group; its id is its place in the group. */
	public void addItem(Selectable item, int group) {
		item.id = getItems(group).size();
		getItems(group).add(item);
	}

	public List<Selectable> getItems(int group) {
		while (groups.size() <= group) {
			groups.add(new ArrayList<Selectable>());
		}
		return groups.get(group);
	}

	public Selectable getItem(int id, int group) {
		return getItems(group).get(id);
	}

	public void setStartXScroll(int startXScroll) {
		this.startXScroll = startXScroll;
	}

	/** Redraws from any thread. */
	public void refresh() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		draw(canvas, 0);
	}

	public void draw(Canvas canvas, int canvasType) {
		List<Selectable> shown = new ArrayList<Selectable>();
		for (List<Selectable> group : groups) {
			for (Selectable item : group) {
				if (item.isVisible()) {
					shown.add(item);
				}
			}
		}
		// left to right in cells of the grid; an item that does not fit in the row starts the next
		int col = 0, row = 0, rowHeight = 1;
		for (Selectable item : shown) {
			if (layoutType != 1 && col > 0 && col + item.cols > nbCols) {
				row += rowHeight;
				col = 0;
				rowHeight = 1;
			}
			item.column = col;
			item.row = row;
			col += item.cols;
			rowHeight = Math.max(rowHeight, item.rows);
		}
		int nbRows = layoutType == 1 ? 1 : row + rowHeight;
		int w = getWidth() / nbCols;
		int h = getHeight() / nbRows;
		for (Selectable item : shown) {
			item.cellWidth = w;
			int left = item.column * w - startXScroll;
			item.getBounds().set(left + padding, item.row * h + padding, left + item.cols * w - padding, (item.row + item.rows) * h - padding);
		}
		rowWidth = shown.size() * w;
		for (Selectable item : shown) {
			if (item.getBounds().right > 0 && item.getBounds().left < getWidth()) {
				item.draw(canvas);
			}
		}
	}

	/** Draws the text in the middle of boundsRect. */
	protected void drawTextInRect(Canvas canvas, String text, Paint paint) {
		paint.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(text, boundsRect.centerX() - textBounds.centerX(), boundsRect.centerY() - textBounds.centerY(), paint);
	}

	private Selectable itemAt(int x, int y) {
		for (List<Selectable> group : groups) {
			for (Selectable item : group) {
				if (item.isVisible() && item.getBounds().contains(x, y)) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		Selectable item = itemAt((int) e.getX(), (int) e.getY());
		if (item != null) {
			item.tap((int) e.getX(), (int) e.getY());
			invalidate();
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
		Selectable item = itemAt((int) e.getX(), (int) e.getY());
		if (item != null) {
			item.longPress();
			invalidate();
		}
	}

	/** A row scrolls sideways within its cells; in a grid the drag goes to the item it started on. */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (layoutType == 1) {
			startXScroll = Math.max(0, Math.min(startXScroll + (int) distanceX, rowWidth - getWidth()));
			invalidate();
		} else {
			Selectable item = itemAt((int) e1.getX(), (int) e1.getY());
			if (item != null) {
				item.drag(distanceX, distanceY);
				invalidate();
			}
		}
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}
}
