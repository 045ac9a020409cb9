/*
 * Tempo box that displays the song's tempo and derives a tap tempo from a series of clicks.
 */
package com.zaltabex.drum.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.dmlib.widget.OrView;

public class OrTempoTap extends OrView
{
    private int state = 0;
    private long lastUpdate;
    private long tap1delay = 0;
    private long tap2delay = 0;
    private int tapTempo;
    private Rect rect2 = new Rect();

    /**
     * Starts with a 10x10 size at the origin until a real size is set.
     */
    public OrTempoTap()
    {
        super();
        setSize(0,0,10,10);
    }

    public void draw(Canvas canvas)
    {
        if(isVisible())
        {
            canvas.drawRect(rect, getBackPaint());
            canvas.drawRect(rect, getBorderPaint());


            // Highlights the upper half of the box, inset 4 px on each side.
            rect2.top = rect.top+4;
            rect2.left= rect.left+4;
            rect2.right = rect.right-4;
            rect2.bottom = rect.centerY()-4;

            canvas.drawRect(rect2, getHiBackPaint());
            drawCenterTextUp(canvas, "BPM", getTxtPaint());

            // Shows the song's tempo, not the tapped one.
            if(Model.getInstance().getSong() != null)
                drawCenterTextDn(canvas, ""+Model.getInstance().getSong().getTempo(), getTxtPaintGreen());
        }
    }


    private View.OnClickListener onClickListener;


    public void setOnClickListener(View.OnClickListener l)
    {
        onClickListener = l;
    }

    public View.OnClickListener getOnClickListener()
    {
        return onClickListener;
    }



    /**
     * Each tap round is four clicks. Clicks 0-2 record the start time and two intervals. Click 4
     * computes the tempo, then resets and also serves as the first tap of the next round.
     */
    public void click()
    {
        long curTime = System.currentTimeMillis();
        if(state >= 3)
        {
            state =0;
            computeDelay();
        }

        if(state == 0)
        {
            lastUpdate = curTime;
        }

        if(state == 2)
        {
            tap2delay = curTime-lastUpdate;
            lastUpdate = curTime;
        }

        if(state == 1)
        {
            tap1delay = curTime-lastUpdate;
            lastUpdate = curTime;
        }

        state++;
    }

    /**
     * Averages the two intervals in milliseconds and converts to beats per minute with integer
     * division. For example, 500 and 520 ms average to 510, and 60000/510 gives 117. If either
     * interval is 10 ms or less, the previous tempo is kept.
     */
    private void computeDelay()
    {
        if(tap1delay>10 && tap2delay > 10)
        {
            tapTempo = (int) (tap1delay + tap2delay)/2;
            tapTempo = 60000/tapTempo;
        }
    }

    public int getTapTempo()
    {
        return tapTempo;
    }
}
