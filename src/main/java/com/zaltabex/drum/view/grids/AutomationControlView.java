/*
 * Renders the current track's per-step values as a grid of bars, with one row per drumkit track, a
 * side bar on the left and two scrollbars, and lets the user edit those values by touch. Scroll
 * offsets and cell sizes are read from and written to the static EditorState, so onScroll changes
 * what the next onDraw and the next tap mapping see. A tap steps a cell's value and can ramp it
 * across later steps according to the fade mode set in EngineModel. A long press clears a step or
 * hands the press to the side bar. setSongStep supplies the playback position used for the
 * highlight.
 */
package com.zaltabex.drum.view.grids;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EditorState;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.TrackStep;
import com.zaltabex.drum.graphics.Paints;
import com.zaltabex.drum.view.TrackListView;
import com.zaltabex.drum.view.lanes.SideBar;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.ItemStyles;

/**
 * AutomationControlView draws the per-step values of the current track as bars,
 * one row per instrument. An empty cell holds -1.
 */
public class AutomationControlView extends CdlMessageView {
	/**
	 * Used only as the DebugLog tag in spreadValue.
	 */
	private String tag = "AutomationControlView";

	private SideBar sideBar;

	/**
	 * Reused for the background and the thumb of both scrollbars, so drawing allocates no
	 * rectangles.
	 */
	private Rect barRect;

	/**
	 * Set on every onDraw to 4 px right of the side bar lane and read by drawGrid and
	 * drawHorizontalScrollbar; it stays 0 until the first draw that gets past the null checks.
	 */
	private int gridLeft;
	/**
	 * Static, so every instance shares it; it holds the filled part of a value bar while drawNote
	 * paints it.
	 */
	private static Rect scratchRect = new Rect();

	/**
	 * Compared with each drawn column so the playing step can be highlighted; it is written only
	 * by setSongStep.
	 */
	private int currentStep;
	
	/**
	 * Reused by drawGrid for each background cell.
	 */
	Rect cellRect = new Rect();
	
	public AutomationControlView(Context context) {
		super(context);
		barRect = new Rect();
		init(context);
	}

