/*
 * Piano-roll editor for the current track's notes in the current pattern. Columns are steps,
 * counting pattern length times step resolution, and rows are keys at half the editor cell height,
 * with the keyboard lane on the left. onDraw lays out the keyboard, publishes the visible range to
 * PatternsManager, then paints background, beat lines and captions, notes, grid, keyboard and
 * scrollbars in that order. The step offset lives in EditorState, while the key offset and the
 * play position are static fields, so every instance shares them. Taps add, re-key, accent or
 * remove a note, long presses add or remove one, and each change calls
 * SongStepNotesManager.refresh.
 */
package com.zaltabex.drum.view.grids;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.EditorState;
import com.zaltabex.cdmEngine.model.Note;
import com.zaltabex.cdmEngine.model.NoteRef;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.PatternsManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.SongStepNotesManager;
import com.zaltabex.drum.graphics.Paints;
import com.zaltabex.drum.view.lanes.KeyboardLane;
import com.zaltabex.drum.view.lanes.LaneDimensions;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.UiStyles;

public class PianorollView extends CdlMessageView {

	private KeyboardLane keyboardLane;
	/**
	 * Key span of 36 used by the vertical scrollbar and the scroll clamp; a quarter of it, 9, goes
	 * to PatternsManager.setVisibleRange.
	 */
	public static int visibleKeys=4*9;
	private static int minKey=-12;
	/**
	 * Row index at the top edge. A key is drawn at row -key, so the initial -8 puts key 8 at the
	 * top.
	 */
	private static float keyOffset=-8.0f;
	RectF cellRectF = new RectF();
	private Rect scratchRect = new Rect();
	
	public PianorollView(Context context) {
		super(context);
		init(context);
	}

