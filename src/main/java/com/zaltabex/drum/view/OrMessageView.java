/*
 * Hosts the transport bar and overlays two short-lived effects on it: a centred text message and a
 * flash rectangle over a pressed button. displayMessage and doFlash each store their content,
 * reset a tick counter and run a Runnable at once. Each Runnable reposts itself on the shared
 * Handler until its counter reaches zero, then clears its content and invalidates that area.
 * onDraw paints the transport bar first, then the message, then the flash, so later layers cover
 * earlier ones. Touches go through a GestureDetector, and only long presses reach the transport
 * bar.
 */
package com.zaltabex.drum.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.dmlib.widget.OrView;
import com.zaltabex.drum.view.bottom.TransportBarView;

public class OrMessageView extends View implements GestureDetector.OnGestureListener {

	private static final String TAG = "OrMessageView";

	// Message timer & params
	private static final long MESSAGE_DURATION = 500;
	/**
	 * Starts at 2: the immediate run takes it to 1, and the next tick, MESSAGE_DURATION later,
	 * clears the message, so a message lasts about 500 ms.
	 */
	protected int timerCountMessage;
	private String messageString ="";
	private Rect bounds = new Rect();
	private Rect bounds3 = new Rect();
	private RectF messageFrame = new RectF();
	protected Rect rect= new Rect();
	private Handler handler = new Handler();
	protected boolean isSized = false;
	private GestureDetector gestureDetector;

	//The TransportBarView
	protected TransportBarView transportBarView;

	// Flash
	private static final long FLASH_DURATION = 50;
	private boolean isFlash;
	private RectF rectFlash = new RectF();
	private int timerCountFlash;


	public OrMessageView(Context ctx) {
		super(ctx);
		initPaint(ctx);
		gestureDetector = new GestureDetector(this);
	} 


	public OrMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
		gestureDetector = new GestureDetector(this);
	}


	public OrMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
		gestureDetector = new GestureDetector(this);
	}

	private void initPaint(Context context) {}


	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);

		//Draw Transport bar 1st => backgound
		if (transportBarView!=null)
			transportBarView.draw(canvas);

		// Messages are skipped while the model turns message refresh off, but text starting with
		// WARN: is drawn by the next check regardless.
		if(messageString.length()>0 && !Model.getInstance().isMessagesRefreshOff()){
			rect.set(0,0, getWidth(),getHeight());
			drawCenterMessageText(canvas, messageString, OrView.getMessageTxtPaint());
		}
		if(messageString.startsWith("WARN:")){
			rect.set(0,0, getWidth(),getHeight());
			drawCenterMessageText(canvas, messageString, OrView.getMessageTxtPaint());
		}
		
		
		// Flash
		drawFlash(canvas);

	}

	//DISPLAY MESSAGE AT THE CENTER//////////////////////////////////////////
	// A MESSAGE HAS AN EXPIRATION TIME
	public void displayMessage(String string) {
		messageString = string;
		// Only a band 100 px tall around the vertical centre, inset 50 px at each side, is
		// redrawn.
		invalidate(50, getHeight()/ 2 - 50, getWidth()- 50, getHeight()/2 + 50  );
		handler.removeCallbacks(runnableMessage);
		timerCountMessage = 2;
		runnableMessage.run();
	}
	private Runnable runnableMessage=new Runnable(){
		public void run() {
			timerCountMessage--;
			if(timerCountMessage <= 0){
				messageString = "";
				invalidate(50, getHeight()/ 2 - 50, getWidth()- 50, getHeight()/2 + 50);
			}else{
				handler.postDelayed(this,MESSAGE_DURATION);
			}
		};};

		// FLASH //////////////////////////////////////////////////////////////////

		private Runnable runnableFlash=new Runnable(){
			public void run(){
				timerCountFlash--;
				if(timerCountFlash <= 0){
					isFlash = false;
					invalidate((int)rectFlash.left,(int) rectFlash.top,(int) rectFlash.right,(int) rectFlash.bottom);
				}else{
					//Ok, let's do it again!
					handler.postDelayed(this,FLASH_DURATION);
				}
			};};
			//Flash the 'clicked'button 
			public void doFlash(Rect rect) {
				rectFlash.set(rect);
				isFlash = true;
				invalidate(rect);
				handler.removeCallbacks(runnableFlash);
				// Uses the same two-tick countdown as messages, so the flash lasts about
				// FLASH_DURATION, 50 ms.
				timerCountFlash = 2;
				runnableFlash.run();
			}
			protected void drawFlash(Canvas canvas) {	 
				if(isFlash){
					canvas.drawRect(rectFlash, OrView.getPaintFlash());
				}
			}
			/////////////////////////////////////////////////////

			//DISPLAY MESSAGE AT THE CENTER//////////////////////////////////////////
			//Message display
			protected void drawCenterMessageText(Canvas canvas, String txt, Paint paint) {
				// Relies on rect being set by the caller, as onDraw does. Example: a 400 by 300
				// view with text bounds (0,-20,100,0) gives x 150, baseline y 160, x2 250 and y2
				// 140. The frame then runs from (122,104) to (278,196), and the glyphs sit centred
				// at (200,150).
				paint.getTextBounds(txt, 0, txt.length(), bounds);
				int x = rect.left+ rect.width() / 2 - bounds.centerX();
				int y = rect.top + rect.height() / 2 - bounds.centerY();

				int x2 = rect.left+ rect.width() / 2 + bounds.centerX();
				int y2 = rect.top + rect.height() / 2 + bounds.centerY();
				messageFrame.set(x-28, y - 56, x2+ 28, y2 + 56);
				canvas.drawRect( messageFrame, OrView.getHiBackPaint());
				canvas.drawRoundRect( messageFrame, 5,5, OrView.getBorderPaint());
				canvas.drawText(txt, x, y , paint);
			}

			//END DISPLAY MESSAGE AT THE CENTER//////////////////////////////////////////		

			// TRANSPORT EVENTS

			public TransportBarView getTransportBarView() {
				return transportBarView;
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return gestureDetector.onTouchEvent(event); 
			}

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true claims the gesture at ACTION_DOWN, so the view keeps receiving
				// the rest of the touch stream.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent event) {
				// transportBarView may be null; drawing and long presses then skip it.
				if (transportBarView != null)
					transportBarView.longPress(event);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}


}
