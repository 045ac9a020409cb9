/*
 * Shows the model's pattern library in a list browser that fills the view and is sized on its
 * first draw. Taps inside the browser are forwarded to it, and only its rect is redrawn.
 */
package com.zaltabex.drum.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.dmlib.widget.ListBrowserView;
import com.zaltabex.dmlib.widget.ListBrowserViewInt;

public class ListBrowser extends OrMessageView {
	private ListBrowserView lbvPatternLib;

	public ListBrowser(Context context) {
		super(context);
		initPaint(context);
	}

	public ListBrowser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	public ListBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	private void initPaint(Context context) {
		lbvPatternLib = new ListBrowserView();
		// This is the only place the list is set, at construction time.
		lbvPatternLib.setList(Model.getInstance().getPatternLib().getPatterns());

	}


	@Override
	public void onDraw(Canvas canvas) {
		if (!isSized) {
			// The browser is placed 2 px in from the top-left corner but keeps the view's full
			// width and height.
			lbvPatternLib.setSize(2, 2, getWidth(), getHeight());
			isSized = true;
		}
			lbvPatternLib.draw(canvas);
	}


	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if (lbvPatternLib.isXYInControl(event.getX(), event.getY())) {
			lbvPatternLib.singleTapUp(event);
			invalidate(lbvPatternLib.getRect());
		}
		return false;
	}

	/**
	 * The listener is passed straight to the browser widget, which receives the tap handling.
	 */
	public void setListBrowserV(ListBrowserViewInt listBrowserV) {
		lbvPatternLib.setListBrowserV(listBrowserV);
	}
}
