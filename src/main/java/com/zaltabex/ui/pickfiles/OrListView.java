/*
 * A ListView subclass that keeps the three standard constructors, so it can be built in code or
 * inflated from XML, and adds setListAdapter.
 */
package com.zaltabex.ui.pickfiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class OrListView extends ListView{
	public OrListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrListView(Context context) {
		super(context);
	}

	/**
	 * Hands the adapter straight to ListView.setAdapter and keeps no state of its own.
	 */
	public void setListAdapter(ListAdapter listAdapter) {
		super.setAdapter(listAdapter);
	}
}
