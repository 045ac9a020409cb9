/*
 * Paints a strip of twelve piano keys, turns a tap's x position into a pitch and briefly
 * highlights that key. singleTapUp maps the tap, and touchTrack stores the pitch and restarts a
 * Handler countdown. draw reads the stored pitch and highlight flag; when the countdown ends the
 * flag is cleared and the sound display is resized again.
 */
package com.zaltabex.drum.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.dmlib.widget.OrView;

public class OrKeyboard extends OrView {

	/**
	 * Countdown ticks of 100 ms each; the first tick runs at once, so the highlight stays for
	 * about 200 ms.
	 */
	private static final int START_TIMER = 3;

	private static final int MAX_KEYS = 12;
	
	private int key_width;
	private Rect borderRect = new Rect();
	private int selectedPitch;

	private boolean displayHilight = false;
	private int timerCount = START_TIMER;

	/**
	 * Created with no Looper argument, so it posts to the thread that builds the view.
	 */
	private Handler handler=new Handler();

	private int startKey = 0;

	private Runnable runnable=new Runnable(){
		public void run() {
			OrKeyboard.this.timerCount--;
			if(OrKeyboard.this.timerCount <= 0){
				displayHilight  = false;
				Model.getInstance().getSoundDisplay().resize();
			}else{
				//Ok, let's do it again!
				handler.postDelayed(this,100);
			}
		}
	};

	public void draw(Canvas canvas) {
		if (isVisible()){
			canvas.drawRect(rect, getBackPaint());
			canvas.drawRect(rect, getBorderPaint());
			// For a 600 px wide rect each key is 50 px wide. Sharp keys fill the top two thirds
			// and get a centre line below it, while C and F get a left edge line because no black
			// key sits before them.
			key_width = rect.width() / MAX_KEYS;
			for (int i = startKey; i< startKey + MAX_KEYS; i++){
				String key_name = getKeyNameFromPitch(i);
				if(key_name.contains("#")){
					int x= (i-startKey)* key_width+rect.left;
					borderRect.set(x, rect.top,x+key_width,
							rect.top+ (rect.height() * 2)/ 3);	
					canvas.drawRect(borderRect, getHiBackPaint());
					canvas.drawLine(x+key_width/2, rect.top+ (rect.height() * 2)/3,
							x+key_width/2,
							rect.bottom, getBorderPaint());		
				}else {
					if(key_name.contains("C") || key_name.contains("F")){
						int x= (i-startKey)* key_width+rect.left;
						canvas.drawLine(x, rect.top,x,rect.bottom, getBorderPaint());
					}
				}
				canvas.drawRect(borderRect, getBorderPaint());
				
				if ((displayHilight) && (selectedPitch== i)){
					int x= i* key_width;
					borderRect.set(x+ rect.left,rect.top,x+ rect.left+key_width ,
							rect.bottom);	
					canvas.drawRect(borderRect, getHiBackPaint());		
					canvas.drawRect(borderRect, getBorderPaint());			
				}
				canvas.drawText(key_name, getLeft()+ i*key_width+ key_width/4, rect.top+ rect.height()/2, getTxtPaint());		
			}
		}
	}

	public int singleTapUp(MotionEvent e) {	
		int pitch= getPitchFromX(e.getX());
		touchTrack(pitch);
		return pitch;
	}

	private int getPitchFromX(float x) {	
		key_width = getWidth() / MAX_KEYS;
		// Example: a width of 600 gives 50 px keys, so x = 130 maps to startKey + 2.
		return (int) (x/key_width)+ startKey;
	}

	public void touchTrack(int pitch) {
		selectedPitch = pitch;
		displayHilight = true;
		Model.getInstance().getSoundDisplay().resize();
		startTimer();
	}

	private String getKeyNameFromPitch(int pitch) {
		String octave = "4";
		// The octave falls as the pitch rises: 0 to 12 give 4, 13 to 24 give 3, and anything above
		// gives 2; for example, pitch 13 is C#3.
		if(pitch > 12) octave = "3";
		if(pitch > 24) octave = "2";
		
		String note = "X";
		String sharp = "";
		if(pitch % 12 == 0){
			note = "C";
			sharp = "";
		}
		if(pitch % 12 == 1){
			note = "C";
			sharp = "#";
		}
		if(pitch % 12 == 2){
			note = "D";
			sharp = "";
		}
		if(pitch % 12 == 3){
			note = "D";
			sharp = "#";
		}
		if(pitch % 12 == 4){
			note = "E";
			sharp = "";
		}
		if(pitch % 12 == 5){
			note = "F";
			sharp = "";
		}
		if(pitch % 12 == 6){
			note = "F";
			sharp = "#";
		}
		if(pitch % 12 == 7){
			note = "G";
			sharp = "";
		}
		if(pitch % 12 == 8){
			note = "G";
			sharp = "#";
		}
		if(pitch % 12 == 9){
			note = "A";
			sharp = "";
		}
		if(pitch % 12 == 10){
			note = "A";
			sharp = "#";
		}
		if(pitch % 12 == 11){
			note = "B";
			sharp = "";
		}
		return note+sharp+octave;
	}
	
	private	void startTimer(){
		displayHilight = true;
		timerCount = START_TIMER;
		// Dropping the pending tick before running it keeps only one countdown chain alive when
		// taps come quickly.
		handler.removeCallbacks(runnable);
		runnable.run();
	}

}
