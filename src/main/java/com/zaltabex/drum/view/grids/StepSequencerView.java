/*
 * Draws the current pattern as a grid of 8 track rows by steps columns (beats times steps per
 * beat), with a track list drawn by a Dimens instance on the left, and turns taps, long presses
 * and scrolls into note edits or offset changes. The view keeps its state in static AppModel and
 * EngineModel values: cell size, row and step offsets, and the current pattern. onDraw pushes the
 * grid bounds to EngineModel and then paints its layers. The touch callbacks map pixels to a step
 * and track with xToColumn and yToRow, edit notes through toggleStepAt, and invalidate so the next
 * onDraw shows the change.
 */
package com.zaltabex.drum.view.grids;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Note;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.SongStepNotesManager;
import com.zaltabex.drum.style.ColorPalette;
import com.zaltabex.drum.view.tracklist.Dimens;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.ItemStyles;

/**
 * This View displays a Pattern (group of notes) as a grid of steps and tracks.
 * It supports scrolling and edition of notes by tap or long press.
 */
public class StepSequencerView extends CdlMessageView {

    /**
     * One rectangle reused for cells, bar columns and the playhead, so drawing allocates nothing
     * per cell.
     */
    RectF cellRect = new RectF();
    Rect scratchRect = new Rect();
    Rect spareRect = new Rect();
    Rect barRect = new Rect();
    /**
     * toggleStepAt returns this same instance every time, so a caller must use it before the next
     * call overwrites it.
     */
    private Rect emptyRect = new Rect();
    private int defaultHeight = 50;
    private Dimens trackListView;
    /**
     * Static, so the playhead column is shared by every instance of this view; setPatternStep on
     * any one of them moves it for all.
     */
    private static int currentStep;

    public StepSequencerView(Context context) {
        super(context);
        initView(context);
    }

    public StepSequencerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StepSequencerView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        trackListView = new Dimens(context);
        setCdlLayoutType(2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        DebugLog.log("StepSequencerView", "OnDraw:StepSequencerView");
        // Every draw step divides by the cell size or dereferences the current pattern, so nothing
        // is drawn until both are available.
        if (AppModel.getCellHeight() == 0 || EngineModel.getCurrentPattern() == null) {
            // View Scale not yet set, don't show anything
            return;
        }
        // Runs on every draw so EngineModel always holds bounds that match the view's current
        // size.
        updateBounds();
        canvas.drawRect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom(),
                ColorPalette.getBackgroundPaint());

        // Place the track list on the left
        trackListView.setBounds(0, 0, Dimens.getListWidth(), getHeight());
        // Draw bars Ids
        drawBarNumbers(canvas);
        // Notes are drawn before the grid, so the grid outlines sit on top of the note fills.
        drawNotes(canvas);
        drawGrid(canvas);
        trackListView.draw(canvas);
        drawHorizontalScroll(canvas);
        drawVerticalScroll(canvas);