	public PianorollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PianorollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		keyboardLane = new KeyboardLane();
	}

	/**
	 * The lane's right edge comes from LaneDimensions, not from the right argument, and its height
	 * is cut by one eighth: a bottom of 800 gives 700.
	 */
	private void layoutKeyboard(int left, int top, int right, int bottom) {
		int proportion=8;
		keyboardLane.setBounds(left, top, LaneDimensions.getLaneWidth(), bottom-bottom/proportion);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Done before the track check so the lane bounds used by taps stay current even when
		// nothing else is drawn.
		layoutKeyboard(0,0, getWidth(), getHeight());
		if (EditorState.getCurrentTrack() == null)
			return;
		updateRange();
		canvas.drawRect(getLeft(), getTop(), getRight(), getBottom(),
				Paints.getBackgroundPaint());
		drawBeatLines(canvas);
		drawNotes(canvas);
		drawGrid(canvas);
		keyboardLane.draw(canvas);
		drawHorizontalScrollbar(canvas);  
		drawVerticalScrollbar(canvas);
		super.onDraw(canvas);
	}

	public void updateRange(){
		// Passes the grid area from 4 px right of the lane to 4 px before the right edge, the step
		// count or 16 without a pattern, and 9 as the key figure.
		PatternsManager.setVisibleRange(this.getLeft() + LaneDimensions.getLaneWidth()+4,
					0,
					this.getRight()-4 ,
					this.getHeight(),
					(PatternsManager.getCurrentPattern() != null) ? (PatternsManager.getCurrentPattern().getLength()) * EditorState.getStepResolution() : 16,
					visibleKeys/4);
	}
	private void drawVerticalScrollbar(Canvas canvas) {
		int bottom = getHeight();
		int height = bottom - 0;
		int width =  4;
		// draw bar bounds
		scratchRect.set(0, 0, width, bottom);
		canvas.drawRect(scratchRect, Paints.getScrollbarBackgroundPaint());

        // Thumb position comes from how far keyOffset sits above minKey within the 36-key span:
        // with height 720, keyOffset -8 and minKey -12, the top is 4*720/36 = 80.
        float widthInSect = (height * 2) / (EditorState.getCellHeight()-2);
        int top = (int) ((keyOffset-minKey) * height/visibleKeys) + 0;
        bottom = (int) ((widthInSect + (keyOffset-minKey)) * height/visibleKeys);

       	scratchRect.set(0, top, width, bottom);
        canvas.drawRect(scratchRect, Paints.getScrollbarThumbPaint());
    }
    private void drawHorizontalScrollbar(Canvas canvas) {
        int left = getLeft()+ LaneDimensions.getLaneWidth();
        int right = getRight()-4;
        int width = right - left;
        int bottom = getHeight();

        scratchRect.set(left, bottom - 8, right,
                bottom);
        canvas.drawRect(scratchRect, Paints.getScrollbarBackgroundPaint());
        if (PatternsManager.getCurrentPattern() == null)
            return;

        // Number of steps that fit right of the lane.
        float widthInSect = ((float) (getWidth() - LaneDimensions.getLaneWidth())) / (EditorState.getCellWidth());
        // Like the other methods here, this one reads the current pattern only once it is checked;
        // onDraw only tests that a track exists. The thumb's length is the visible steps.
        left = left + (int) ((EditorState.getStepOffset()) * width / (PatternsManager.getCurrentPattern().getLength() * EditorState.getStepResolution()));
        right = (int) (widthInSect * width / (PatternsManager.getCurrentPattern().getLength()*EditorState.getStepResolution()))
                + left;

		// draw part visible in section range
		scratchRect.set(left, bottom - 8, right, bottom);
		canvas.drawRect(scratchRect, Paints.getScrollbarThumbPaint());
	}
	
    private void drawGrid(Canvas canvas) {
		if (PatternsManager.getCurrentPattern() == null)
			return;

		float cellHeight = EditorState.getCellHeight() /2f;

		float cellWidth = EditorState.getCellWidth();
		float firstVisibleStep = EditorState.getStepOffset();
		int startX = LaneDimensions.getLaneWidth();
		
		float endOfGrid = startX + ((PatternsManager.getCurrentPattern().getLength()*EditorState.getStepResolution()) - firstVisibleStep) * cellWidth;
		if(endOfGrid > getWidth())
			endOfGrid = getWidth();
		
		for (int step = (int) (firstVisibleStep); step < PatternsManager.getCurrentPattern().getLength()*EditorState.getStepResolution(); step++) {
			// 48 key rows are drawn from the current key offset, each half a cell high.
			for (int row = (int) (keyOffset); row < (keyOffset) + 48.0f; row++) {
				// Returns from the whole method at the first column whose right edge passes the
				// width, as later columns lie further right.
				if ((((step) + 1 - firstVisibleStep) * cellWidth - 0) + startX > getWidth()) {
					// stop the draw if we past the view bound
					return;
				}
				cellRectF.set((int) (((step) - firstVisibleStep) * cellWidth + 0
						+ startX),
						(int) (((row) - keyOffset) * cellHeight + 0),
						(int) (((step) + 1 - firstVisibleStep) * cellWidth
								- 0 + startX),
						(int) (((row + 1) - keyOffset) * cellHeight - 0));

				canvas.drawRect(cellRectF, Paints.getGridCellPaint());

	
			}
		}
	}
	private void drawBeatLines(Canvas canvas) {
		
		if (PatternsManager.getCurrentPattern() == null)
			return;

		float cellHeight = EditorState.getCellHeight() /2f;
		float cellWidth = EditorState.getCellWidth();
		float firstVisibleStep = EditorState.getStepOffset();
		int startX = LaneDimensions.getLaneWidth();
		
		int capLeft;
		int capRight;

		// One marker per beat. With length 16, beat length 4 and resolution 2 there are 32 steps,
		// so markers fall on steps 0, 8, 16 and 24 with captions 1 to 4.
		for (int step = 0; step < PatternsManager.getCurrentPattern().getLength()*EditorState.getStepResolution(); step+=PatternsManager.getCurrentPattern().getBeatLength()*EditorState.getStepResolution()) {
			
			int stepX = (int) (((step) - firstVisibleStep) * cellWidth + 0 + startX) ;
			cellRectF.set(stepX,
						0,
						stepX + cellWidth,
						getHeight()+0);
			// draw beat lines from top
			canvas.drawRect(cellRectF, Paints.getBeatMarkerPaint());

			captionRect.set(stepX,
					0,
					stepX + cellWidth,
					(0+cellHeight));

			drawCaption(canvas, ""+(step/(EditorState.getStepResolution()*PatternsManager.getCurrentPattern().getBeatLength()) +1),
					UiStyles.textSize(
							3,
							(int)cellWidth,
							(int)cellHeight*2));
		}
		for (int step = 0; step < PatternsManager.getCurrentPattern().getLength()*EditorState.getStepResolution(); step++) {

			int stepX = (int) (((step) - firstVisibleStep) * cellWidth + 0 + startX) ;
			captionRect.set(stepX,
					(0+cellHeight),
						stepX + cellWidth,
						0+2*(cellHeight));
			// The second caption row numbers steps within their beat: with 8 steps per beat, step
			// 10 shows 10 % 8 + 1 = 3.
			drawCaption(canvas, ""+(step %(EditorState.getStepResolution()*PatternsManager.getCurrentPattern().getBeatLength()) +1),
					UiStyles.textSize(
							(int)cellWidth*1,
							(int)cellWidth,
							(int)cellHeight));
			
		}
		if( Player.isPlaying()){		
			// The highlight column is patternStep times the step resolution, where patternStep is
			// the shared static value set by setPatternStep.
			capLeft=(int) (((patternStep*EditorState.getStepResolution() - firstVisibleStep) * cellWidth) + 0 + startX);
			capRight=(int) (0 + cellWidth * ((patternStep*EditorState.getStepResolution()+1 - firstVisibleStep)) + startX);
			
			cellRectF.set( capLeft, 0,
					capRight, getHeight());
			canvas.drawRect(cellRectF,
					UiStyles.getPaint(1 ));
		}
    }
	private void drawNotes(Canvas canvas) {
		if (PatternsManager.getCurrentPattern() == null)
			return;
		// start note
		float firstVisibleStep = EditorState.getStepOffset();

		float cellHeight = EditorState.getCellHeight() /2f;
		float cellWidth = EditorState.getCellWidth();
		int startX = LaneDimensions.getLaneWidth();
		
		if( PatternsManager.getCurrentPattern() != null){
			for (int step = (int) (firstVisibleStep); step < PatternsManager.getCurrentPattern().getLength()*EditorState.getStepResolution(); step++) {
					int stepsPerBeat = PatternsManager.getCurrentPattern().getBeatLength()*EditorState.getStepResolution();
					int beat = step / ( stepsPerBeat);
					// The position inside the beat is scaled to 256 units. With 8 steps per beat,
					// step 10 is beat 1, sub 32*2 = 64; setNote uses the same mapping so both find
					// the same note.
					int sub = (int) ((256.0f/( stepsPerBeat))* (step % ( stepsPerBeat)));
					Note note = PatternsManager.getCurrentPattern().getNote(beat, sub, EditorState.getCurrentTrack().getNumber());
					if( note!=null){
							// The key is negated to get a row: key 5 with keyOffset -8 lands on
							// row 3, so its top is 3*cellHeight/2 + 2.
							cellRectF.set(
									(int) (((step) - firstVisibleStep) * cellWidth + 2 + startX),
									(int) ((note.getKey() * -1 
											- keyOffset) * cellHeight + 2),
									(int)  (((step) + 1 - firstVisibleStep) * cellWidth - 2 + startX),
									(int) ((note.getKey() * -1 + 1 
											- keyOffset) * cellHeight - 2));
							
							// New tap notes at 0.6 draw with the medium paint, and accented ones
							// at 0.99 with the high paint.
							if(note.getVelocity() <= 0.4f)
								canvas.drawRoundRect(cellRectF,5,5,Paints.getLevelLowPaint());
							else if(note.getVelocity() <= 0.6f)
								canvas.drawRoundRect(cellRectF,5,5,Paints.getLevelMediumPaint());
							else if(note.getVelocity()> 0.6f)
								canvas.drawRoundRect(cellRectF,5,5,Paints.getLevelHighPaint());
							
							
							if(note.isGate()) {
								// gate notes are marked over the full height
								cellRectF.set(
										(int) ((step) - firstVisibleStep) * cellWidth + 2 + startX,
										0,
										(int) ((step) + 1 - firstVisibleStep) * cellWidth - 2 + startX,
										getBottom());
								canvas.drawRect(cellRectF,Paints.getGateOverlayPaint());
							}
					}
			}
			
		}
		
	}
	
	private static int patternStep; 
	
	public void setFrame(int patternStep) {
		if (EditorState.getCurrentTrack() != null && patternStep >= 0) {
			// nothing to update
		}
	}
	
	/**
	 * Labels the selection "pattern:track"; it needs a current track, since its name is read
	 * without a check.
	 */
	public void setPattern(Pattern pattern) {
		PatternsManager.setSelectionName(pattern.getName()+":"+ EditorState.getCurrentTrack().getName());
	    invalidate(0, 0, getWidth(), getHeight());		
	}
	
	/**
	 * Worked example: cellHeight 40, keyOffset -8 and y 70 give -3.5 + 8 + 1 = 5.5, which floors
	 * to key 5, drawn from y 60 to 80.
	 */
	private int yToKey(float y) {
		// This inverts the drawing mapping: y = (-key - keyOffset) * cellHeight/2. The +1 makes up
		// for the rounding down, which also holds below key 0.
		return (int) Math.floor(-1 *((2.0f*y)/ EditorState.getCellHeight() ) 
				- keyOffset +1 );
	}
	private int xToStep(float x) {
		return (int) (( x -LaneDimensions.getLaneWidth())
				/ EditorState.getCellWidth() + EditorState.getStepOffset());
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(PatternsManager.getCurrentPattern()==null) return false; 
		if(EditorState.getCurrentTrack()==null)return false;
		
		// The selection label is refreshed on every tap, before the tap is mapped.
		PatternsManager.setSelectionName(
				PatternsManager.getCurrentPattern().getName()+":"+ EditorState.getCurrentTrack().getName());
		
		int step = xToStep(e.getX());
		int row = yToKey(e.getY());

		DebugLog.log("PianorollView", "onSingleTapUp:"+step+":"+EditorState.getCurrentTrack().getNumber()+": x="+e.getX()+" y="+e.getY());

		
		// A tap inside the keyboard lane plays the mapped key; only taps outside it edit notes.
		if(keyboardLane.getBounds().contains(Math.round(e.getX()),Math.round(e.getY()))){
			keyboardLane.playKey(EditorState.getCurrentTrack().getNumber(), row);
		}else{
			// single tap will set or cycle the note
			setNote(step,row,false);
	    	invalidate();
		}
		return false;
	}
	/**
	 * clear selects the long-press path; row is read only on the tap path.
	 */
	private void setNote(int step, int row,boolean clear) {
		if (PatternsManager.getCurrentPattern() == null
				|| step >= (PatternsManager.getCurrentPattern().getLength()*EditorState.getStepResolution()) 
				|| step < 0 
				|| EditorState.getCurrentTrack().getNumber() < 0 )
			return;
		
		int beat = step / ( PatternsManager.getCurrentPattern().getBeatLength()*EditorState.getStepResolution());
		int sub = (int) ((256.0f/(PatternsManager.getCurrentPattern().getBeatLength()*EditorState.getStepResolution()))* (step % (PatternsManager.getCurrentPattern().getBeatLength()*EditorState.getStepResolution())));
		Note note = PatternsManager.getCurrentPattern().getNote(beat, sub, EditorState.getCurrentTrack().getNumber());
		// Long press: an empty slot gets a note built with 0 where the tap path passes the key and
		// with its first flag set, and a filled slot loses its note.
		if(clear){
			if( note == null){
				Note newNote = new Note(0, 0.6f,true, false,0, false);
				PatternsManager.addNote(PatternsManager.getCurrentPattern(), EditorState.getCurrentTrack().getNumber(), beat, sub, newNote);
		   		SongStepNotesManager.refresh();
			}else{ //existing
			NoteRef noteRef=PatternsManager.getCurrentPattern().getNoteRef(beat, sub, EditorState.getCurrentTrack().getNumber());
			PatternsManager.removeNote(PatternsManager.getCurrentPattern(), noteRef);
	   		SongStepNotesManager.refresh();
			}
		}else{// singletap
			// Tapping one spot with the same key cycles it: the first tap adds a note at 0.6, the
			// second raises it to 0.99, and the third removes it. A tap on a different key only
			// moves the existing note to that key.
			if( note == null){
				Note newNote = new Note(row, 0.6f, false, false, 0, false);
				PatternsManager.addNote(PatternsManager.getCurrentPattern(), EditorState.getCurrentTrack().getNumber(), beat, sub, newNote);
				SongStepNotesManager.refresh();
			}
			else{ //existing
			if( note.getKey() != row){
				note.setKey(row);
				SongStepNotesManager.refresh();
			}else if( note.getVelocity() <= 0.6f 
				&& !note.isGate()){
				note.setVelocity(0.99f);		
	    		SongStepNotesManager.refresh();
			}else{
			NoteRef noteRef=PatternsManager.getCurrentPattern().getNoteRef(beat, sub, EditorState.getCurrentTrack().getNumber());
			PatternsManager.removeNote(PatternsManager.getCurrentPattern(), noteRef);
	   		SongStepNotesManager.refresh();
			}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		float offsetStep = 0;
		
		if (PatternsManager.getCurrentPattern() == null) return false;
		
		if (PatternsManager.getCurrentPattern() != null) {
			// distanceX is the previous x minus the current x, so dragging left moves the view to
			// later steps.
			offsetStep = EditorState.getStepOffset() + (( distanceX) 
					/ (EditorState.getCellWidth()));
			if (offsetStep < 0)
				offsetStep = 0;
			
			int visibleStepsCountInPx = getWidth() - LaneDimensions.getLaneWidth();
			float visibleStepsCount =((float) visibleStepsCountInPx) / (EditorState.getCellWidth());
			// The offset is clamped so the last pattern step meets the right edge, and to 0 when the
			// pattern is shorter than the view. The check uses >=, which also snaps an offset that
			// is already exactly at the edge.
			if (offsetStep + visibleStepsCount >= (PatternsManager.getCurrentPattern().getLength()*EditorState.getStepResolution())  )
				offsetStep = Math.max(0, (PatternsManager.getCurrentPattern().getLength()*EditorState.getStepResolution()) - visibleStepsCount);
		}
		
		// Rows are half a cell high but the drag is divided by a full cell, so the keys move half
		// as far as the finger.
		keyOffset = keyOffset +  (distanceY / (EditorState.getCellHeight()));
		if(keyOffset< minKey)
			keyOffset= minKey;
		int visibleSectionInPx = getHeight() - 0;
		float visKeysInPx =( visibleSectionInPx * 2
				/ (EditorState.getCellHeight()));
		
		// This upper clamp runs after the lower one, so it wins. With height 800 and cellHeight
		// 40, 40 rows fit and the offset becomes 24 - 40 = -16, below minKey.
		if (keyOffset + visKeysInPx > minKey+visibleKeys)
			keyOffset = minKey+visibleKeys - visKeysInPx; 
		// The lane gets the same offset so its keys stay lined up with the grid rows.
		keyboardLane.setKeyOffset(keyOffset);
		
		EditorState.setStepOffset(offsetStep);
		layoutKeyboard(0,0, getWidth(), getHeight());
		
		invalidate(0, 0, getWidth(), getHeight());
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		// discriminate keyboard from grid
	
		int step = xToStep(e.getX());
		
		// Long presses on the keyboard lane do nothing.
		if (e.getX() < LaneDimensions.getLaneWidth()) 
			return ;
		if(EditorState.getCurrentTrack()==null)return;
		setNote(step,EditorState.getCurrentTrack().getNumber(),true);

    	invalidate();
	}
	/**
	 * Writes the shared static play position, so every piano roll highlights the same column on
	 * its next draw.
	 */
	public void setPatternStep(int currentTick) {
		this.patternStep  = currentTick;
    	invalidate(0, 0, getWidth(), getHeight());
	}
}
