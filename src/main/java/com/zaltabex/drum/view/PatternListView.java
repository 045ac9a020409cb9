/*
 * Shows a row of pattern buttons that acts as a sliding window over the song's patterns, starting
 * at the model's start pattern id, with a scroll bar beneath. A tap or long press maps x to a
 * pattern, makes it the current pattern with sequencing turned off, and refills the live notes; a
 * tap also highlights the pattern and sends a change notice. scroll moves the shared start id, and
 * draw reads it back to lay out the buttons and the scroll bar.
 */
package com.zaltabex.drum.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.dmlib.widget.OrView;

public class PatternListView extends OrView {

	private static final String TAG = "PatternListView";
	/**
	 * Width of one button. It is set only by the five-argument setSize, so it stays 0 after the
	 * constructor's four-argument call to OrView and must be set before scroll divides by it.
	 */
	private int w_pat;
	
	private int nb_displayed_patterns = 6;
	Rect scrolledRect =  new Rect();
	Rect internalRect =  new Rect();

	public PatternListView() {  
		setSize( 0, 0, 10, 10);    
	}

	public boolean singleTapUp(int x,int y) {	
		if(!isVisible()) return false;	
		x = x - rect.left;
		y = y - rect.top;	
		// x is now relative to the strip; for example, with 50 px buttons and start id 6, x = 120
		// gives pattern 8. The cast truncates toward zero, so x from -49 to -1 also gives slot 0.
		int posId = getPatternIdFromX(x);	

		//List box	
		if (posId>= 0 && posId< Model.getInstance().getSong().getPatterns().size()){
			Pattern selectedPattern = Model.getInstance().getSong().getPatterns().get(posId);
			Command.getInstance().setSequenced(false);
			Command.getInstance().setCurrentPattern(selectedPattern);
			LiveNotesManager.getInstance().fill();
			setHilightPattern(selectedPattern);
			Command.getInstance().notifyPatternChanged(selectedPattern);
		}
		return true;
	}



	public void setSize(int nb_displayed_patterns_p,int x, int y, int width, int height) {
		nb_displayed_patterns = nb_displayed_patterns_p;
		super.setSize(x, y, width, height ); 
		w_pat = width/ nb_displayed_patterns;
	}


	public void longPress(MotionEvent e) {
		if(!isVisible()) return;

		//x of the mouse in the pattern bar
		int x = (int) (e.getX()- rect.left); 
		// Rejects presses left of the strip or past the last displayed slot before the id is
		// computed.
		if ((x< 0) || (x/ w_pat>= nb_displayed_patterns)) return;

		int posId = getPatternIdFromX(x);
		if(posId < Model.getInstance().getSong().getPatterns().size()){
			Pattern selectedPattern = Model.getInstance().getSong().getPatterns().get(posId);
			Command.getInstance().setCurrentPattern(selectedPattern);
			Model.getInstance().getSong().setSequenced(false);
			LiveNotesManager.getInstance().fill();
		}
	}

	private int  getPatternIdFromX(float x) {	
		return (int) (x/w_pat)+ Model.getInstance().getStartPatternId();	
	}


	public void draw(Canvas canvas) {

		if((Model.getInstance().getSong()== null) ||
				(Model.getInstance().getSong().getPatterns().size()==0) || !isVisible())
			return; 
		String txt = "";
		Pattern pattern = null;
		int pos = 0;
		for(int i = Model.getInstance().getStartPatternId(); i < 
				(Model.getInstance().getStartPatternId()+nb_displayed_patterns) && 
				(i < Model.getInstance().getSong().getPatterns().size()); i++) {
			if(Model.getInstance().getSong().getPatterns().size() > i) {
				pattern = Model.getInstance().getSong().getPatterns().get(i);
				// Labels show one-based pattern ids.
				txt = ""+(pattern.getId() + 1);
				drawPos(canvas, pos, txt, pattern);
			}
			pos++;
		}

		drawScrollBar(canvas);    
	}



	private void drawScrollBar(Canvas canvas) {
		int sLeft = getLeft();
		int sRight = getRight();

		//the bar background
		internalRect.set(sLeft, rect.bottom - 7, sRight, rect.bottom + 2);
		canvas.drawRect(internalRect, getPaintMeasureNote());

		//the bar progress 
		sLeft = Model.getInstance().getStartPatternId() * getWidth() / 32 + getLeft();
		sRight = sLeft + nb_displayed_patterns  * getWidth() / 32;
		internalRect.set(sLeft, rect.bottom - 7, sRight, rect.bottom + 2);
		canvas.drawRect(internalRect, getPaintGreenBtn());

	}

	private void drawPos(Canvas canvas, int pos, String txt,  Pattern pattern) {
		// Left & right position of the button, with a padding of 2
		int sLeft = rect.left+ w_pat* pos  ;
		int sRight = rect.left+ w_pat* (pos + 1) - 1;
		int padding = 2;
		// Each button is inset 2 px on the left and 4 px on the right, and ends 10 px above the
		// bottom to leave room for the scroll bar. With 50 px slots, slot 2 spans 102 to 145.
		scrolledRect.set(sLeft + padding , rect.top, sRight - 2 * padding, rect.bottom - 10);
		internalRect.set(sLeft + padding , rect.top, sRight - 2 * padding, rect.bottom - 10);

		//The background
		canvas.drawRect(scrolledRect, getHiBackPaint());
		//Green inside if pattern is selected
		if((pattern!=null) && (pattern.equals(Command.getInstance().getCurrentPattern()))){
			canvas.drawRect(internalRect,getPaintGreenBtn());
		}

		canvas.drawRect(scrolledRect, getBorderPaint());
		drawCenterTextPat(canvas, txt, getBigTxtPaint());
	}

	private void drawCenterTextPat(Canvas canvas, String txt, Paint paint) {
		// Centres on scrolledRect, so it must follow drawPos setting that rect.
		paint.getTextBounds(txt, 0, txt.length(), bounds);
		int x = scrolledRect.left+ scrolledRect.width() / 2 - bounds.centerX();
		int y = scrolledRect.top + scrolledRect.height() / 2 - bounds.centerY();
		canvas.drawText(txt, x, y, paint);
	}


	private void setHilightPattern(Pattern p) {
		if(p!= null){
			boolean scroll_list = false;
			if(Model.getInstance().getSong().isSequenced()){
				scroll_list = true;
			}
			Model.getInstance().setHilightPattern(p);
			if(scroll_list){	
				// While the song is sequenced, the window jumps to the page holding the pattern:
				// id 14 with 6 shown gives start 12.
				Model.getInstance().setStartPatternId((p.getId() / nb_displayed_patterns ) * nb_displayed_patterns);
			}
		}
	}
	public void setPattern(Pattern pattern) {
		setHilightPattern(pattern);
	}


	public void scroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		int d = (int) distanceY;
		if(Math.abs((int)distanceX)> Math.abs((int)distanceY))
			d = (int) distanceX;

		// the factor 4 sets the scroll sensitivity
		Model.getInstance().setStartPatternId(Model.getInstance().getStartPatternId()+ ((d*4) / w_pat  )); 
		if(Model.getInstance().getStartPatternId() < 0){
			Model.getInstance().setStartPatternId(0);
		}
		if(Model.getInstance().getStartPatternId() > Model.getInstance().getSong().getPatterns().size()-nb_displayed_patterns ){
			Model.getInstance().setStartPatternId(Math.max(0, Model.getInstance().getSong().getPatterns().size()-nb_displayed_patterns));
		}
	}
}
