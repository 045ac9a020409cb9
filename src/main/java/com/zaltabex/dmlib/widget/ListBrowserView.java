/*
 * Shows one entry of an OrObject list between a previous and a next button, and labels the middle
 * button with the position, count and display name of that entry. A tap on an arrow moves the
 * index with wrap-around, refreshes the label, sends it to Command as a message, flashes the
 * tapped button and then reports the index to the ListBrowserViewInt.
 */
package com.zaltabex.dmlib.widget;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.OrObject;

import java.util.ArrayList;
import java.util.List;

public class ListBrowserView extends OrView {
	
	private String TAG = "ListBrowserView";
	private OrButton buttonNext;
	private OrButton buttonPrev;
	private OrButton buttonOrObject;
	private List<OrObject> orObjects = new ArrayList<OrObject>();
	private int idSelected = 0;
	private ListBrowserViewInt listBrowserV;


	public ListBrowserView() {
		initPaint();
	}
	
	
	private void initPaint() {
		buttonNext = new OrButton(" > ");
		buttonPrev = new OrButton(" < ");
		buttonOrObject = new OrButton("0/0 no object in list");
	}
	

	public void draw(Canvas canvas) {
		refreshLabel();

		buttonNext.draw(canvas);
		buttonPrev.draw(canvas);
		buttonOrObject.draw(canvas);
	}

	/**
	 * On a null or empty list the label is left as it was, so the placeholder from initPaint
	 * stays.
	 */
	private void refreshLabel() {
		if (orObjects != null && orObjects.size() > 0) {
			OrObject o = orObjects.get(idSelected);
			buttonOrObject.setLabel((idSelected+1) + "/" + orObjects.size() + " - " + o.getDisplayName());			
		}
	}

		
	@Override
	public void setSize(int x, int y, int w, int h) {
		// Each arrow takes an eighth of the width, and the middle fills the rest with a 4-pixel
		// gap on each side; for w 800, wBtn is 100, next starts at 700, and the middle starts at
		// 104 and is 592 wide.
		int wBtn = w/8;
		rect.set(x, y, w, h);
		buttonPrev.setSize(0, y, wBtn, h);
		buttonNext.setSize(w-wBtn, y, wBtn, h);
		buttonOrObject.setSize(wBtn+4, y, w-(wBtn*2+8), h);
	}

	
	public boolean singleTapUp(MotionEvent event) {
		if (buttonNext.getRect().contains((int) event.getX(), (int)event.getY())) {
			idSelected++;
			// With 3 entries, index 2 becomes 3 and wraps to 0; an empty list also lands on 0.
			if (idSelected >= orObjects.size()) idSelected=0;
			
			refreshLabel();
			Command.getInstance().notifyMessage(buttonOrObject.getLabel()); 
			Command.getInstance().doFlash(buttonNext.getRect());
		}
		if (buttonPrev.getRect().contains((int) event.getX(), (int)event.getY())) {
			idSelected--;
			// With 3 entries, 0 becomes -1 and wraps to 2; Math.max keeps an empty list at 0.
			if (idSelected < 0) idSelected=Math.max(0, orObjects.size()-1);
			
			refreshLabel();
			Command.getInstance().notifyMessage(buttonOrObject.getLabel()); 					
			Command.getInstance().doFlash(buttonPrev.getRect());
		} 
		// Runs on every tap, even one outside both arrows, so the listener hears the index each
		// time.
		setIdSelected(idSelected);
		return false;
	}

	
	public void setList(List list) {
		this.orObjects = list;
		// Only an index past the end of a non-null list is reset, and the listener is not told.
		if (list != null && idSelected >= list.size()) idSelected=0;
	}


	
	public void setIdSelected(int id) {
		this.idSelected = id;
		if (listBrowserV!=null) listBrowserV.onListBrowserIdSelectedChanged(idSelected);
	}


	public void setListBrowserV(ListBrowserViewInt listBrowserV) {
		this.listBrowserV = listBrowserV;
	}

}
