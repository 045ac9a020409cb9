/*
 * A piano-roll editor that draws one track of a pattern as a grid, with steps as columns and pitch
 * rows as rows, to the right of a 76-pixel key column. The track browser sits at the top and the
 * transport bar at the bottom. Step width, track height and the first visible step live in the
 * Model singleton, and the current track lives in BarManager, so they are shared with other views.
 * Taps go to the transport bar, the browser, the keys, or else cycle a note's velocity through
 * Command. Scrolling moves the visible step and pitch window, and setTick moves the playback
 * cursor line.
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
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.dmlib.widget.ListBrowserView;
import com.zaltabex.dmlib.widget.ListBrowserViewInt;
import com.zaltabex.dmlib.widget.OrView;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.view.bottom.TransportBarView;

public class PianorollView extends  OrMessageView  implements ZoomableInt,
		ListBrowserViewInt {

	private static final String TAG = "PianorollView";
	private PianorollKeysView pianorollkeysView;
	private ListBrowserView lbvTracks;
	/**
	 * Pitch offset of the top visible row; onScroll keeps it within -12..12, and both drawing and
	 * hit testing subtract it.
	 */
	private int startVisuOct = 0;
	private Pattern pattern;
	private int trackId;
	/**
	 * Pixel x of the playback cursor; 0 means no cursor has been placed yet, so none is drawn.
	 */
	private int x_curStep;
	/**
	 * Fractional drag left over from earlier scroll events, kept so that slow drags still add up
	 * to whole steps or rows.
	 */
	private float scrollSteps;
	private float scrollOcts;

	/**
	 * Reused for the cursor, measure markers and notes so that onDraw allocates no rectangles.
	 */
	Rect frameCursorRect = new Rect();
	Rect trackNameRect = new Rect();

	Rect rect = new Rect();

	public PianorollView(Context context) {
		super(context);
		initPaint(context);
	}

	public PianorollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	public PianorollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	// creates the piano keys, the transport bar and the track browser
	private void initPaint(Context context) {
		isSized = false;

		pianorollkeysView = new PianorollKeysView();

		transportBarView = new TransportBarView(context, TransportBarView.MODE_PIANOROLL);

		lbvTracks = new ListBrowserView();
		// Without a drumkit the browser gets no list and no listener, so it never reports
		// selection changes.
		if (Model.getInstance().getDrumkit() != null) {
			lbvTracks.setList(Model.getInstance().getDrumkit().getTracks());
			lbvTracks.setIdSelected(BarManager.getInstance().getCurrentTrack()
					.getId());
			lbvTracks.setListBrowserV(this);
		}
	}

	private void setSize(int x, int y, int w, int h) {

		// For h=480 the browser is 60 high (h/8), the keys are 480-80-60=340 high, and the
		// transport bar starts at 400 and is 80 high (h/6).
		lbvTracks.setSize(0, y + 2, w, h / 8);

		// the piano keys column is 76 pixels wide
		pianorollkeysView.setSize(x, 0, 76, h - h
				/ 6 - h / 8);
		transportBarView.setSize(0, h - h / 6, w - 20, h / 6);

	}

	@Override
	public void changeZoom() {
	 // The zoom level is kept in Model; the view is then laid out again at its current size and
	 // fully redrawn.
	 Model.getInstance().incrZoom();

			int w = getWidth();
			int h = getHeight();
			setSize(0, 0, w, h);
			invalidate(0, 0, getWidth(), getHeight());
	}
			
	public void setMinZoom() {

		// Lays out for a fixed 384x232 area whatever the real view size, without touching the
		// Model zoom.
		setSize(0, 0, 384, 232);
		invalidate(0, 0, getWidth(), getHeight());

	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (!isSized) {
			
			int w = getWidth();
			int h = getHeight();
			setSize(0, 0, w, h);

		}

		// 16 visible steps to the right of the piano keys
		int x_step = (getWidth() - 76)
				/ 16;
		int y_track = (getHeight() - getHeight() / 6 - 4);

		// Model step size is only raised to fit the width here, never lowered, so a larger zoomed
		// size is kept. For height 480, y_track is 396 and size_track becomes 49.
		if (Model.getInstance().getSize_step() <= x_step) {

			Model.getInstance().setSize_step(x_step);
			Model.getInstance().setSize_track(y_track / 8);

		}

		// Notes are drawn first, then the keys and grid lines over them, then cursor and border;
		// the browser background is painted last and covers whatever lies under its rectangle.
		drawNotes(canvas);
		pianorollkeysView.draw(canvas);
		drawGrid(canvas);
		drawFrameCursor(canvas);
		drawborder(canvas);

		// Selection is synced from BarManager on every frame because the current track can change
		// outside this view.
		lbvTracks.setIdSelected(BarManager.getInstance().getCurrentTrack()
				.getId());
		canvas.drawRect(lbvTracks.getRect(), OrView.getBackPaint());
		lbvTracks.draw(canvas);

		super.onDraw(canvas);

	}

	private void drawborder(Canvas canvas) {
		this.rect.set(2, 2, getWidth(), getHeight() - getHeight() / 6
				- 4);
		canvas.drawRect(rect, OrView.getBorderPaint());

	}

	private void drawFrameCursor(Canvas canvas) {

		// One pitch row is half of Model's size_track, and the cursor spans 16 rows: with
		// size_track 49 that is 24*16 = 384 pixels.
		int y_track = Model.getInstance().getSize_track() / 2;

		if (x_curStep != 0) {
			frameCursorRect.set(x_curStep, 0, x_curStep + 2, y_track
					* 8 * 2);
			canvas.drawRect(frameCursorRect, OrView.getPaintFrameBar());
		}

	}

	private void drawGrid(Canvas canvas) {

		if (pattern != null) {

			int startVisuStep = Model.getInstance().getStartVisuStep();
			int y_track = Model.getInstance().getSize_track() / 2;
			int x_step = Model.getInstance().getSize_step();
			int l = 76;
			int t = 0;
			int r = getWidth();
			int b = getHeight();

			// The grid stops after the pattern's last step. With 32 steps, start 8 and step 40
			// that gives 76+960 = 1036, which is then clipped to the view width.
			r = l + ((pattern.getNbSteps() - startVisuStep) * x_step);
			if (r > getWidth())
				r = getWidth();

			for (int i = l; i <= r; i += x_step)
				canvas.drawLine(i, t, i, b, OrView.getHiBackPaint());

			for (int i = t; i <= b; i += y_track)
				canvas.drawLine(l, i, r, i, OrView.getHiBackPaint());

		}
	}

	/**
	 * Draws the notes of the current track, the measure markers and the bar
	 * numbers.
	 * 
	 * @param canvas
	 *            canvas on which to draw
	 */
	private void drawNotes(Canvas canvas) {

		if (pattern != null) {

			int leftMargin = 2;
			int startVisuStep = Model.getInstance().getStartVisuStep();
			int y_track = Model.getInstance().getSize_track() / 2;
			int x_step = Model.getInstance().getSize_step();
			int l = 76;
			int t = getTop();

			int b = getBottom();

			if (pattern != null) {
				for (int stepi = startVisuStep; stepi < pattern.getNbSteps(); stepi++) {

					// Each measure's first step gets a full-height marker; every cell is inset by
					// leftMargin, 2 pixels on each side.
					if (stepi % pattern.getNbStepsPerMes() == 0) {
						frameCursorRect.set((stepi - startVisuStep) * x_step
								+ leftMargin + l, t, (stepi + 1
								- startVisuStep)
								* x_step - leftMargin + l, b);
						canvas.drawRect(frameCursorRect,
								OrView.getPaintMeasureNote());
					}

					// The row index is -pitch - startVisuOct, so a lower pitch value lands further
					// down. With pitch -3, offset 0 and row 24, the note spans y 74 to 94.
					frameCursorRect.set((stepi - startVisuStep) * x_step
							+ leftMargin + l, (pattern.getNote(stepi, trackId)
							.getPitch()
							* -1 - startVisuOct)
							* y_track
							+ leftMargin, (stepi + 1 - startVisuStep)
							* x_step - leftMargin + l, (pattern.getNote(stepi,
							trackId).getPitch()
							* -1 + 1 - startVisuOct)
							* y_track - leftMargin);
					// Only the normal and accent velocities are painted; a note with any other
					// velocity leaves its cell empty.
					if (pattern.getNote(stepi, trackId).getVelo() == Note.NOTE_VELO_NORM) {
						canvas.drawRect(frameCursorRect,
								OrView.getPaintVelo1Note());
					}
					if (pattern.getNote(stepi, trackId).getVelo() == Note.NOTE_VELO_ACC) {
						canvas.drawRect(frameCursorRect,
								OrView.getPaintVelo2Note());
					}

					// A loop note paints its whole column over the note drawn in it.
					if (pattern.getNote(stepi, trackId).isLoopNote()) {
						frameCursorRect.set((stepi - startVisuStep) * x_step
								+ leftMargin + l, t, (stepi + 1
								- startVisuStep)
								* x_step - leftMargin + l, b);
						canvas.drawRect(frameCursorRect,
								OrView.getPaintLoopNote());
					}

					// Bar numbers are 1-based: step 16 with 16 steps per measure shows "2".
					if (stepi % pattern.getNbStepsPerMes() == 0) {// bar number at each measure start
						canvas.drawText(""
								+ ((stepi / pattern.getNbStepsPerMes()) + 1),
								(stepi - startVisuStep) * x_step + leftMargin
										+ 8 + l, 18, OrView.getPaintVelo0Note());
					}

				}
			}

		}

	}

	
	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
		// The edited track is fixed to BarManager's current track at this moment; pattern must be
		// non-null because its name is read just below.
		trackId = BarManager.getInstance().getCurrentTrack().getId();

		displayMessage(pattern.getDisplayName() + ":"
				+ BarManager.getInstance().getCurrentTrack().getDisplayName());

		invalidate(0, 0, getWidth(), getHeight());

	}

	/**
	 * Retrieve the pitch index that corresponds to the given Y coordinate of
	 * the {@link Pattern}.
	 * 
	 * @param y
	 *            the Y coordinate in this {@link PianorollView}
	 * @return the pitch at the specified position
	 */

	private int getPitchFromY(float y) {

		int y_track = Model.getInstance().getSize_track() / 2;

		// This inverts the drawNotes row mapping. With y=74 and row 24, -3.08 truncates toward
		// zero to -3, which is the row spanning 72..96.
		float relativeY = -1f * (y / y_track);

		return (int) relativeY - startVisuOct;
	}

	/**
	 * Retrieve the step index that corresponds to the given X coordinate.
	 * 
	 * @param x
	 *            the X coordinate in this {@link PianorollView}
	 * @return the step at the specified position
	 */

	private int getStepFromX(float x) {

		int startVisuStep = Model.getInstance().getStartVisuStep();
		int x_step = Model.getInstance().getSize_step();
		int l = 76;

		// Casting truncates toward zero. With x=200, step 40 and start 8, 124/40 = 3.1 becomes 3,
		// plus 8 gives step 11.
		int i = (int) ((x - l) / x_step);
		i += startVisuStep;

		return i;

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Rect noteRect;
		// Taps are routed in a fixed order: transport bar, then track browser, then keys or grid.
		if (transportBarView.isXYInControl(e.getX(), e.getY())) {
			transportBarView.singleTapUp(e);
			invalidate(transportBarView.getRect());
		} else if (lbvTracks.isXYInControl(e.getX(), e.getY())) {
			lbvTracks.singleTapUp(e);
			invalidate(lbvTracks.getRect());
		} else {
			if (pattern != null)
				displayMessage(pattern.getDisplayName()
						+ ":"
						+ BarManager.getInstance().getCurrentTrack()
								.getDisplayName());

			int step = getStepFromX(e.getX());
			int pitch = getPitchFromY(e.getY());

			// In the key column only the pitch matters; the step computed above is ignored.
			if (pianorollkeysView.getRect().contains((int) e.getX(),
					(int) e.getY())) {

				pianorollkeysView.touchTrack(trackId, pitch);

			} else {
				noteRect = touchNote(step, pitch, false);

				if (noteRect != null) {
					invalidate(noteRect);
				}
			}
		}

		return false;
	}

	/**
	 * Edits the note at step for the current track and returns the column to repaint, or null when
	 * there is no pattern or the step or track is out of range. In loop mode it stores a new
	 * full-velocity note. Otherwise it cycles the stored velocity: below MAX_VELO_FOR_NOTE the
	 * stored note is raised by one and moved to the tapped pitch, and at the maximum it is
	 * removed.
	 */
	private Rect touchNote(int step, int pitch, boolean isLoop) {

		Rect updateRect = null;

		if (pattern == null) {

			updateRect = null;

		} else if (step < pattern.getNbSteps() && step >= 0 && trackId >= 0) {
			int velo = Note.MAX_VELO_FOR_NOTE;
			Note note = new Note(pitch, velo, true);
			if (isLoop)
				Command.getInstance().addNote(pattern, step, trackId, note);
			else {
				velo = pattern.getNote(step, trackId).getVelo();
				note.setLoopNote(false);
				if (velo < Note.MAX_VELO_FOR_NOTE) {// raise the velocity
					// The stored note object is changed in place and then passed back to Command.
					note = pattern.getNote(step, trackId);
					note.setVelo(velo + 1);
					note.setPitch(pitch);
					Command.getInstance().addNote(pattern, step, trackId, note);

				} else {// 2 to 0
					note.setVelo(Note.ZERO_VELO);
					note.setPitch(Note.ZERO_PITCH);
					Command.getInstance().removeNote(pattern, step, trackId);
				}

				// After the edit, a loop note at this step is cleared.
				if (pattern.getNote(step, trackId).isLoopNote()) {

					pattern.getNote(step, trackId).clear();

				}
			}

			int rightMargin = 0;
			int l = 76;
			int startVisuStep = Model.getInstance().getStartVisuStep();

			int x_step = Model.getInstance().getSize_step();

			// The dirty rectangle covers the full column width and height, since rightMargin is 0.
			updateRect = new Rect((step - startVisuStep) * x_step + rightMargin + l, rightMargin,
					(step + 1 - startVisuStep) * x_step - rightMargin + l,
					getHeight());

		}
		return updateRect;

	}

	public void setTick(int tick) {
		int startVisuStep = Model.getInstance().getStartVisuStep();
		int x_step = Model.getInstance().getSize_step();
		// Playback progress is tick*latency over steps*frameLength*channels. For example, 16*100*2
		// = 3200, and tick 800 with latency 2 gives 0.5, which is 320 pixels into a 640-pixel
		// pattern.
		int total_ticks = Command.getInstance().getCurrentPattern()
				.getNbSteps()
				* Player.getInstance().getStepFrameLength()
				* Model.getInstance().getSong().getNbChanels();

		float ratio = ((float) tick * Player.getInstance().getOrFrameLatency())
				/ total_ticks;

		int patternPlayLength = pattern.getNbSteps() * x_step;

		// The old cursor strip is invalidated before x_curStep moves and the new strip after, so
		// the old line is erased and the new one drawn.
		invalidate(x_curStep - 2, 0, x_curStep + 2, getHeight());

		x_curStep = (int) (patternPlayLength * ratio) + 76 - startVisuStep * x_step;

		invalidate(x_curStep - 2, 0, x_curStep + 2, getHeight());

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		int startVisuStep = Model.getInstance().getStartVisuStep();

		if (transportBarView.isXYInControl(e1.getX(), e1.getY())) {
			transportBarView.scroll(e1, e2, distanceX, distanceY);
			invalidate(transportBarView.getRect());
		} else {

			// the parts of a step and of a note scrolled are kept until they make a whole one
			scrollSteps += distanceX * 2 / 24;
			startVisuStep += (int) scrollSteps;
			scrollSteps -= (int) scrollSteps;
			if (startVisuStep < 0)
				startVisuStep = 0;
			// Keeps at least 8 steps visible at the end of the pattern.
			if (pattern != null && startVisuStep > pattern.getNbSteps() - 8)
				startVisuStep = pattern.getNbSteps() - 8;

			scrollOcts += (distanceY * 2 / 24);
			startVisuOct += (int) scrollOcts;
			scrollOcts -= (int) scrollOcts;
			if (startVisuOct < -12)
				startVisuOct = -12;
			if (startVisuOct > 12)
				startVisuOct = 12;

			// The new window goes to the key column and to Model, and the layout and the whole
			// view are then refreshed.
			pianorollkeysView.setStartVisuOct(startVisuOct);
			Model.getInstance().setStartVisuStep(startVisuStep);

			setSize(0, 0, getWidth(), getHeight());
			invalidate(0, 0, getWidth(), getHeight());

		}
		return false;
	}

	@Override
	public void onListBrowserIdSelectedChanged(int IdSelected) {
		// IdSelected is used as an index into the drumkit's track list, and trackId then comes
		// from that track's own id.
		Track track = Model.getInstance().getDrumkit().getTracks()
				.get(IdSelected);
		BarManager.getInstance().setCurrentTrack(track);

		this.trackId = track.getId();

		invalidate(0, 0, getWidth(), getHeight());
	}

}
