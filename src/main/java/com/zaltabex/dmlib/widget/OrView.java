/*
 * Gives screen elements a position rectangle, hit testing and text placement helpers, and hands
 * out one shared set of preconfigured Paint objects. The Paints are static and shared by every
 * instance, and the first constructor call configures them once through initPaint. Static getters
 * called before any instance exists therefore return Paints with default settings. Subclasses set
 * rect through setSize, setPosition, onLayout or setPositionToRight, then draw text relative to
 * it. Touch handling uses isXYInControl, which also requires the view to be visible.
 */
package com.zaltabex.dmlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.zaltabex.drum.BarManager;

/**
 * 
 * Basic view element with some image design
 * 
 * 
 */
public class OrView   {
	
	protected static final String TAG = "OrView";

	
	/**
	 * Every Paint here is a single static object, so a change made through a getter shows up in
	 * every view and caller that draws with it.
	 */
	private static Paint borderPaint = new Paint();
	private static Paint txtPaint = new Paint();
	private static Paint txtPaintMuted = new Paint();
	private static Paint txtPaint2 = new Paint();
	private static Paint txtPaintRed = new Paint();
	private static Paint backPaint = new Paint();
	private static Paint hiBackPaint = new Paint();
	private static Paint bitmapPaint = new Paint();
	private static Paint fillPaint = new Paint();
	private static Paint wavePaint = new Paint();
	private static Paint bigTxtPaint = new Paint();
	private static Paint surlignePaint  = new Paint();
	private static Paint paintFrameBar  = new Paint();
    private static Paint hiBackPaint2 = new Paint();
    private static Paint surligneHiPaint = new Paint();
    private static Paint messageTxtPaint = new Paint();
    private static Paint paintLoopNote= new Paint();
    private static Paint paintMeasureNote= new Paint();
    private static Paint paintVelo1Note= new Paint();
    private static Paint paintVelo2Note= new Paint();
    private static Paint paintVelo0Note= new Paint();
    
	/**
	 * Set at the start of initPaint so the configuration block runs only on the first constructor
	 * call.
	 */
	private static boolean initPaint = false;
	//Paint for green text
	private static Paint txtPaintGreen  = new Paint();

    private static Paint paintGreenBtn = new Paint();
    private static Paint paintGreenBorderBtn = new Paint();
    private static Paint paintOrangeBtn = new Paint();
    private static Paint paintFlash = new Paint();
 
  
	
	
	 /**
	  * Starts with left and right both at 100, so the width is 0 and the height is 100 until a
	  * size or position is applied; this does not match the default w and h.
	  */
	 protected Rect rect = new Rect(100, 0, 100, 100);
	 /**
	  * Size that setPosition and setPositionToRight use to rebuild rect; getWidth and getHeight
	  * read rect instead, so the two can differ after setSize(w, h).
	  */
	 public int w = 50;
	 protected int h = 24;
	 private boolean visible=true;
	 /**
	  * Scratch rectangle that each text helper fills with getTextBounds before computing where to
	  * draw.
	  */
	 protected Rect bounds = new Rect();
	 

	
	
	/**
	 * Intialize a new View
	 */
	public OrView() {
		initPaint();

	}
	
	/**
	 * Change position and width and height
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param w
	 *            width
	 * @param h
	 *            height
	 */
	public void setSize(int x, int y, int w, int h) {

		// Right and bottom are derived from the size; for example, setSize(10, 20, 50, 24) gives
		// left 10, top 20, right 60, bottom 44.
		rect.set(x, y, x + w, y + h);

		this.w = w;
		this.h = h;
	}

	/**
	 * Change width and height
	 * 
	 * @param w
	 *            width
	 * @param h
	 *            height
	 */
	public void setSize(int w, int h) {

		// Only stores the size; rect keeps its old edges until the next setPosition or
		// setPositionToRight applies w and h.
		this.w = w;
		this.h = h;
	}

