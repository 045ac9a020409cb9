/*
 * A ListView subclass whose only addition is setListAdapter, which attaches an adapter and paints
 * the list white; the three constructors pass straight through to ListView.
 */
package com.zaltabex.dmlib.pickFile;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class OrListView extends ListView {
	
	public OrListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public OrListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrListView(Context context) {
		super(context);
	}
	
	public void setListAdapter(ListAdapter orListAdapter) {
		// sets the adapter that provides the data and the views to represent the data to this ListView.
		super.setAdapter(orListAdapter);
		setBackgroundColor(Color.WHITE);			
	}

}
