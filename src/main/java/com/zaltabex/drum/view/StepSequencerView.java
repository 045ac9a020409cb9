/*
 * Draws a pattern's step grid, one column per step and one row per track, to the right of a fixed
 * 76-pixel track list and above a transport bar in the bottom sixth of the view, and edits notes
 * from touch gestures. Step width, track height and the first visible step and track are kept in
 * the shared Model singleton, so drawing, hit testing and scrolling all read the same values.
 * Gestures go to the transport bar first when they land on it, then to the track list, then to
 * note cells through touchNote. setTick moves a two-pixel playback bar whose x position is kept
 * between calls in x_curStep.
 */
package com.zaltabex.drum.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.interfaces.ZoomableInt;
import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Note;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.dmlib.widget.OrView;
import com.zaltabex.drum.view.bottom.TransportBarView;

public class StepSequencerView extends OrMessageView
			implements ZoomableInt {
	private static final String TAG = "StepSequencerView";
	
	/**
	 * Minimum pixel sizes: setMinZoom lays out the children for 16 steps of 24 and 8 tracks of 29,
	 * and MINI_SIZE_STEP also scales scroll distance and offsets the measure numbers.
	 */
	public static final int MINI_SIZE_TRACK=29;
	public static final int MINI_SIZE_STEP=24;
	
	private Pattern pattern;
	
	// starting point for the moving curently played step in pixel
	private int x_curStep;
	/**
	 * Leftover fraction of a step or track from earlier onScroll calls, always between -1 and 1
	 * after each call, so slow drags still add up to whole steps.
	 */
	private float scrollSteps;
	private float scrollTracks;

	private TrackListView trackListView;
	

	/**
	 * Reused by drawMes, drawNotes and drawFrameCursor so drawing allocates no rectangles;
	 * trackNameRect serves invalidateTrack and rect serves drawborder.
	 */
	Rect frameCursorRect=new Rect();	
	Rect trackNameRect=new Rect();
	Rect rect=new Rect();

	/**
	 * Every step x coordinate is shifted right by the track list width; TOP_LIST_HEIGHT is zero
	 * and only offsets the horizontal grid lines.
	 */
	private static final int TRACK_LIST_WIDTH=76;
	private static final int TOP_LIST_HEIGHT=0;
	
	public StepSequencerView(Context context) {
		super(context);
		initPaint(context);
	}

	public StepSequencerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public StepSequencerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    initPaint(context);
	}
	



	/**
	 * isSized false makes the first onDraw lay out the child views against the real view size.
	 */
	private void initPaint(Context context) {
		trackListView=new TrackListView(context);
		transportBarView=new TransportBarView(context,TransportBarView.MODE_PATSEQ);
		
		isSized=false;
	}
		


	@Override
	protected void onDraw(Canvas canvas) {

		if(!isSized)setSize( 0, 0, getWidth(),getHeight());	
		// Nothing is drawn until the Model has a track height.
		if(Model.getInstance().getSize_track()==0)return;
		// 16 steps across, 8 tracks down
		int w= (getWidth()-TRACK_LIST_WIDTH)/16;
		int h=getHeight()-getHeight()/6-4;
	
		// Sizes are only written when the fitted step width is at least the stored one, so a
		// larger stored step width and its track height are kept.
		if(Model.getInstance().getSize_step()<=w) {
			Model.getInstance().setSize_step(w);
			Model.getInstance().setSize_track(h/8);
		}
		
		// The call order sets layering: measure highlights under notes, grid lines over notes,
		// then the track list, playback bar and border on top.
		drawMes(canvas);
		drawNotes(canvas);
		drawGrid(canvas);
		trackListView.draw(canvas);
		drawFrameCursor(canvas);
		drawborder(canvas);
		super.onDraw(canvas);
	}

	private void drawborder(Canvas canvas) {
		rect.set(2,2,getWidth(),getHeight()-getHeight()/6-4);

	   canvas.drawRect(rect,OrView.getBorderPaint());
	}


	private void drawFrameCursor(Canvas canvas) {
		// Zero is also the value before setTick first runs, so no bar shows until playback moves
		// it.
		if (x_curStep==0 )return; // We don't want to see the cursor on step zero
		frameCursorRect.set(
							x_curStep,
							0,
							x_curStep+2,
							Model.getInstance().getSize_track()*8
						
					);
		canvas.drawRect( frameCursorRect,
					OrView.getPaintFrameBar()
					);
	}






	/*
	 * Draw the step grid lines
	 */
	private void drawGrid(Canvas canvas) {

		if(pattern == null )return;
		int size_track = Model.getInstance().getSize_track();
		int size_step= Model.getInstance().getSize_step();
		int startVisuTrack = Model.getInstance().getStartVisuTrack();
		int startVisuStep = Model.getInstance().getStartVisuStep();
		int beginW = TRACK_LIST_WIDTH;
		// The grid ends at the last visible track (8 rows minus those scrolled off) and the last
		// step, each clipped to the view.
		int endH = size_track * (8-startVisuTrack);
		if (endH>getHeight()) endH=getHeight();
			int endW = beginW+(pattern.getNbSteps()-startVisuStep)*size_step;
			if(endW>getWidth()) endW=getWidth();
			// draw vertical lines
			for (int i= beginW ; i<=
				endW ;
				i +=size_step) {
				canvas.drawLine(

						i,
						0,
						i,
						endH,
						OrView.getHiBackPaint());
			}
			// draw horizontal lines
			for(int i=0; i<=endH; i+=size_track){
				// Horizontal lines sit one pixel below each row boundary.
				canvas.drawLine(
						beginW ,
						i + TOP_LIST_HEIGHT+1,
						endW,
						i + TOP_LIST_HEIGHT+1,
						OrView.getHiBackPaint());
			}			
	}

	
	
	
	private void drawMes(Canvas canvas) {

		if(pattern == null) return;
		int size_track = Model.getInstance().getSize_track();
		int size_step= Model.getInstance().getSize_step();
		int startVisuTrack = Model.getInstance().getStartVisuTrack();
		int startVisuStep = Model.getInstance().getStartVisuStep();
		int beginW = 0;
		int beginH = TRACK_LIST_WIDTH;

		// Shades the first step column of each measure, e.g. 16 steps at 4 per measure shades
		// steps 0, 4, 8 and 12; columns scrolled off get x positions left of the grid.
		for (int i=0; i<pattern.getNbSteps(); i+=pattern.getNbStepsPerMes()) {

			frameCursorRect.set(
					(  i       - startVisuStep )* size_step+beginW+beginH,
					0,
					(  i+1     - startVisuStep )* size_step+beginW+beginH,
					(   pattern.getNbTracks()-startVisuTrack)*size_track// track not visible not displayed
			);
			canvas.drawRect( frameCursorRect,
					OrView.getHiBackPaint2());
		}
	}
	
	
	
	
	/*
	 * Draw active steps
	 * Here we take into account the pixel shift of the beginning of the step sequencer after
	 * track panel
	 * Velocity 1, velocity 2 and loop notes each get their own paint
	 */
	private void drawNotes(Canvas canvas) {

		if(pattern == null) return;		
		int beginW = 0;
		int beginH = TRACK_LIST_WIDTH;
		int size_track = Model.getInstance().getSize_track();
		int size_step= Model.getInstance().getSize_step();
		int startVisuTrack = Model.getInstance().getStartVisuTrack();
		int startVisuStep = Model.getInstance().getStartVisuStep();
		
		
		// Cells are placed relative to startVisuStep and startVisuTrack, so the first visible step
		// and track start at the grid's top left.
		for(int s=startVisuStep;s<pattern.getNbSteps();s++){

			for(int t=startVisuTrack;t<pattern.getNbTracks();t++){

				// Ends the track loop once a row's top lies more than 8 track heights down.
				if ((t-startVisuTrack)*size_track+beginW > 8 * size_track) {
					break;
					}
				// Returns from the whole method at the first step whose right edge passes the view
				// width, so later steps and their measure numbers are not drawn.
				if ((s+1     - startVisuStep )* 
				    size_step-beginW+beginH > getWidth()) {
					return;
				}
					
				
				frameCursorRect.set(
						(  s       - startVisuStep )* size_step+beginW+beginH,
						(  t       - startVisuTrack)*size_track+beginW,
						(  s+1     - startVisuStep )* size_step-beginW+beginH,
						(  t+1     - startVisuTrack)*size_track-beginW
				);


				// Normal and accent velocity each have their own paint; a loop note is painted
				// over either.
				if(pattern.getNote(s, t).getVelo()==Note.NOTE_VELO_NORM){
					canvas.drawRect(frameCursorRect,OrView.getPaintVelo1Note());
				}

				if(pattern.getNote(s, t).getVelo()==Note.NOTE_VELO_ACC){
					canvas.drawRect(frameCursorRect,OrView.getPaintVelo2Note());
				}

				if(pattern.getNote(s, t).isLoopNote()){
					canvas.drawRect(frameCursorRect, OrView.getPaintLoopNote());
				}
			}
			
			// On the first step of each measure writes its 1-based number near the top, e.g. step
			// 8 at 4 steps per measure shows 3, inset MINI_SIZE_STEP/3 = 8 pixels into the cell.
			if (s%pattern.getNbStepsPerMes()==0)canvas.drawText(
					"" + (s/pattern.getNbStepsPerMes()+1),
					(  s - startVisuStep )* size_step+beginW+beginH+MINI_SIZE_STEP/3,
					16, 
					OrView.getPaintVelo0Note());
		}



	}





	/**
	 *  Write the note in the mem and define the note rect  
	 *  to redraw after a touch
	 *  Long touch = full loop note
	 *  Short touch = velo1 then velo2 then deleted
	 */
	private Rect touchNote(int _step,int _track,boolean isLong)	{
		
		// Null means no pattern or a cell outside the pattern; callers then pass the gesture on or
		// skip the redraw.
		if(pattern == null) return null;
		Rect retRect = null;
		int size_track = Model.getInstance().getSize_track();
		int size_step= Model.getInstance().getSize_step();
		int startVisuTrack = Model.getInstance().getStartVisuTrack();
		int startVisuStep = Model.getInstance().getStartVisuStep();
	
		
		if(_step<pattern.getNbSteps() && _track<pattern.getNbTracks()
				&& _step>=0 && _track>=0){
			Note note = new Note(Note.ZERO_PITCH, Note.MAX_VELO_FOR_NOTE, true);			
			// A long touch adds a new loop note at Note.MAX_VELO_FOR_NOTE through Command.
			if(isLong){
				Command.getInstance().addNote(pattern,_step,_track,note);
			}else{
				
				int velo = pattern.getNote(_step, _track).getVelo();
				note.setLoopNote(false);
				// A short touch raises the stored note's velocity by one and writes it back; once
				// it has reached Note.MAX_VELO_FOR_NOTE the next short touch removes the note.
				if(velo<Note.MAX_VELO_FOR_NOTE) {
					note  = pattern.getNote(_step, _track);
					note.setVelo(velo+1);

					Command.getInstance().addNote(pattern,_step,_track,note);
				}else {
					note.setVelo(Note.ZERO_VELO);
					Command.getInstance().removeNote(pattern,_step,_track);
				}				

				// A loop note still in the cell after a short touch is cleared.
				if(pattern.getNote(_step, _track).isLoopNote()){
					pattern.getNote(_step, _track).clear();
				}			
			}
			// The rect is shifted right by the size of the trackpanel on the left.
			retRect = new Rect(
					(  _step       -startVisuStep)*size_step	+TRACK_LIST_WIDTH,
					(  _track      -startVisuTrack)*size_track	,
					(  _step+1     -startVisuStep)*size_step	+TRACK_LIST_WIDTH,
					(  _track+1    -startVisuTrack)*size_track
			);

		}

		return retRect;

	}


	public void setPattern(Pattern p) {
		// Setting the same pattern does nothing; p must be non-null because its name and id are
		// read.
		if(pattern!=p){
			displayMessage(p.getDisplayName());
			pattern=p;
			trackListView.setPattern(pattern);
			transportBarView.setPattern(p.getId());
			invalidate(0,0,getWidth(),getHeight());
		}

	}



	@Override
	public void onLongPress(MotionEvent e) {
		int _step = getStepFromX(e.getX());
		int _track = getTrackIdFromY(e.getY());
		// The transport bar is checked first, then the track list column; a long press on a cell
		// outside the pattern also goes to the transport bar.
		if (transportBarView.isXYInControl(e.getX(), e.getY())) {
			transportBarView.longPress(e);
		} else if(e.getX() < TRACK_LIST_WIDTH) {
			trackListView.longtouchTrack(_track);
		}else{

			Rect rect = touchNote(_step, _track,true);
			if (rect != null){
				invalidate(rect);
			} else
			{
				transportBarView.longPress(e);
			}
		}
	}





	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Routing uses the gesture's first point, so a drag that starts on the transport bar stays
		// with it.
		if (transportBarView.isXYInControl(e1.getX(), e1.getY())){
			transportBarView.scroll(e1, e2, distanceX,	distanceY);
			invalidate(transportBarView.getRect());		

		}else{

			int startVisuTrack = Model.getInstance().getStartVisuTrack();
			int startVisuStep = Model.getInstance().getStartVisuStep();
	
			// the parts of a step and of a track scrolled are kept until they make a whole one
			scrollSteps+=distanceX*2.0F/MINI_SIZE_STEP;
			startVisuStep+=(int)scrollSteps;
			scrollSteps-=(int)scrollSteps;
			if(startVisuStep<0)startVisuStep=0;
			// Keeps at least 8 steps from the first visible step to the end; tracks below are held
			// to at least 4 the same way.
			if(pattern!=null && startVisuStep>pattern.getNbSteps()-8)
				startVisuStep=pattern.getNbSteps()-8;

	
			scrollTracks+=distanceY*2.0F/MINI_SIZE_STEP;
			startVisuTrack+=(int)scrollTracks;
			scrollTracks-=(int)scrollTracks;
			if(startVisuTrack<0)startVisuTrack=0;
			if(pattern!=null && startVisuTrack>pattern.getNbTracks()-4)
				startVisuTrack = pattern.getNbTracks()-4;
			
			
			Model.getInstance().setStartVisuTrack(startVisuTrack);
			Model.getInstance().setStartVisuStep(startVisuStep);
	
			setSize(0, 0, getWidth(), getHeight());
			invalidate( 0, 0, getWidth(), getHeight());
		}
		return false;
	}



	@Override
	public boolean onSingleTapUp(MotionEvent event) {

		if (transportBarView.isXYInControl(event.getX(), event.getY())){
			transportBarView.singleTapUp(event);
			invalidate(transportBarView.getRect());
		}else{
			int _step = getStepFromX(event.getX());
			int _track = getTrackIdFromY(event.getY());

			// Only rows that exist in the drum kit react, and the track list rectangle is tested
			// before the cells so taps on it never edit notes.
			if(_track>=0 && _track<Model.getInstance().getDrumkit().getTracks().size()){
				if(trackListView.getRect().contains((int)event.getX(), (int)event.getY())){
					trackListView.touchTrack(_track);
				}
				else
				{				
					Rect rect = touchNote(_step, _track,false);
					if (rect != null){
						invalidate(rect);
					}
				}
			}
		}
		return false;
	}

	//*****************************
	//Resize view.
	public void resize(){
		setSize( 0, 0, getWidth(),getHeight());	
		invalidate(0,0,getWidth(),getHeight());
	}
	

	/**
	 * Lays out the children for a 384 by 232 pixel grid; the step and track sizes in Model are
	 * left unchanged.
	 */
	public void setMinZoom(){
		setSize(0, 0, MINI_SIZE_STEP*16, MINI_SIZE_TRACK*8);
		invalidate(0,0,getWidth(),getHeight());
	}


	/**
	 * Truncates y to a row and adds the scroll offset, e.g. y 130 with 62 pixel tracks and
	 * startVisuTrack 1 gives track 3.
	 */
	private int getTrackIdFromY(float y) {
		int size_track = Model.getInstance().getSize_track();
		int _track = (int) (y/size_track);
		return _track + Model.getInstance().getStartVisuTrack();
	}


	/**
	 * The cast truncates toward zero, so an x up to one step width left of the track list edge
	 * still maps to startVisuStep; callers test the track list area first.
	 */
	private int getStepFromX(float x) {
		int size_step = Model.getInstance().getSize_step();
		int _step = (int) ((x-TRACK_LIST_WIDTH)/size_step);
		return _step + Model.getInstance().getStartVisuStep();
	}
	
	
	/**
	 * The track list takes the full height at 76 pixels wide and the transport bar the bottom
	 * sixth, 20 pixels short of the right edge; x and y only reach the track list.
	 */
	private void setSize(int x, int y, int w, int h) {
		trackListView.setSize(x, y, TRACK_LIST_WIDTH, h); 
		transportBarView.setSize(0, h-h/6, w-20, h/6);
		isSized=true;
	}


	@Override
	public void changeZoom() {
		
	}



	/**
	 * Invalide ungly trackname and dots rectangle
	 * That area must be kept in sync with trackpanel view
	 * @param _track
	 */
	public void invalidateTrack(int _track) {

		int size_track = Model.getInstance().getSize_track();
		int startVisuTrack = Model.getInstance().getStartVisuTrack();
		
		// Covers x 8 to 68 and the track's row, inset 5 pixels at the top and 4 at the bottom.
		trackNameRect.set(8,
	    	       (  _track      -startVisuTrack)*size_track	+1+4,
	   		           68,
	   				   (  _track+1    -startVisuTrack)*size_track  -4     

	   				);
		invalidate(trackNameRect);
		
	}




	/**
	 * Paint the moving bar that is showing the current played step,
	 * scaled by the player frame latency
	 * x_curStep in pix
	 */
	public void setTick(int curTick) {
		int size_step= Model.getInstance().getSize_step();
		int startVisuStep = Model.getInstance().getStartVisuStep();
		
		// The played fraction is curTick times the frame latency over the pattern's frame count
		// (steps times step frame length times channels), e.g. ratio 0.5 over 16 steps of 24
		// pixels with no scroll puts the bar at 192 + 76 = 268.
		int nbF = Command.getInstance().getCurrentPattern().getNbSteps() * Player.getInstance().getStepFrameLength() * Model.getInstance().getSong().getNbChanels();
		float ratio = (float)curTick*Player.getInstance().getOrFrameLatency()/nbF;
		int patternPlayLength = pattern.getNbSteps() * size_step;
		// The old bar area is invalidated before x_curStep moves and the new one after, so both
		// are redrawn.
		invalidate(x_curStep-2,0, x_curStep+2, getHeight());
		    x_curStep=  (int) (patternPlayLength*ratio)+TRACK_LIST_WIDTH -startVisuStep * size_step;
			invalidate(x_curStep-2, 0, x_curStep+2, getHeight());

	}



	public TrackListView getTrackListView() {
		return trackListView;
	}

}