	/**
	 * change X, Y position
	 * 
	 * @param l
	 *            x to move the view
	 * @param t
	 *            Y to move the view
	 */
	public void setPosition(int l, int t) {
		// Rebuilds all four edges from the stored w and h; for example, with w 50 and h 24,
		// setPosition(5, 10) gives (5, 10, 55, 34).
		rect.top = t;
		rect.left = l;
		rect.bottom = rect.top + this.h;
		rect.right = rect.left + this.w;
	}


	private static void initPaint() {
		if (!initPaint) {
			initPaint = true;
			borderPaint.setARGB(255, 255, 255, 255);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2);
			borderPaint.setAntiAlias(true);
			borderPaint.setTextSize(14);


			backPaint.setARGB(255, 0, 0, 0);
			backPaint.setStyle(Paint.Style.FILL);
			backPaint.setAntiAlias(true);

			// An alpha of 192 out of 255 makes this grey fill partly transparent, so whatever lies
			// under it stays visible.
			hiBackPaint.setARGB(192, 127, 127, 127);
			hiBackPaint.setStyle(Paint.Style.FILL);
			hiBackPaint.setAntiAlias(true);
			hiBackPaint.setDither(true);

            hiBackPaint2.setARGB(255, 80, 80, 80);
            hiBackPaint2.setStyle(Paint.Style.FILL);
            hiBackPaint2.setAntiAlias(true);
            hiBackPaint2.setDither(true);


			txtPaint.setARGB(200, 255, 255, 255);
			txtPaint.setTypeface(Typeface.MONOSPACE);
			txtPaint.setAntiAlias(true);
			txtPaint.setDither(true);

			txtPaintRed.setARGB(127, 255, 55, 55);
			txtPaintRed.setTypeface(Typeface.MONOSPACE);
			txtPaintRed.setAntiAlias(true);


            messageTxtPaint.setColor(Color.WHITE);
			messageTxtPaint.setTypeface(Typeface.MONOSPACE);
            messageTxtPaint.setAntiAlias(true);
            messageTxtPaint.setTextSize(34.0f);
            messageTxtPaint.setDither(true);
            // setColor also sets alpha to opaque, so the alpha must be set after it for 180 to
            // take effect; the same ordering applies to the setAlpha calls on the button and flash
            // paints.
            messageTxtPaint.setAlpha(180);


			txtPaintMuted.setColor(Color.GRAY);
			txtPaintMuted.setAntiAlias(true);

			txtPaint2.setColor(Color.WHITE);
			txtPaint2.setAntiAlias(true);
			txtPaint2.setTextSize(20);

			fillPaint.setARGB(192, 255, 255, 0);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAntiAlias(true);
			
			wavePaint.setARGB(192, 0, 255, 0);
			wavePaint.setStrokeWidth(2);
			wavePaint.setAntiAlias(true);
			
			bigTxtPaint.setAntiAlias(true);
			bigTxtPaint.setTextSize(24.0f);
			bigTxtPaint.setTypeface(Typeface.MONOSPACE);
			bigTxtPaint.setColor(Color.WHITE);
			
			txtPaintGreen.setAntiAlias(true);
			txtPaintGreen.setTextSize(24.0f);
			txtPaintGreen.setTypeface(Typeface.MONOSPACE);
			txtPaintGreen.setColor(Color.GREEN);
			
			
			surlignePaint.setColor(Color.WHITE);
			surlignePaint.setStrokeWidth(8);
			surlignePaint.setStyle(Paint.Style.STROKE);
			surlignePaint.setAntiAlias(true);
			
			surligneHiPaint.setARGB(192, 127, 127, 127);
			surligneHiPaint.setStrokeWidth(8);
			surligneHiPaint.setStyle(Paint.Style.STROKE);
			surligneHiPaint.setAntiAlias(true);
			
			
			
			paintFrameBar.setColor(Color.RED);
			
			paintLoopNote.setColor(Color.RED);
			paintMeasureNote.setColor(Color.GRAY);
			
			paintVelo0Note.setColor(Color.BLACK);
			paintVelo1Note.setColor(Color.GREEN);
			paintVelo2Note.setColor(Color.BLUE);




            paintGreenBtn.setColor(Color.GREEN);
			paintGreenBtn.setAntiAlias(true);
			paintGreenBtn.setAlpha(80);
            paintGreenBtn.setDither(true);
            // Blur radius 24 with no x or y offset, giving an even light grey glow around shapes
            // drawn with this paint.
            paintGreenBtn.setShadowLayer(24.0f, 0.0f, 0.0f, Color.LTGRAY);

            paintOrangeBtn.setARGB(255 , 255, 27, 27);
			paintOrangeBtn.setAntiAlias(true);
			// Overrides the 255 alpha just given by setARGB, so the final alpha is 80.
			paintOrangeBtn.setAlpha(80);
            paintOrangeBtn.setDither(true);
            paintOrangeBtn.setShadowLayer(24.0f, 0.0f, 0.0f, Color.LTGRAY);

            paintFlash.setARGB(20 , 27, 27, 27);
            paintFlash.setAntiAlias(true);
            paintFlash.setAlpha(20);
            paintFlash.setDither(true);
            paintFlash.setShadowLayer(4.0f, 0.0f, 0.0f, Color.LTGRAY);


            paintGreenBorderBtn.setARGB(125 , 192, 192, 192);
            paintGreenBorderBtn.setStyle(Paint.Style.STROKE);

            paintGreenBorderBtn.setStrokeWidth(2);
            paintGreenBorderBtn.setAntiAlias(true);
            paintGreenBorderBtn.setTextSize(14);

		}
	}
	
	
	/**
	 * Get objects rect
	 * 
	 * @return rect
	 */
	public Rect getRect() {
		return rect;
	}
	
	
	protected void drawCenterText(Canvas canvas, String txt, Paint p) {
		// Text bounds are measured relative to the baseline origin, so their centre is an offset
		// to subtract from the target point.
		p.getTextBounds(txt, 0, txt.length(), bounds);

		int x = rect.left + rect.width() / 2 - bounds.centerX();
		int y = rect.top + rect.height() / 2 - bounds.centerY();

		canvas.drawText(txt, x, y, p);
	}

    protected void drawTopText(Canvas canvas, String txt, Paint p) {
        p.getTextBounds(txt, 0, txt.length(), bounds);

        int x = rect.left + rect.width() / 2 - bounds.centerX();
        // The baseline sits 8 pixels above rect.top, so the text is drawn outside the view, just
        // above it.
        int y = rect.top -8;

        canvas.drawText(txt, x, y, p);
    }
    //Return first line text position
    protected int drawTopTextIn(Canvas canvas, String txt, Paint p) {
        p.getTextBounds(txt, 0, txt.length(), bounds);

        int x = rect.left + rect.width() / 2 - bounds.centerX();
        // The baseline sits one measured text height below rect.top, so the glyph tops land near
        // the top edge. The returned y lets the caller place the next line below it.
        int y = rect.top +bounds.height();


        canvas.drawText(txt, x, y, p);
        return y;
    }
	protected void drawCenterTextDn(Canvas canvas, String txt, Paint p) {
		p.getTextBounds(txt, 0, txt.length(), bounds);

		int x = rect.left + rect.width() / 2 - bounds.centerX();
		// Same horizontal centring, but the vertical centre is on the three-quarter line, for
		// example y 30 in a rect from 0 to 40.
		int y = rect.top + rect.height() * 3 / 4 - bounds.centerY();

		canvas.drawText(txt, x, y, p);
	}
	


	protected void drawCenterTextUp(Canvas canvas, String txt, Paint p) {
		p.getTextBounds(txt, 0, txt.length(), bounds);

		int x = rect.left + rect.width() / 2 - bounds.centerX();
		// Centres the text on the quarter line, for example y 10 in a rect from 0 to 40.
		int y = rect.top + rect.height() / 4 - bounds.centerY();

		canvas.drawText(txt, x, y, p);
	}



	/**
	 * Copies the edges as given and leaves w and h unchanged, so a later setPosition resizes the
	 * view back to the stored w and h.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		rect.top = t;
		rect.left = l;
		rect.right = r;
		rect.bottom = b;

	}




	public void setPositionToRight(Context context) {
		// Example: with a display width of 480 and w 50, left is 426 and right is 476, which
		// leaves a 4 pixel margin on the right; top and bottom are not touched.
		int w_screen = BarManager.getInstance().getDisplayWidth(context);
		rect.left = w_screen - (w + 4);
		rect.right = rect.left + w;
	}
	

	public boolean isXYInControl(float eventX, float eventY) {
		// Uses strict comparisons, so a point exactly on an edge counts as outside, and a hidden
		// view never matches a point.
		return (isVisible()
				&& eventY > getRect().top && eventY < getRect().bottom
				&& eventX > getRect().left && eventX < getRect().right);

	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}


	/**
	 * Measured from rect rather than the w field, so it reflects onLayout and setSize(x, y, w, h)
	 * but not setSize(w, h).
	 */
	public int getWidth(){
		return this.rect.right-this.rect.left;
	}
	
	public int getHeight(){
		return this.rect.bottom-this.rect.top;
	}
	
	
	public int getLeft()
	{
		return rect.left;
	}
	
	public int getTop()
	{
		return rect.top;
	}
	
	public int getBottom()
	{
		return rect.bottom;
	}
	
	public int getRight()
	{
		return rect.right;
	}
	
	
	
	/**
	 * Returns the shared instance itself, so callers must restore any setting they change.
	 */
	public static Paint getBorderPaint(){
		return borderPaint;
	}
	
	public static Paint getTxtPaint(){
		return txtPaint;
	}
	
	public static Paint getBackPaint(){
		return backPaint;
	}
	
	public static Paint getWavePaint(){
		return wavePaint;
	}

	public static Paint getHiBackPaint(){
		return hiBackPaint;
	}

	public static Paint getBigTxtPaint(){
		return bigTxtPaint;
	}
	
	public static Paint getTxtPaint2(){
		return txtPaint2;
	}

	public static Paint getPaintFrameBar(){
		return paintFrameBar;
	}

    public static Paint getHiBackPaint2(){
        return hiBackPaint2;
    }
	
	public static Paint getSurlignePaint(){
		return surlignePaint;
	}

    public static Paint getSurligneHiPaint(){
        return surligneHiPaint;
    }
    public static Paint getMessageTxtPaint(){

        return messageTxtPaint;
    }

	/**
	 * Not touched by initPaint, so this paint keeps the default Paint settings.
	 */
	public static Paint getBitmapPaint() {
		return bitmapPaint;
	}

	public static Paint getTxtPaintMuted(){
		return txtPaintMuted;
	}

	public static Paint getPaintLoopNote(){
		return paintLoopNote;
	}
	
	public static Paint getPaintMeasureNote(){
		return paintMeasureNote;
	}

	public static Paint getPaintVelo1Note() {
		return paintVelo1Note;
	}

	public static Paint getPaintVelo2Note() {
		return paintVelo2Note;
	}

	public static Paint getPaintVelo0Note() {
		return paintVelo0Note;
	}

	public static Paint getTxtPaintRed() {
		return txtPaintRed;
	}

	public static Paint getTxtPaintGreen() {
		return txtPaintGreen;
	}

    public static Paint getPaintGreenBtn() {
        return paintGreenBtn;
    }

    public static Paint getPaintGreenBorderBtn() {
        return paintGreenBorderBtn;
    }

    public static Paint getPaintOrangeBtn() {
        return paintOrangeBtn;
    }
    public static Paint getPaintFlash() {
        return paintFlash;
    }
}
