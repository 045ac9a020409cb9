/*
 * Renders one file-picker row as a vertical LinearLayout holding a large monospace title line; a
 * second TextView carries the element's abstract but is never shown. The constructor and the
 * adapter's recycling path both go through setOrListElement, which restyles the row from scratch
 * each time.
 */
package com.zaltabex.dmlib.pickFile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OrItemView extends LinearLayout  {
	private static final String TAG="OrItemView";	
	private OrListElement orListElement;
	private TextView abstractTextView;
	private TextView titleTextView;

	public OrItemView(Context context,OrListElement orListElementPar) {
		  super(context);
		  setOrientation(VERTICAL);  
		  // title line
		  titleTextView=new TextView(context);
		  addView(titleTextView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));					
		  // abstract line, not added to the layout
		  abstractTextView=new TextView(context);  
		  setOrListElement(orListElementPar);
	 }
	public void setOrListElement(OrListElement orListElementPar) {
		orListElement=orListElementPar;
		// Colours are reset to the defaults before the directory and selection checks, so a
		// recycled row never keeps the dark-gray or selected look of its previous element.
		abstractTextView.setTextSize(14);
		abstractTextView.setBackgroundColor(Color.BLACK);			
		abstractTextView.setText(orListElementPar.getAbstractString());
		titleTextView.setTextColor(Color.LTGRAY);
		titleTextView.setBackgroundColor(Color.BLACK);
		titleTextView.setTypeface(Typeface.MONOSPACE);
		titleTextView.setTextSize(28);
		String txt=" ";
		if (orListElementPar.getFile()!=null && orListElementPar.getFile().isDirectory()){
			titleTextView.setTextColor(Color.WHITE);
			titleTextView.setBackgroundColor(Color.DKGRAY);
			// The '..' entry counts as a directory but gets no '(+)' marker; a folder named drums,
			// for example, shows as ' (+) drums'.
			if (orListElementPar.getTitleString().contains(".."))
				txt=" ";
			else
				txt=" (+) ";
		}				
		txt=txt+orListElementPar.getTitleString();
		titleTextView.setText(txt);			
		// Checked last, so a selected row's light-gray look overrides the directory colours.
		if (orListElementPar.isSelected()){
			titleTextView.setBackgroundColor(Color.LTGRAY);
			titleTextView.setTextColor(Color.BLACK);
		}
	}
	public OrListElement getOrListElement() {
		return orListElement;
	}

}
