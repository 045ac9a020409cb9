/*
 * A titled choice (like OrMultiStateBtn): a tap moves to the next choice, and the title
 * over the choice is drawn. With a number of lines it is a list instead: the choices are drawn one a
 * line and a tap picks the line under the finger. The listener hears of the tap after the change.
 */
package com.zaltabex.ui.buttons;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaltabex.dmlib.widget.OrView;

import java.util.ArrayList;
import java.util.List;

public class ComboBox extends ActionButton {

	private List<String> choices = new ArrayList<String>();
	private int selectedIndex;
	private int nbLines;

	public ComboBox(String title) {
		super(title);
	}

	public void addChoice(String choice) {
		choices.add(choice);
	}

	public void setItems(List<String> items) {
		choices = items;
	}

	public void setNbLines(int nbLines) {
		this.nbLines = nbLines;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** An index out of the choices is ignored. */
	public void setSelectedIndex(int index) {
		if (index >= 0 && index < choices.size()) {
			selectedIndex = index;
		}
	}

	public String getSelectedItem() {
		return choices.isEmpty() ? null : choices.get(selectedIndex);
	}

	@Override
	protected void tap(int x, int y) {
		if (nbLines > 0) {
			setSelectedIndex((y - getBounds().top) * nbLines / Math.max(1, getBounds().height()));
		} else if (!choices.isEmpty()) {
			selectedIndex = (selectedIndex + 1) % choices.size();
		}
		super.tap(x, y);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawRect(b, OrView.getBackPaint());
		if (nbLines <= 0) {
			canvas.drawRect(b.left, b.top, b.right, b.centerY(), OrView.getHiBackPaint());
			drawText(canvas, label, b.top + b.height() / 4, OrView.getTxtPaint2());
			if (getSelectedItem() != null) {
				drawText(canvas, getSelectedItem(), b.top + b.height() * 3 / 4, OrView.getTxtPaintGreen());
			}
			canvas.drawRect(b, OrView.getBorderPaint());
			return;
		}
		int lineHeight = b.height() / nbLines;
		for (int i = 0; i < nbLines && i < choices.size(); i++) {
			if (i == selectedIndex) {
				canvas.drawRect(b.left, b.top + i * lineHeight, b.right, b.top + (i + 1) * lineHeight, OrView.getHiBackPaint());
			}
			drawText(canvas, choices.get(i), b.top + i * lineHeight + lineHeight / 2, OrView.getTxtPaint2());
		}
	}
}
