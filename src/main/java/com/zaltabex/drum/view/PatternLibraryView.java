/*
 * Shows the pattern names from PatternStore as one list in a one-column grid with two columns and
 * eight visible rows. The names are loaded once during construction. getSelectedId gives the
 * position in that list, so callers must index the same name order.
 */
package com.zaltabex.drum.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.PatternStore;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.buttons.ComboBox;

public class PatternLibraryView extends CdlMessageView {

	private ComboBox patternList;
	
	
	public PatternLibraryView(Context context) {
		super(context);
		initView(context);
	}

	public PatternLibraryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public PatternLibraryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		setGrid_nbCols(1);
		patternList = new ComboBox("PatternList");
		// Without a pattern library the list is added empty. Because initView runs only from the
		// constructors, patterns added later are not shown.
		if(AppModel.getPatternLibrary()!=null){
		AppModel.getPatternLibrary();
		patternList.setItems(PatternStore.getPatternNames());
		}
		this.add(patternList,0);
		patternList.setColumnCount(2);
		patternList.setVisibleRows(8);
		patternList.setPaint(ItemStyles.getListPaint());
	}
	
	
	
	/*--- getters ---*/
	public int getSelectedId(){
		// This is a position in the name order loaded at construction, not an identifier stored in
		// the pattern.
		return patternList.getSelectedIndex();
	}
}
