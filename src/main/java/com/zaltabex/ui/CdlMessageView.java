/*
 * Draws a message centered in a rounded box and, once a title is set, a progress panel with the
 * title, a filled bar and a percentage. show stores the message and mode, then starts a runnable
 * that steps displayState and invalidates. updateProgress stores the title and percent and posts
 * an invalidate through the view's handler. draw layers the base drawing, the message, then the
 * panel, reusing the shared textBounds, boundsRect and progressRect.
 */
package com.zaltabex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;

public class CdlMessageView extends CdlView {

    String message = "";
    private String title = "";
    public static int MODE_NORMAL = 1;
    public static int MODE_HIGHLIGHT = 2;
    private int mode;
    private int progress;

    Handler handler = new Handler();

    public CdlMessageView(Context context) {
        super(context);
        init(context);

    }

    public CdlMessageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);

    }

    public CdlMessageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);

    }

    /**
     * Each run increments displayState and invalidates, then reposts after 2000 / message.length()
     * ms while displayState is below the length, so a 10-character message reposts every 200 ms.
     * With an empty message displayState reaches 3, the check fails, and the division never runs.
     */
    private Runnable refresher = new Runnable() {
        @Override
        public void run() {
            displayState++;
            invalidate();
            if (displayState < message.length()) {
                handler.postDelayed(refresher, 2000 / message.length());
            }
        }
    };

    private void init(Context context) {
    }

    protected int displayState;

    public void show(String message, int mode) {
        this.mode = mode;
        this.message = message;
        this.invalidate();
        // displayState is set after the message, so the first run starts from 2 and checks 3
        // against the new length.
        displayState = 2;
        refresher.run();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        draw(canvas, 0);
    }

    @Override
    public void draw(Canvas canvas, int canvasType) {
        super.draw(canvas, canvasType);

        if (message.length() > 0) {
            drawMessage(canvas);
        }

        drawProgress(canvas);
    }

    protected void drawProgress(Canvas canvas) {
        if (title.length() < 1) {
            return;
        }

        int styleRound = getWidth() / 100;
        int radiusX = getWidth() / 100;
        int inset = getWidth() / 4;

        Paint normal = ItemStyles.getTextPaint(title.length(), getWidth() / 6, getHeight());
        normal.getTextBounds(title, 0, title.length(), textBounds);

        int margin = textBounds.height() / 2;

        // Example with height 400 and text height 20: textTop 180, margin 10, textAnchor 210,
        // textBottom 230, so the title sits above 210 and the bar runs from 210 to 240.
        int textLeft = getWidth() / 4;
        int textRight = getWidth() - getWidth() / 4;
        int textTop = getHeight() / 2 - textBounds.height();
        int textAnchor = textTop + textBounds.height() + margin;
        int textBottom = textAnchor + textBounds.height();

        boundsRect.set(textLeft - margin, textTop - margin, textRight + margin, 2 * margin + textBottom);
        canvas.drawRect(boundsRect, ItemStyles.getBackgroundPaint());

        progressRect.set(textLeft, textAnchor, textRight, textBottom + margin);
        canvas.drawRoundRect(progressRect, radiusX, styleRound, ItemStyles.getTrackPaint());

        // The fill spans progress percent of the track, e.g. width 400 gives 100 to 300, and 50
        // fills to 200.
        progressRect.set(textLeft, textAnchor, textLeft + (textRight - textLeft) * progress / 100, textBottom + margin);
        canvas.drawRoundRect(progressRect, radiusX, styleRound, ItemStyles.getHighlightPaint());

        boundsRect.set(textLeft, textTop, textRight, textAnchor);
        drawTextInRect(canvas, title, normal);

        String progressText = progress + " %";
        boundsRect.set(textLeft, textAnchor + margin, textRight, textBottom);
        drawTextInRect(canvas, progressText, normal);

        // boundsRect was reused for text placement, so the outer box is set again before the
        // border goes on top.
        boundsRect.set(textLeft - margin, textTop - margin, textRight + margin, 2 * margin + textBottom);
        canvas.drawRoundRect(boundsRect, radiusX, styleRound, ItemStyles.getBorderPaint());
    }

    protected void drawMessage(Canvas canvas) {
        if (message.length() > 0) {
            Selectable.getDrawRect().set(0, 0, getWidth(), getHeight());
            if (mode == MODE_HIGHLIGHT) {
                drawCenteredText(canvas, message, ItemStyles.getHighlightPaint());
            } else {
                drawCenteredText(canvas, message, ItemStyles.getTextPaint(message.length(), getWidth() / 8, getHeight() / 8));
            }
        }
    }

    private void drawCenteredText(Canvas canvas, String text, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Subtracting the bounds' center moves the glyphs' middle onto the view's center, since
        // text bounds are measured from the baseline origin.
        int textX = getWidth() / 2 - textBounds.centerX();
        int textY = getHeight() / 2 - textBounds.centerY();

        int styleRound = getWidth() / 100;
        int radiusX = styleRound;
        int margin = styleRound * 3;
        int offsetX = getWidth() / 2 - textBounds.centerX();
        int offsetY = getHeight() / 2 - textBounds.centerY();
        // The box is the shifted text bounds grown by a margin of three hundredths of the width,
        // drawn behind the text with its border after.
        boundsRect.set(textBounds.left + offsetX - margin, textBounds.top + offsetY - margin, textBounds.right + offsetX + margin, textBounds.bottom + offsetY + margin);
        canvas.drawRoundRect(boundsRect, radiusX, styleRound, ItemStyles.getBackgroundPaint());
        canvas.drawText(text, textX, textY, paint);
        canvas.drawRoundRect(boundsRect, radiusX, styleRound, ItemStyles.getBorderPaint());
    }

    /**
     * Posted rather than called, so the invalidate runs on the handler's thread.
     */
    private class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            CdlMessageView.this.invalidate();
        }
    }

    public void updateProgress(float minimumValue, float maximumValue, float progressValue, String title) {
        this.title = title;
        // Maps the value to a 0 to 100 percent, e.g. min 0, max 50, value 25 gives 50. If min
        // equals max the float result is NaN or infinite and the cast yields 0 or an int extreme.
        this.progress = (int) (100.0F * (progressValue - minimumValue) / (maximumValue - minimumValue));
        // getHandler returns null while the view is detached, and then no redraw is posted here.
        if(getHandler()!=null) {
            getHandler().post(new ProgressUpdater());
        }
    }

}
