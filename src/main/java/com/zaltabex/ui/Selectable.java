/*
 * An item of a CdlView (the role OrView plays in an OrMessageView): a labelled cell drawn with the
 * Or paints, filled with its style while selected or highlighted, and told of taps and drags. Its
 * name is the label it was made with; the label shown may change.
 */
package com.zaltabex.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zaltabex.dmlib.widget.OrView;
import com.zaltabex.ui.listener.ClickListener;

public class Selectable {

	private static final Rect drawRect = new Rect();
	private final Rect bounds = new Rect();
	protected final Rect textBounds = new Rect();
	private final String name;
	protected String label;
	int id;
	int column;
	int row;
	int cols = 1;
	int rows = 1;
	int cellWidth;
	private boolean visible = true;
	private boolean selected;
	private boolean highlighted;
	private boolean framed = true;
	private boolean selectable;
	private Paint style = ItemStyles.getStyle(0);
	protected ClickListener clickListener;
	protected ClickListener dragListener;

	public Selectable(String label) {
		this.name = label;
		this.label = label;
	}

	/** A scratch rect for drawing. */
	public static Rect getDrawRect() {
		return drawRect;
	}

	/** The place of the item in its group of the CdlView. */
	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public Rect getBounds() {
		return bounds;
	}

	public int getColumn() {
		return column;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	/** The item spans that many columns and rows of the grid. */
	public void setCellSize(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setFramed(boolean framed) {
		this.framed = framed;
	}

	/** A selectable item stays selected after a tap. */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/** A momentary item does not stay selected after a tap. */
	public void setMomentary(boolean momentary) {
		this.selectable = !momentary;
	}

	public void setStyle(Paint style) {
		this.style = style;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/** Told when a drag has moved the item's value. */
	public void setDragListener(ClickListener dragListener) {
		this.dragListener = dragListener;
	}

	/** A tap at x, y in the CdlView. */
	protected void tap(int x, int y) {
		if (selectable) {
			selected = true;
		}
		if (clickListener != null) {
			clickListener.onClick(this);
		}
	}

	protected void longPress() {
	}

	/** A drag over the item, by the distances of GestureDetector's onScroll. */
	protected void drag(float distanceX, float distanceY) {
	}

	protected boolean isMarked() {
		return selected || highlighted;
	}

	public void draw(Canvas canvas) {
		canvas.drawRect(bounds, OrView.getBackPaint());
		if (isMarked()) {
			canvas.drawRect(bounds, style);
		}
		if (framed) {
			canvas.drawRect(bounds, OrView.getBorderPaint());
		}
		drawText(canvas, label, bounds.centerY(), labelPaint());
	}

	protected Paint labelPaint() {
		return OrView.getTxtPaint2();
	}

	/** Draws the text centred sideways, its middle at height y. */
	protected void drawText(Canvas canvas, String text, int y, Paint paint) {
		paint.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(text, bounds.centerX() - textBounds.centerX(), y - textBounds.centerY(), paint);
	}
}