	public AutomationControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		barRect = new Rect();
		init(context);
	}

	public AutomationControlView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		barRect = new Rect();
		init(context);
	}

	private void init(Context context) {
		sideBar = new SideBar();
		// The side bar bounds are set only here, from the view position at construction time;
		// xToStep maps x relative to their right edge.
		sideBar.setBounds(getLeft(), getTop(), TrackListView.W_TRK_SCROLLVIEW, getBottom());
	}

	@Override
	public void onDraw(Canvas canvas) {
		 if (EngineModel.getCurrentPattern() == null) return ;
         if(AppModel.getCurrentTrack()==null) return ;
		gridLeft = TrackListView.W_TRK_SCROLLVIEW+4;
        // Draw order sets the layering: cells first, then the side bar, then the value bars, and
        // the scrollbars last so they sit on top.
        drawGrid(canvas);
        sideBar.draw(canvas);
        drawNotes(canvas);
		drawHorizontalScrollbar(canvas);  
		drawVerticalScrollbar(canvas);
		super.onDraw(canvas);
	}

	private void drawVerticalScrollbar(Canvas canvas) {
		int bottom = getBottom();
		int height = bottom - 0;
		int barWidth=4;
		// draw bar bounds
		barRect.set(0, 0, barWidth, bottom);
		canvas.drawRect(barRect, Paints.getScrollbarBackgroundPaint());

        // Number of rows that fit in the height. With height 400 and cellHeight 50 that is 8, so
        // with 16 tracks and rowOffset 4 the thumb runs from 4*400/16 = 100 to 12*400/16 = 300.
        float widthInSect = ((float) height) / (EditorState.getCellHeight());
        int left = (int) (EditorState.getRowOffset() * height / AppModel.getDrumkit().getTracks().size());
        int right = (int) ((widthInSect + EditorState
                .getRowOffset()) * height / AppModel.getDrumkit().getTracks().size());

        // draw part visible in section range
       	barRect.set(0, left, barWidth, right);
        canvas.drawRect(barRect, Paints.getScrollbarThumbPaint());
    }
	
	private void drawHorizontalScrollbar(Canvas canvas) {
		int left = gridLeft;
		int right = getRight() - 4;
		int width = right - left;
		int bottom = getHeight();
		int barHeight=8;
		// draw bar bounds
		barRect.set(left, bottom - barHeight, right, bottom);
		canvas.drawRect(barRect, Paints.getScrollbarBackgroundPaint());

		// Number of visible steps, from the width less the side bar lane; the thumb spans that
		// many steps out of the song length, scaled to the bar width.
		float widthInSect = ((float) (getWidth() - TrackListView.W_TRK_SCROLLVIEW))
				/ (EditorState.getCellWidth());
		left = ((int) ((EditorState.getStepOffset()) * width / LiveNotesManager.getInstance().computeNbSongSteps())
				+ getLeft() + TrackListView.W_TRK_SCROLLVIEW+4);
		right = ((int) ((widthInSect + EditorState.getStepOffset()) * width / LiveNotesManager.getInstance().computeNbSongSteps())
				+ getLeft() + TrackListView.W_TRK_SCROLLVIEW+4);

		// draw part visible in section range
		barRect.set(left, bottom - barHeight, right, bottom);
		canvas.drawRect(barRect, Paints.getScrollbarThumbPaint());
    }

    /**
     * Draws the background cells, 16 rows from the first visible row.
     * 
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {
		if (AppModel.getDrumkit() == null)
			return;

		float firstVisibleStep = EditorState.getStepOffset();
		float cellHeight = EditorState.getCellHeight();
		float cellWidth = EditorState.getCellWidth();

		int height = getHeight();
		float viewVerticalOffset = 0;

		float firstVisibleRow = EditorState.getRowOffset();

		int startX = TrackListView.W_TRK_SCROLLVIEW;

		float viewHorizontalOffset = 0;
		if (gridLeft + (LiveNotesManager.getInstance().computeNbSongSteps() - firstVisibleStep)
				* cellWidth > getWidth())
			viewHorizontalOffset = getWidth();

		// Columns start at the truncated step offset; the fractional part shifts every cell left,
		// so the first column can be partly hidden.
		for (int step = (int) (firstVisibleStep); step < LiveNotesManager.getInstance().computeNbSongSteps(); step++) {

			// A fixed 16 rows are drawn, counted from the first visible row, whatever the number
			// of tracks.
			for (int row = (int) (firstVisibleRow); row < (int) (firstVisibleRow) + 16; row++) {
				// Returning ends both loops at the first column whose right edge passes the width,
				// since later columns lie further right. With startX 200, cellWidth 50, width 1000
				// and offset 0, step 15 ends at 1000 and is drawn, and step 16 ends at 1050 and
				// stops the draw.
				if ((((step) + 1 - firstVisibleStep)
						* cellWidth - 0)
						+ startX > getWidth()) {
					// stop the draw if we past the view bound
					return;
				}
				cellRect.set(
						(int) (startX + ((step) - firstVisibleStep) * cellWidth + 0),
						(int) ((viewVerticalOffset)
								+ (row - firstVisibleRow) * cellHeight + 0),
						(int) (startX
								+ ((step) - firstVisibleStep + 1.0f)
								* cellWidth - 0),
						(int) ((viewVerticalOffset)
								+ (row - firstVisibleRow + 1.0f) * cellHeight
								- 0));

				canvas.drawRect(cellRect, Paints.getGridCellPaint());
	
			}
		}
		
    }
    /**
     * Draws the value bars of the visible steps.
     * 
     * @param canvas
     */
    private void drawNotes(Canvas canvas) {
		// start note
		float firstVisibleStep = EditorState.getStepOffset();
		// Drawing also corrects the shared state: an offset inside the last 8 steps is reset to 0
		// and stored. With 64 song steps, an offset of 57 is above 56, so the view jumps back to
		// the start.
		if(firstVisibleStep > LiveNotesManager.getInstance().computeNbSongSteps()-8){
			firstVisibleStep=0;
			EditorState.setStepOffset(0);
		}
		float firstVisibleRow = EditorState.getRowOffset();

		float cellWidth = EditorState.getCellWidth();
		float cellHeight = EditorState.getCellHeight();

		int startX = TrackListView.W_TRK_SCROLLVIEW;
		
		for (int step = (int) (firstVisibleStep); step < LiveNotesManager.getInstance().computeNbSongSteps(); step++) {

			// draw only the steps that end inside the view
			if ((startX + ((step) - firstVisibleStep + 1.0f)
					* cellWidth) < getWidth()) {

				drawNote(canvas, step, firstVisibleStep, firstVisibleRow, cellWidth, cellHeight,
						startX);
			}
		}
	}
    /**
     * Draws one column: for each row from the first visible row to the track count, it paints the
     * current track's value at index row of this step, then the playback highlight and the 8-step
     * marker.
     */
    private void drawNote(Canvas canvas, int step, float firstVisibleStep, float firstVisibleRow, 
    		float cellWidth, float cellHeight, int startX) {
    	
		int viewVerticalOffset = 0;
		Track track = AppModel.getCurrentTrack();
		
		for (int row = (int) (firstVisibleRow); row < AppModel.getDrumkit().getTracks().size(); row++) {
	
			// skip rows past the bottom of the view
			if ((viewVerticalOffset + (row - firstVisibleRow)
					* cellHeight + (cellHeight / 2.0f)) >= getHeight()) {
				continue;
			}
			
			if (AppModel.getDrumkit().getTracks().get(row) != null) {
				// The bar area is the cell inset by 2 px on each side.
				boundsRect
						.set((int) (startX + ((step) - firstVisibleStep)
								* cellWidth + 2),
								(int) ((viewVerticalOffset)
										+ (row - firstVisibleRow)
										* cellHeight + 2),
								(int) (startX
										+ ((step) - firstVisibleStep + 1.0f)
										* cellWidth - 2),
								(int) ((viewVerticalOffset)
										+ (row - firstVisibleRow + 1.0f)
										* cellHeight - 2));

				// -1 marks an empty cell, so only set values get a bar and a caption.
				if (track.getStep(step) != null && 
						track.getStep(step).getValues()[row]!=-1) {
					float value = track.getStep(step)
							.getValue(row);
					RectF rectToAlterate = boundsRect; 
					// The value is truncated to tenths before it sets the bar height: 0.57 gives
					// 5, so half of the inset cell is filled from the bottom.
					int val = (int)(10*value);
					int newHeight = computeBarHeight(val,(int)rectToAlterate.height());
					scratchRect.set(
							(int)rectToAlterate.left,
							(int)rectToAlterate.bottom-newHeight,
							(int)rectToAlterate.right,
							(int)rectToAlterate.bottom);
					
					canvas.drawRect(scratchRect,
							Paints.getLevelLowPaint());

					// Negative values other than -1 are shaded with the muted paint and an empty
					// caption; 1.0 or more shows "|", and anything else shows its tenths digit, 0
					// to 9.
					if (value < 0.0f) {
						canvas.drawRect(boundsRect,
								Paints.getMutedCellPaint());
						drawTextInRect(canvas, "", 
							ItemStyles.getTextPaint(1, 
									(int)cellWidth*2, 
									(int)cellHeight*2));
					} else if (value >= 1.0f)
						drawTextInRect(canvas, "|", 
								ItemStyles.getTextPaint(2, 
										(int)cellWidth*2, 
										(int)cellHeight*2));
					else
						drawTextInRect(canvas, (int) (value * 10.0f) + "", 
								ItemStyles.getTextPaint(4, 
										(int)cellWidth*2, 
										(int)cellHeight*2));
				}
			}

			// Highlighted only while the player runs and this column is the step last passed to
			// setSongStep.
			if (currentStep == step && Player.getInstance().isPlaying())
				canvas.drawRect(boundsRect, Paints.getCurrentStepPaint());
			
			
			// Steps 0, 8, 16 and so on are marked. When such a cell is empty, the rectangle is
			// reset to the full cell without the inset and the 1-based step number is drawn, so
			// step 8 shows "9".
			if (step % 8 == 0 ) {// mark every 8th step
				// outside the side bar caption area only

				if (boundsRect.top < sideBar.getCaptionBottom()) {
					canvas.drawRect(boundsRect,
							Paints.getBeatMarkerPaint());
					
					if( track.getStep(step).getValues()[row]==-1){
						boundsRect.set((int) (startX
										+ ((step) - firstVisibleStep)
										* cellWidth),
										(int) (viewVerticalOffset
												+ (row - firstVisibleRow)
												* cellHeight),
										(int) (startX
												+ ((step) - firstVisibleStep + 1.0f)
												* cellWidth),
										(int) (viewVerticalOffset
												+ (row - firstVisibleRow + 1.0f)
												* cellHeight));
						// draw step number
						drawTextInRect(canvas, "" + (step + 1),
								ItemStyles.getTextPaint(2, 
										(int)cellHeight, 
										(int)cellWidth*2));
					}
				}
			}
		}
    }
    
	/**
	 * Integer arithmetic truncates the result: a height of 46 at level 7 gives 322/10 = 32 px.
	 */
	private int computeBarHeight(int value,int rectToAlterateHeight) {
		return rectToAlterateHeight*value/10;
	}

	/**
	 * Clears the pressed step; a press on the side bar is passed to it.
	 */
	@Override
	public void onLongPress(MotionEvent e) {

		// The press is mapped to a step and row before the side-bar test; a press inside the lane
		// clears no step, whatever step it maps to.
		int step = xToStep(( e.getX()));
		int row = yToRow(e.getY());
		
		// Edits need x right of the side bar lane and a step and row inside the song and the track
		// list; anything else only goes on to the side bar test.
		if (e.getX() >= TrackListView.W_TRK_SCROLLVIEW
				&& step >= 0 && step < LiveNotesManager.getInstance().computeNbSongSteps()
				&& row >= 0 && row < AppModel.getDrumkit().getTracks().size()) {
			clearStep(AppModel.getCurrentTrack(),step, row);
			invalidate(0, 0, getWidth(), getHeight());
		}
		// A press over the lane goes to the static SideBar handler with the mapped row and the
		// current track.
		if (e.getX() < TrackListView.W_TRK_SCROLLVIEW) {
			SideBar.handleLongPress(row, AppModel.getCurrentTrack());
			invalidate(0, 0,
					getWidth(), getHeight());
		}
		
	}
    /**
     * The row is not passed on; the clear acts on the TrackStep as a whole.
     */
    private void clearStep(Track track, int step, int row) {
    	TrackStep trackStep = track.getStep(step);
    	trackStep.clear();
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// Taps use the same mapping and bounds as long presses; returning true marks the tap as
		// handled.
		int step = xToStep(( e.getX()));
		int row = yToRow(e.getY());
		
		if (e.getX() >= TrackListView.W_TRK_SCROLLVIEW
				&& step >= 0 && step < LiveNotesManager.getInstance().computeNbSongSteps()
				&& row >= 0 && row < AppModel.getDrumkit().getTracks().size()) {
			toggleNote(AppModel.getCurrentTrack(),step, row);
			invalidate(0, 0, getWidth(), getHeight());
		}
		return true;
	}

	/**
	 * Steps the value of a cell: an empty cell starts at 0, channel 10
	 * instruments cycle 0, 1, empty, the others rise by 0.1 and spread the value.
	 * 
	 * @param step
	 * @param row
	 */
	private void toggleNote(Track track, int step, int row) {
		TrackStep trackStep = track.getStep(step);
		// The row's own drumkit track decides the stepping rule through its MIDI channel, while
		// the value is stored in the current track's step.
		Track rowTrack = AppModel.getDrumkit().getTracks().get(row);
		
		if(trackStep.getValue(row) == -1){
			trackStep.setValue(step, row, 0.0f);
		}else{
			// On channel 10 the cycle is 0 to 1 to empty and back to 0, because 0 is at most 0.5
			// and 1 is above it.
			if(rowTrack.getMidiChanel() ==10 ){
				if(trackStep.getValue(row) > 0.5f)
					trackStep.setValue(step, row, -1.0f);
				else if(trackStep.getValue(row) <= 0.5f && trackStep.getValue(row) !=-1)
					trackStep.setValue(step, row, 1.0f);
				else if(trackStep.getValue(row) ==-1)
					trackStep.setValue(step, row, 0.0f);					
			}else{
				float value = trackStep.getValue(row);
				// Other channels go up by 0.1 per tap. For example, 0.5 becomes 0.6 and is also
				// ramped onto later steps.
				float newVal=value+0.1f;
				if( newVal< 1f){
					trackStep.setValue(step, row, newVal);
					spreadValue(track,step,row,newVal);
				}else{
					// On reaching 1 the cell becomes empty, but the ramp still starts from the
					// value of 1 or more. A positive delta then writes nothing, and a negative one
					// descends from about 0.9.
					trackStep.setValue(step, row, -1);
					spreadValue(track,step,row,newVal);
				}
			}
		}
		
	}
	/**
	 * Writes the value on the following steps, moving by the stride and
	 * changing it by the delta of the active mode, until it leaves 0..1,
	 * the step passes 500 or 12 steps are written.
	 * 
	 * @param row
	 * @param step
	 * @param newVal
	 */
	private void spreadValue(Track track, int step, int row, float newVal) {
		// The mode checks run in order, so when several modes are on, the last true one sets
		// stride and delta. With none on, stride and delta stay 0 and the same step is rewritten
		// with the same value 12 times.
		int strideVal = 0;
		float delta = 0f;
		if(EngineModel.isFadeIn()){ // bouncing step
			strideVal = 2;
			delta = 0.1f;
		}
		if(EngineModel.isFadeOut()){ // bouncing range
			strideVal = 2;
			delta = -0.1f;
		}
		if(EngineModel.isSlowFadeIn()){ // non bouncing ramp step
			strideVal = 8;
			delta = 0.1f;
		}
		if(EngineModel.isSlowFadeOut()){ //non bouncing ramp range 
			strideVal = 8;
			delta = -0.1f;
		}
		
		boolean stop = false;
		int m=0;
		while(!stop){
			step += strideVal;
			newVal += delta; 
			m++;
			DebugLog.log(tag," stop="+stop+" step="+step+" val="+newVal);
			// m counts passes, so at most 12 steps are written before the 13th pass stops the
			// loop. For example, slow fade out from step 4 at 0.3 writes 0.2 at step 12 and 0.1 at
			// step 20, and stops once the value goes below 0.
			if(m>12){
				stop=true;
			}else if(newVal < 0){
				stop=true;
			}else if(newVal > 1){
				stop=true;
			}else if(step > 500){
				stop=true;
			}else{
			track.getStep(step).setValue(step, row, newVal);
			}
		}
	}
	

    /**
     * @param y
     * @return row for tapped y
     */
    private int yToRow(float y) {
		// Truncation picks the row under y: with y 120, cellHeight 50 and offset 2, 2.4 + 2 gives
		// row 4.
		return (int) (y
				/ (EditorState
						.getCellHeight()) + EditorState
				.getRowOffset());
	}

    /**
     * @param x
     * @return step for tapped x
     */
    private int xToStep(float x) {

        // The (int) cast truncates toward zero, so x up to one cell left of the side bar edge
        // still maps to the offset step itself.
        return (int) ((x - sideBar.getBounds().right) 
				/ (EditorState
						.getCellWidth()) + EditorState
				.getStepOffset());
	}

	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
            // Flings are consumed without moving the view; only onScroll changes the offsets.
            return true;
    }

	@Override 
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
		float offsetRow=EditorState.getRowOffset();
        // GestureDetector gives distanceX as the previous x minus the current x, so dragging left
        // makes it positive and moves the view to later steps.
        float offsetStep = EditorState.getStepOffset() + (( distanceX)
                / (EditorState.getCellWidth()));
        
        float visibleStepsCountInPx = getWidth() - TrackListView.W_TRK_SCROLLVIEW;
        float visibleStepsCount = visibleStepsCountInPx / (EditorState.getCellWidth());
        
        // The step offset is clamped so the last step stays at the right edge, then to 0, which
        // wins when the song is shorter than the view.
        if (offsetStep > LiveNotesManager.getInstance().computeNbSongSteps()
				- visibleStepsCount)
            offsetStep = (LiveNotesManager.getInstance().computeNbSongSteps() 
            		- visibleStepsCount);
        if (offsetStep < 0)
        	offsetStep = 0;
        offsetRow = offsetRow + ((distanceY)
                / (EditorState.getCellHeight()));
        
        float visibleSectionInPx = getHeight() - 0;
        float visibleRowsCount = (visibleSectionInPx
                / (EditorState
						.getCellHeight()));
        // The row offset is clamped against the instrument count in the same way, then to 0 when
        // all rows fit on screen.
        if (offsetRow + visibleRowsCount > AppModel.getDrumkit().getTracks().size())
            offsetRow = AppModel.getDrumkit().getTracks().size()
                    - visibleRowsCount;
        if (offsetRow < 0)
            offsetRow = 0;
        
        EditorState.setRowOffset(offsetRow);
        EditorState.setStepOffset(offsetStep);
        invalidate(0, 0, getWidth(), getHeight());
        
        return false;
	}
	
	/**
	 * Stores the playing step and redraws the whole view so drawNote can highlight that column.
	 */
	public void setSongStep(int step) {
		currentStep=step;
		invalidate(0, 0, getWidth(), getHeight());		
	}
}
