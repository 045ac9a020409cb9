/*
 * Horizontal progress bar that you drag to pick an integer in the range from minVal to maxVal. It
 * draws that value with a unit. A touch sets the progress from x, converts it to the value and
 * passes the raw progress to the listener, while setValue goes the other way and redraws.
 */
package com.zaltabex.dmlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

public class OrSlider extends ProgressBar {

    private static int padding = 2;

    private Paint mPaint;
    private int currentVal;
    /**
     * Default range 100 to 280 unless setMinVal or setMaxVal change it.
     */
    private int maxVal = 280;
    private int minVal = 100;
    private OrSlider.OnProgressChangeListener listener;
    private String unit=" semitones";

    public interface OnProgressChangeListener {
        public void onProgressChanged(View v, int progress);
    }

    public OrSlider(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public OrSlider(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setOnProgressChangeListener(OrSlider.OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        // Text starts 10 pixels from the left, about halfway down.
        canvas.drawText(currentVal+unit, 10, height / 2 + 4, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {

            float x_mouse = event.getX() - padding;
            float width = this.getWidth() - padding * 2;

            // For max 100 and a view 204 wide, touching x 97 gives x_mouse 95, and (5 + 95) / 200
            // times 100 is 50.
            int progress = Math.round(this.getMax() * ((5.0f + x_mouse) / width));

            if (progress < 0)
                progress = 0;
            if (progress > getMax())
                progress = getMax();

            // Progress is clamped first, so currentVal stays between minVal and maxVal.
            setProgress(progress);
            currentVal=getValFromProgress(progress);
            // The listener receives progress, not the converted value.
            if (listener != null) listener.onProgressChanged(this, progress);
        }

        // Every touch event is consumed, including ones that change nothing.
        return true;
    }


    private int getValFromProgress(int progressVal) {
        int tVal = maxVal-minVal;        
    	// Integer maths with the multiply first; the range 100 to 280 with progress 50 of 100
    	// gives 180 * 50 / 100 + 100 = 190.
    	return tVal*progressVal/getMax()+minVal;
    }
    
    
    private int getProgressFromVal(int val) {
        int tVal = maxVal-minVal;
    	// Inverse mapping, where 190 gives 90 * 100 / 180 = 50; minVal equal to maxVal makes this
    	// an integer division by zero.
    	return (val-minVal)*getMax()/tVal;
    }
    

    public int getCurrentVal() {
    	return currentVal;
    }

    
    /**
     * Changes only the shown number; the bar and the redraw are left to setValue.
     */
    public void setCurrentVal(int currentVal) {
    	this.currentVal = currentVal;
    }


    public void setMaxVal(int maxVal) {
    	this.maxVal = maxVal;
    }


    public void setMinVal(int minVal) {
    	this.minVal = minVal;
    }


    public void setUnit(String unit) {
    	this.unit = unit;
    }

    
	public int getValue() {
		return this.currentVal;
	}


	public void setValue(int val) {
		this.currentVal = val;
		this.setProgress(getProgressFromVal(val));
		invalidate(0, 0, getWidth(), getHeight());        
	}

}
