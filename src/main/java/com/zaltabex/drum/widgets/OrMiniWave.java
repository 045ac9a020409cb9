/*
 * Small panel that draws a background and a border. It keeps a frame number and an active flag
 * that click toggles.
 */
package com.zaltabex.drum.widgets;

import android.graphics.Canvas;

import com.zaltabex.dmlib.widget.OrView;

public class OrMiniWave extends OrView
{
    private int frameNum = 0;
    private boolean active = false;

    public void draw(Canvas canvas)
    {
        if (isVisible())
        {
            canvas.drawRect(rect, getBackPaint());
            canvas.drawRect(rect, getBorderPaint());

            drawWave(canvas);

        }
    }

    private void drawWave(Canvas canvas)
    {
    }


    /**
     * Only stores the value; draw does not read it.
     */
    public void setFrame(int frameNum)
    {
        this.frameNum = frameNum;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void click()
    {
        setActive(!isActive());
    }
}
