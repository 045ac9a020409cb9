/*
 * Shows one numbered button per pattern of the loaded song in an eight-column scrollable grid, and
 * a tap makes that pattern current in pattern mode. Each draw highlights the button of the current
 * pattern and paints the message label in the bottom-left corner. If a scroll was requested, the
 * draw also scrolls the current pattern into view. The horizontal offset is saved to AppModel on
 * every scroll and restored by requestAutoScroll, so a rebuilt list keeps its position.
 */
package com.zaltabex.drum.view.bottom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.drum.ui.ColorPalette;
import com.zaltabex.ui.CdlView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.buttons.ActionButton;
import com.zaltabex.ui.listener.ClickListener;

/**
 * displays the pattern list
 * perform pattern selection
 *
 */
public class TransportBarPatternList extends CdlView {
	
	private Context context;
	/** scrolling is ready to apply after draw  */
	private boolean autoScrollPending;
	/** the engine's last message, shown in the bar's corner */
	private String label = "";


	public TransportBarPatternList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TransportBarPatternList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TransportBarPatternList(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context c_) {
		
		context=c_;
		this.setBackgroundColor((ColorPalette.getBackgroundPaint().getColor()));
		createButtons();
		

	}
	
	@Override
	public void onDraw(Canvas c){
		
		if(EngineModel.getCurrentPattern() != null){
			//highlight cur pat
			if(!AppModel.getSong().getPatterns().isEmpty() && getItems(0).size() > 0)
				highlightSelected();
		}
		
		super.onDraw(c);
		// Drawn after super.onDraw so the text paints over the buttons, 4 pixels in from the left
		// and bottom edges.
		c.drawText(label, 4, getHeight() - 4, ItemStyles.getHighlightPaint());
		
		// Runs after the buttons are drawn; autoScrollToPattern invalidates, so the adjusted
		// offset shows on the next pass.
		if(autoScrollPending)
			autoScrollToPattern();
			
	}

	/**
	 * 	select buttons for current pattern
	 */
	private void highlightSelected() {
		for(Selectable p: getItems(0))
			p.setSelected(false);
		// The pattern index works as a button index because createButtons adds one button per
		// pattern in list order.
		int sel = EngineModel.getCurrentPatternIndex();
		getItems(0).get(sel).setSelected(true);

	}
	
	
	/**
	 * defer scrolling after draw
	 */
	public void requestAutoScroll()
	{
		// The saved offset is restored first, so the later check only moves the list if the
		// current pattern is off screen from there.
		this.setStartXScroll(AppModel.getPatternListScroll());
		autoScrollPending = true;
	}
	
	private void autoScrollToPattern(){

		if(EngineModel.getCurrentPattern() == null || getItems(0).size() <= 0 )
			return;
		
		Selectable btn = getItem(EngineModel.getCurrentPattern().getId(), 0);
		
		// A button counts as visible when its left edge, cellWidth * column, lies within
		// [startXScroll, startXScroll + width]. For example, cell 60 and column 10 give 600; with
		// scroll 0 and width 480 that is outside, so the scroll becomes 600 and the button sits at
		// the left edge.
		if(btn.getCellWidth() * btn.getColumn() >= startXScroll 
				&& btn.getCellWidth() * btn.getColumn() <= startXScroll + this.getWidth()){
			DebugLog.log("TransportBarPatternList", "autoScroll not necessary selpat=" + btn.getId() + " Xscroll=" + startXScroll + "first = " + (startXScroll / btn.getCellWidth()) + " wcase=" + btn.getCellWidth());
		}
		else{
			startXScroll = btn.getCellWidth() * btn.getColumn();
			DebugLog.log("TransportBarPatternList", "autoScroll selpat=" + btn.getId() + " Xscroll=" + startXScroll + "first = " + (startXScroll / btn.getCellWidth()) + " wcase=" + btn.getCellWidth());

		}
		
		
		// Cleared in both branches, so the check runs once per request rather than on every draw.
		autoScrollPending = false;
		
		this.invalidate();
	}
		

	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
		
		boolean ok = super.onScroll(e1, e2, distanceX, distanceY);
		
		DebugLog.log("TransportBarPatternList", "autoScroll  Xscroll=" + startXScroll);

		// Saved after super.onScroll has moved the offset, so requestAutoScroll can restore the
		// latest position.
		AppModel.setPatternListScroll(startXScroll);
		
		return ok;
		

	}	

	/**
	 * buttons creation
	 * 
	 */
	public void createButtons() {
		setCdlLayoutType(1);
	
		setPadding(4);
		setGrid_nbCols(8);
		setBackgroundColor((ColorPalette.getBackgroundPaint().getColor()));
		DebugLog.log("TransportBarPatternList", "createButtonsTransportBar id=" +  this.getId());
		
	
		// With no song, no buttons are made and no auto-scroll is requested.
		if(AppModel.getSong() == null)
			return;
		
		PatternClickListener buttonListener = new PatternClickListener(this);
			
		
//add a button (pattern) per pattern	
		if(getItems(0).isEmpty()){
			for(int i=0; i < AppModel.getSong().getPatterns().size();i++){

				ActionButton patBtn = new ActionButton("" + (i + 1));
				patBtn.setFramed(false);

				addItem(patBtn, 0);
				
				patBtn.setClickListener(buttonListener);
	
			}
			
		}
		

		
		setPattern(EngineModel.getCurrentPattern());
		//autoscroll
		requestAutoScroll();
		
	}
	
/**
 * perform pattern selection
 * 
 * @param btn clicked pattern button
 */
	void onPatternClick(Selectable btn){

		if(AppModel.getSong() == null)
			return ;

		//pattern number = button index
		int patnum = getItems(0).indexOf(btn);

		//got an invalid button
		if(patnum < 0 || patnum >= AppModel.getSong().getPatterns().size())
			return;
		

		//set play from pattern
		Pattern pattern = AppModel.getSong().getPatterns().get(patnum);
		
		
		// Picking a pattern forces pattern mode, makes it current, refills the live notes for it
		// and passes it to the controller's selectPattern with 0.
		EngineModel.setSongMode(false);
		EngineModel.setCurrentPattern(pattern);
		LiveNotesManager.getInstance().fill();
		AppModel.getController().selectPattern(pattern, 0);

		this.invalidate();
	
		
	}

	
	/**
	 * The label is painted only in onDraw, so changing it needs a repaint.
	 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setPattern(Pattern pattern) {
		if(pattern != null){
			
			DebugLog.log("TransportBarPatternList", "setpattern:" + pattern.getDisplayName() + " id=" + pattern.getId());
			
			invalidate();
			
					
			
		}
		
	}

	
}

class PatternClickListener implements ClickListener {
	private final TransportBarPatternList view;

	PatternClickListener(TransportBarPatternList view) {
		this.view = view;
	}

	/**
	 * One instance serves every pattern button, which is why onPatternClick finds the pattern from
	 * the button's position in the list.
	 */
	public void onClick(Selectable s) {
		view.onPatternClick(s);
	}
}