        super.onDraw(canvas);
    }

    public void updateBounds() {
        // Set the grid bounds in the engine model
        int left = getLeft() + Dimens.getListWidth() + 4;
        int right = getRight() - 4;
        EngineModel.setGridBounds(left, getTop(), right, getHeight(), (EngineModel
                .getCurrentPattern().getBeatCount() * AppModel.getStepsPerBeat()), 8);
    }

    private void drawVerticalScroll(Canvas canvas) {
        int top = getHeight();
        int bottom = getHeight();
        bottom -= 0;
        barRect.set(0, 0, 4, top);
        canvas.drawRect(barRect, ColorPalette.getScrollTrackPaint());

        // scaleY is the number of visible rows. The thumb spans height*rowOffset/8 to
        // height*(visibleRows+rowOffset)/8: height 400 and cellHeight 100 give 4 visible rows, and
        // rowOffset 2 gives a thumb from 100 to 300 on the 4 px track at x 0..4.
        float scaleY = ((float) bottom / (float) AppModel.getCellHeight());
        top = (int) (((float) bottom * //
                AppModel.getRowOffset()) / 8) + 0;
        bottom = (int) ((scaleY + AppModel.getRowOffset())
                * (float) bottom / 8);
        barRect.set(0, top, 4, bottom);
        canvas.drawRect(barRect, ColorPalette.getScrollThumbPaint());
    }

    private void drawHorizontalScroll(Canvas canvas) {
        int left = getLeft() + Dimens.getListWidth();
        // top here holds the track's right edge and right holds the track's length in pixels.
        int top = getRight() - 4;
        int right = top - left;
        int bottom = getHeight();
        // The track is an 8 px strip along the bottom of the view.
        barRect.set(left, bottom - 8, top, bottom);
        canvas.drawRect(barRect, ColorPalette.getScrollTrackPaint());
        float scaleX = ((float) (getWidth() - Dimens.getListWidth()) / (float) AppModel
                .getCellWidth());
        // The thumb starts at the track start plus length*stepOffset/columns. Width 900, list 100
        // and getLeft 0 give a track of 100..896 (length 796). With 32 columns and stepOffset 8
        // the thumb starts at 299. At cellWidth 50, 16 columns are visible, so the thumb is 398
        // long and ends at 697.
        left += (int) (((float) right * AppModel.getStepOffset()) / ((float) (EngineModel
                .getCurrentPattern().getBeatCount() * AppModel.getStepsPerBeat())));
        // Thumb length is visible columns scaled to the track, then shifted by left.
        right = (int) (scaleX * (float) right // scroll bar
                // max length
                / ((float) (EngineModel.getCurrentPattern().getBeatCount() * AppModel.getStepsPerBeat())));
        right += left;
        barRect.set(left, bottom - 8, right, bottom);
        canvas.drawRect(barRect, ColorPalette.getScrollThumbPaint());
    }

    private void drawGrid(Canvas canvas) {
        if (EngineModel.getCurrentPattern() == null)
            return;
        float cellHeight = AppModel.getCellHeight();
        float cellWidth = AppModel.getCellWidth();
        float rowOffset = AppModel.getRowOffset();
        float stepOffset = AppModel.getStepOffset();
        int listWidth = Dimens.getListWidth();
        float maxy;
        if (((AppModel.getSong().getTracks().length - rowOffset)
                * cellHeight) > getHeight())
            maxy = getHeight();
        float maxx;
        if ((listWidth + ((EngineModel.getCurrentPattern().getBeatCount() * AppModel.getStepsPerBeat()) - stepOffset)
                * cellWidth) > getWidth())
            maxx = getWidth();
        // Iteration starts at the truncated offsets, and cells are placed relative to the
        // fractional offsets, so a fractional scroll shifts the first column or row partly off
        // screen.
        for (int x = (int) (stepOffset); x < (EngineModel.getCurrentPattern().getBeatCount() * AppModel.getStepsPerBeat()); x++)
            for (int y = (int) (rowOffset); y < 8; y++) {
                if (((y - rowOffset) * cellHeight) + 0 > 8 * cellHeight)
                    return;
                // Returning rather than skipping works because columns are the outer loop and grow
                // left to right: once one column's right edge passes the width, every later one
                // does too. A partly visible last column is not outlined.
                if ((x + 1 - stepOffset) * cellWidth - 0 + listWidth > getWidth())
                    return;
                cellRect.set(((x - stepOffset) * cellWidth) + 0 + listWidth,
                        ((y - rowOffset) * cellHeight) + 0, ((x + 1 - stepOffset)
                                * cellWidth)
                                - 0 + listWidth, ((y + 1 - rowOffset)
                                * cellHeight)
                                - 0
                );
                canvas.drawRect(cellRect, ColorPalette.getGridPaint());
            }
    }

    private void drawBarNumbers(Canvas canvas) {
        if (EngineModel.getCurrentPattern() == null)
            return;
        Pattern pattern = EngineModel.getCurrentPattern();
        float cellHeight = AppModel.getCellHeight();
        float cellWidth = AppModel.getCellWidth();
        float rowOffset = AppModel.getRowOffset();
        float stepOffset = AppModel.getStepOffset();
        int listWidth = Dimens.getListWidth();

        // Steps by one bar (beatsPerBar*stepsPerBeat columns). For each bar this shades its first
        // column from the top down to the bottom of row 8 and writes the 1-based bar number in the
        // top cell row. With 4 beats per bar and 4 steps per beat, i takes 0, 16, ... and the
        // labels are 1, 2, ...
        for (int i = 0; i < pattern.getBeatCount() * AppModel.getStepsPerBeat(); i += //
                (pattern.getBeatsPerBar() * AppModel.getStepsPerBeat())) {
            int x = (int) (((i - stepOffset) * cellWidth) + 0 + listWidth);
            cellRect.set(x, 0,
                    x + cellWidth, (8 - rowOffset) * cellHeight
            );
            canvas.drawRect(cellRect, ColorPalette.getBarPaint());
            textRect.set(x, 0,
                    x + cellWidth, cellHeight
            );
            drawTextInRect(canvas, "" + ((i / (pattern.getBeatsPerBar() * AppModel.getStepsPerBeat())) + 1),
                    ItemStyles.getTextStyle(3, (int) cellHeight, (int) cellWidth * 2));

        }

        // The second row labels every column with its 1-based position inside its bar, so with 16
        // steps per bar column 16 shows 1 again.
        for (int i = 0; i < pattern.getBeatCount() * AppModel.getStepsPerBeat(); i++) {
            int x = (int) (((i - stepOffset) * cellWidth) + 0 + listWidth);
            textRect.set(x, cellHeight,
                    x + cellWidth, cellHeight * 2
            );
            drawTextInRect(canvas,
                    "" + ((i % (pattern.getBeatsPerBar() * AppModel.getStepsPerBeat())) + 1),
                    ItemStyles.getTextStyle(3, (int) cellHeight, (int) cellWidth));
        }
        // currentStep is multiplied by stepsPerBeat, so it counts beats: currentStep 3 at 4 steps
        // per beat highlights column 12 down the full grid height.
        if (Player.isPlaying()) {
            // Show current step
            cellRect.set(((currentStep * AppModel.getStepsPerBeat()) - stepOffset) * cellWidth + 0
                    + listWidth, 0, cellWidth * ((currentStep * AppModel.getStepsPerBeat()) + 1 - stepOffset)
                    + 0 + listWidth, cellHeight * (8 - rowOffset));
            canvas.drawRect(cellRect, ItemStyles.getHighlightPaint(1));
        }

    }

    private void drawNotes(Canvas canvas) {
        if (EngineModel.getCurrentPattern() == null)
            return;
        Pattern pattern = EngineModel.getCurrentPattern();
        DebugLog.log("StepSequencerView", "draw notes pattern " + pattern.getName());
        Note note;
        int listWidth = Dimens.getListWidth();
        float cellHeight = AppModel.getCellHeight();
        float cellWidth = AppModel.getCellWidth();
        float rowOffset = AppModel.getRowOffset();
        float stepOffset = AppModel.getStepOffset();
        int cMargin = 2;
        // Same traversal and early exits as drawGrid, but each cell is inset by cMargin so the
        // note fill stays inside the grid lines.
        for (int x = (int) (stepOffset); x < (pattern.getBeatCount() * AppModel.getStepsPerBeat()); x++)
            for (int y = (int) (rowOffset); y < 8; y++) {
                if (((y - rowOffset) * cellHeight) + cMargin > 8 * cellHeight)
                    return;
                if ((x + 1 - stepOffset) * cellWidth - cMargin + listWidth > getWidth())
                    return;
                cellRect.set(((x - stepOffset) * cellWidth) + cMargin + listWidth,
                        ((y - rowOffset) * cellHeight) + cMargin, ((x + 1 - stepOffset)
                                * cellWidth)
                                - cMargin + listWidth, ((y + 1 - rowOffset)
                                * cellHeight)
                                - cMargin
                );
                // Column x maps to bar x/stepsPerBar and to a position within the bar of
                // (256/stepsPerBar)*(x%stepsPerBar), truncated to int. With 16 steps per bar,
                // column 21 maps to bar 1, position 80.
                note = pattern.getNote(x / (pattern.getBeatsPerBar() * AppModel.getStepsPerBeat()),
                        (int) ((256f / (pattern.getBeatsPerBar() * AppModel.getStepsPerBeat()))
                                * (x % (pattern.getBeatsPerBar() * AppModel.getStepsPerBeat()))), y);

                if (note != null) {
                    // The thresholds match the velocities toggleStepAt assigns (0.4, 0.6, 0.99),
                    // so each tap stage shows a different paint.
                    if (note.getVelocity() <= 0.4F)
                        canvas.drawRoundRect(cellRect, 10, 10, ColorPalette.getLowNotePaint());
                    else if (note.getVelocity() <= 0.6F)
                        canvas.drawRoundRect(cellRect, 10, 10, ColorPalette.getMediumNotePaint());
                    else if (note.getVelocity() > 0.6F)
                        canvas.drawRoundRect(cellRect, 10, 10, ColorPalette.getHighNotePaint());

                    // Tie and disabled overlays are painted after the velocity fill, so both can
                    // cover it on the same note.
                    if (note.isTied())// tie
                        canvas.drawRoundRect(cellRect, 10, 10, ColorPalette.getTiePaint());
                    if (note.isDisabled())// disabled
                        canvas.drawRoundRect(cellRect, 10, 10, ColorPalette.getDisabledPaint());
                }
            }

    }

    /**
     * Modify the note at the given pattern step and track. Long press: add a
     * disabled note, or take the existing note out of the pattern and disable it.
     * Tap: add a low velocity note or change its velocity low->accented->high,
     * then remove it.
     *
     * @param step   the step column
     * @param track  the track row
     * @param create true for a long press, false for a tap
     * @return the area to redraw
     */
    private Rect toggleStepAt(int step, int track, boolean create) {
        Note note = null;

        // check that the pattern is ok
        if (EngineModel.getCurrentPattern() == null)
            return emptyRect;
        Pattern pattern = EngineModel.getCurrentPattern();

        // Out-of-range input changes nothing, but the whole view is still returned as the area to
        // redraw.
        if (step >= pattern.getBeatCount() * AppModel.getStepsPerBeat()
                || track >= 8 || step < 0 || track < 0) {
            // Computed step is out of bound
        } else {
            // Uses the same bar and position mapping as drawNotes, so an edit lands on the note
            // drawn under the touch.
            int nbT = (step / (pattern.getBeatsPerBar() * AppModel.getStepsPerBeat()));
            int nbS = (int) ((256f / (pattern.getBeatsPerBar() * AppModel.getStepsPerBeat()))
                    * (step % (pattern.getBeatsPerBar() * AppModel.getStepsPerBeat())));
            note = pattern.getNote(nbT, nbS, track);

            if (create) {
                if (note == null) {
                    note = new Note(0, 0.4F, true, false, 0,
                            false);
                    EngineModel.addNote(pattern, track, nbT,
                            nbS, note);
                } else {
                    // The note was fetched before extraction, so the local reference can still be
                    // changed after it leaves the pattern.
                    pattern.extractNote(nbT, nbS, track);
                    note.setDisabled(true);
                    // Changes made directly on a Note, rather than through EngineModel.addNote or
                    // removeNote, are followed by notesChanged.
                    SongStepNotesManager.notesChanged();
                }
            } else {
                if (note == null) {
                    // Normal velocity
                    note = new Note(0, 0.4F, false, false, 0,
                            false);
                    EngineModel.addNote(pattern, track, nbT,
                            nbS, note);
                } else if (note.getVelocity() <= 0.4F
                        && !note.isDisabled()) {
                    // Normal-> accented
                    note.setVelocity(0.6F);
                    note.setDisabled(false);
                    SongStepNotesManager.notesChanged();
                } else if (note.getVelocity() <= 0.6F
                        && !note.isDisabled()) {
                    // accented -> high
                    note.setVelocity(0.99F);
                    note.setDisabled(false);

                    SongStepNotesManager.notesChanged();
                } else {
                    // high-> delete
                    EngineModel.removeNote(pattern, pattern.extractNote(nbT, nbS,
                            track));
                    note.setDisabled(false);
                    SongStepNotesManager.notesChanged();
                }
            }
        }
        // The whole view is always returned, even when nothing was edited.
        emptyRect.set(0, 0, getWidth(), getHeight());
        return emptyRect;
    }

    public void setPattern(Pattern pattern) {
        // The pattern is dereferenced here and by name, so it must not be null; EngineModel
        // selects it by its name, not by reference.
        trackListView.setPattern(pattern);
        EngineModel.selectPattern(pattern.getName());
        invalidate(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onLongPress(MotionEvent event) {
        int step = xToColumn(event.getX());
        int track = yToRow(event.getY());
        // Touches with x left of the list width go to the track list, using the row only; the step
        // computed above is then unused.
        if (event.getX() < Dimens.getListWidth()) {
            trackListView.onTrackLongPress(track);
        } else {
            Rect rect = toggleStepAt(step, track, true);
            if (rect != null) {
                invalidate(rect);
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e2, MotionEvent e1, float x, float y) {
        if (EngineModel.getCurrentPattern() != null) {
            Pattern pattern = EngineModel.getCurrentPattern();
            float rowOffset = AppModel.getRowOffset();
            // Scroll distance in pixels is converted to columns and clamped so the last column
            // stays at the right edge, or to 0 when all columns fit.
            x = AppModel.getStepOffset() + ((x) / AppModel.getCellWidth());
            if (x < 0)
                x = 0;
            float visibleSteps = (float) (getWidth() - Dimens.getListWidth())
                    / (float) AppModel.getCellWidth();
            if ((x + visibleSteps) >= pattern.getBeatCount() * AppModel.getStepsPerBeat())
                x = Math.max(0, pattern.getBeatCount() * AppModel.getStepsPerBeat() - (float) visibleSteps);
            // Rows follow the same rule as columns: height 400 and cellHeight 100 give 4 visible
            // rows, so rowOffset is clamped to at most 8-4 = 4.
            rowOffset = ((float) y / AppModel.getCellHeight()) + rowOffset;
            if (rowOffset < 0)
                rowOffset = 0;
            float visibleRows = (float) (getHeight())
                    / (float) AppModel.getCellHeight();
            if ((rowOffset + visibleRows) >= 8)
                rowOffset = Math.max(0, 8 - visibleRows);
            AppModel.setRowOffset(rowOffset);
            AppModel.setStepOffset(x);
            invalidate(0, 0, getWidth(), getHeight());
            return false;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        int step = xToColumn(event.getX());
        int track = yToRow(event.getY());

        // Taps inside the track list bounds set in onDraw go to the list; other taps go to
        // toggleStepAt, which does its own bounds check on step and track.
        if (track >= 0 && track < 16) {
            // Check if listView is touched
            if (trackListView.getBounds().contains((int) event.getX(), (int) event
                    .getY())) {
                trackListView.onTrackTap(track);
            } else {
                // else a tap edits the note
                Rect rect = toggleStepAt(step, track, false);
                if (rect != null) {
                    invalidate(rect);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event requests a full redraw. Returning true consumes the event, so Android keeps
        // delivering the rest of the gesture to this view.
        invalidate();
        super.onTouchEvent(event);

        return true;
    }

    private int yToRow(float y) {
        // Pixel to row, truncated toward zero: y 250, cellHeight 100 and rowOffset 1.5 give 4.0,
        // so row 4.
        return (int) (y / AppModel.getCellHeight() + AppModel.getRowOffset());
    }

    private int xToColumn(float x) {
        // Pixel to column after subtracting the list width: x 430, list 100, cellWidth 50 and
        // stepOffset 2.4 give 6.6 + 2.4 = 9.0, so column 9.
        return (int) (((x) - Dimens.getListWidth())
                / AppModel.getCellWidth() + AppModel.getStepOffset());
    }

    public Dimens getTrackListView() {
        return trackListView;
    }

    public void setPatternStep(int i) {
        // The playhead is drawn only while Player.isPlaying is true.
        currentStep = i;
        invalidate();
    }
}
