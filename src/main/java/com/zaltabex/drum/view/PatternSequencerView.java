/*
 * Renders a song arrangement editor and turns drags into sequence edits. The upper area is a grid
 * of 4 rows by 8 columns of sequences, each drawn as the pattern it plays. Below it is a strip of
 * source patterns with "<" and ">" paging slots, and then the transport bar. Sizes are computed
 * once, on the first draw. The touch-down event picks a source pattern or a grid sequence. Move
 * events track the drag point, and the touch-up event hands the drop position to doAction, which
 * adds or moves sequences through Command. The rect field is shared: each draw helper sets it
 * before calling the text helpers, which centre text in it.
 */
package com.zaltabex.drum.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Sequence;
import com.zaltabex.cdmEngine.model.Song;
import com.zaltabex.dmlib.widget.OrView;
import static com.zaltabex.dmlib.widget.OrView.*;
import com.zaltabex.drum.view.bottom.TransportBarView;

public class PatternSequencerView extends OrMessageView {
	private static final String TAG = "PatternSequencerView";
	/**
	 * status becomes START_DRAGGING on touch down and STOP_DRAGGING on touch up; only the move
	 * branch reads it.
	 */
	private static final int STOP_DRAGGING = 0X0a;
	private static final int START_DRAGGING = 0X14;
	/**
	 * commandCode is set on touch down and kept until the next touch down, so doAction reads the
	 * value from the latest press.
	 */
	private static final int ADD_SEQUENCE = 0X0a;
	private static final int DEL_SEQUENCE = 0X14;
	/**
	 * The grid is 4 rows of PAT_DEST_NB_COL cells; sequence index n sits at row n / 8, column n %
	 * 8.
	 */
	private static final int PAT_DEST_NB_LIG = 4;
	private static int PAT_DEST_NB_COL = 8;
	private int status;
	private int pat_h;
	private int pat_w;
	/**
	 * A copy of the touch-down event, used as the origin for transport bar scroll distances.
	 */
	private MotionEvent e1;
	private float dragX;
	private float dragY;
	private Pattern selectedPattern;
	private Sequence selectedSequence;
	private int commandCode;

	// drawing patterns
	protected Rect scrPatRect = new Rect(10, 10, 60, 60);
	/**
	 * Index of the first pattern shown in the source strip; paging moves it by 4.
	 */
	private int startPatternId = 0;

	public PatternSequencerView(Context context) {
		super(context);
		initPaint(context);
	}

	public PatternSequencerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);

	}

	public PatternSequencerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	private void initPaint(Context context) {
		setFocusableInTouchMode(true);
		transportBarView = new TransportBarView(context, TransportBarView.MODE_MIXER);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!isSized)
			setSize();

		if (Model.getInstance().getSong() == null)
			return;

		drawSequences(canvas);

		drawSrcPatterns(getWidth(), canvas);
		if (selectedPattern != null) {
			drawPattern(canvas, selectedPattern, (int) dragX, (int) dragY);
		}
		if (selectedSequence != null) {
			drawPattern(
					canvas,
					Model.getInstance().getSong()
							.getPatterns()
							.get(selectedSequence.getPatternId()), (int) dragX,
					(int) dragY);
		}
		super.onDraw(canvas);

	}

	/**
	 * With width 816 and height 600: pat_h = (600 - 200 - 8) / 4 = 98, pat_w = 800 / 8 = 100,
	 * y_src = 404, so the source strip starts 12 px below the four grid rows.
	 */
	private void setSize() {
		int w = getWidth();
		int h = getHeight();
		pat_h = (h - getHeight() / 3 - 8) / 4;
		pat_w = (w - 16) / PAT_DEST_NB_COL;
		y_src = pat_h * 4 + 12;
		scrPatRect = new Rect(getTop(), y_src, PAT_DEST_NB_COL * pat_w + 4,
				y_src + pat_h - 8);

		transportBarView.setSize(0, scrPatRect.bottom, w - 24, h / 6 + 8);

		isSized = true;
	}

	public void setPattern(Pattern pattern) {
		transportBarView.setPattern(pattern.getId());
		invalidate(getTransportBarView().getPatternListView().getRect());
	}

	/**
	 * Fills and frames the grid area, then draws each sequence's pattern in the cell given by its
	 * position in the song's sequence list.
	 */
	private void drawSequences(Canvas canvas) {
		int seq_id = 0;
		RectF rect = new RectF(getTop(), // left
				getLeft(), // top
				getWidth() - 2, // right
				getHeight() - getHeight() / 3); // bottom
		canvas.drawRect(rect, getBackPaint());
		canvas.drawRect(rect, getBorderPaint());

		for (Sequence seq : Model.getInstance().getSong().getSequences()) {
			Pattern pattern = Model.getInstance().getSong().getPatterns()
					.get(seq.getPatternId());
			Rect srcRect = getXYFromSequenceNum(seq_id);
			drawPattern(canvas, pattern, srcRect.left, srcRect.top);
			seq_id++;
		}
	}

	/**
	 * Maps a sequence index to its cell; index 10 gives row 1, column 2.
	 */
	private Rect getXYFromSequenceNum(int seq_id) {
		int dest_lig = seq_id / PAT_DEST_NB_COL;
		int dest_col = seq_id % PAT_DEST_NB_COL;
		return new Rect(pat_w * dest_col + getTop(), // left
				pat_h * dest_lig + getLeft(), // top
				pat_w * dest_col + pat_w + getLeft(), // right
				pat_h * dest_lig + pat_h + getTop());// bottom
	}

	/**
	 * Inverse of the cell mapping, without bounds checks; x 250, y 120 with cells 100 by 98 gives
	 * 8 * 1 + 2 = 10.
	 */
	private int getSequenceIdFromXY(int x, int y) {
		int dest_col = x / pat_w;
		int dest_lig = y / pat_h;
		return PAT_DEST_NB_COL * dest_lig + dest_col;
	}

	/**
	 * Sets the shared rect to a cell inset by the border, so the two text helpers called after it
	 * draw inside this cell. The number shown is the pattern's list position plus one.
	 */
	private void drawPattern(Canvas canvas, Pattern pattern, int x, int y) {
		int border = 2; // TODO : see border calculation
		rect.set(x + border, // left
				y + border, // top
				pat_w + x - border * 2, // right
				pat_h + y - border * 2); // bottom
		canvas.drawRect(rect, getHiBackPaint());
		canvas.drawRect(rect, getBorderPaint());

		// pattern number
		drawBottomText(canvas,
				"" + (Model.getInstance().getSong().getPatterns().indexOf(pattern) + 1),
				getTxtPaint());

		// pattern name => TODO : move to tracksView ?
		drawCenterMessageText(canvas, pattern.getDisplayName(), getTxtPaint());
	}

	private int y_src;
	/**
	 * Number of pattern slots in the strip between the "<" slot and the ">" slot; recomputed on
	 * every draw.
	 */
	private int last_src_pat_num = 5;

	private RectF rect = new RectF();
	private Rect bounds = new Rect();

	/**
	 * False until setSize has run on the first draw after construction.
	 */
	private boolean isSized = false;

	// TODO : make it a generalized view
	public void drawSrcPatterns(int w, Canvas canvas) {
		int nbPatInSong = Model.getInstance().getSong().getPatterns().size();
		if (nbPatInSong > 0) {
			// Width 816 with pat_w 100 gives 816 / 100 - 2 = 6 pattern slots, so "<" is in slot 0
			// and ">" is in slot 7.
			last_src_pat_num = w / pat_w - 2;

			drawPos(canvas, 0, "<", null);
			drawPos(canvas, last_src_pat_num + 1, ">", null);

			// Fills slots 1 onward with patterns from startPatternId, stopping at the slot count
			// or at the end of the list. Here the label is the pattern id plus one.
			int i = startPatternId;
			int pos = 1;
			while (i < (startPatternId + last_src_pat_num)
					&& i < Model.getInstance().getSong().getPatterns().size()) {
				Pattern pattern = Model.getInstance().getSong().getPatterns()
						.get(i);
				drawPos(canvas, pos, "" + (pattern.getId() + 1), pattern);
				pos++;
				i++;
			}
		}
	}

	/**
	 * Slot pos spans pat_w pixels from the strip's left edge. A null pattern means an arrow slot,
	 * which shows only its label, centred.
	 */
	private void drawPos(Canvas canvas, int pos, String string, Pattern pattern) {
		int sLeft = scrPatRect.left + (pat_w * pos);
		int sRight = scrPatRect.left + ((pos + 1) * pat_w) - 1;
		int border = 2;
		rect.set(sLeft + border, // left
				scrPatRect.top + border, // top
				sRight - border * 2, // right
				scrPatRect.bottom - border * 2); // bottom
		canvas.drawRect(rect, getBackPaint());
		canvas.drawRect(rect, getBorderPaint());
		
		if (pattern != null) {
			drawBottomText(canvas, string, getTxtPaint());
			drawCenterMessageText(canvas, pattern.getDisplayName(), getTxtPaint());
		} else {
			drawCenterMessageText(canvas, string, getTxtPaint());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = false;
		if (Model.getInstance().getSong() == null)
			return consume;

		// A press on the transport bar goes to the bar and returns false before any drag state is
		// set. A press on the strip's first slot or its last slot pages the strip.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// CHECK FOR TRANSPORT BUTTONS
			if (transportBarView
					.isXYInControl((int) event.getX(), (int) event.getY())) {
				doFlash(transportBarView.getRect()); // animation
				transportBarView.singleTapUp(event);
				invalidate(transportBarView.getRect());

				return consume;
			}

			// Patterns List
			if (event.getY() > scrPatRect.top
					&& event.getY() < scrPatRect.bottom) {
				if (event.getX() < scrPatRect.left + pat_w)
					singleTapUpOnPrev();
				if (event.getX() > scrPatRect.left + 1 + (pat_w)
						* (last_src_pat_num + 1))
					singleTapUpOnNext();
			}
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The framework reuses MotionEvent objects, so obtain keeps an independent copy for
			// later move events.
			e1 = MotionEvent.obtain(event);
			status = START_DRAGGING;

			// A press below the strip top selects the source pattern under x. Off-range slots
			// leave selectedPattern as it was.
			if (event.getY() > scrPatRect.top) {
				commandCode = ADD_SEQUENCE;
				int pattern_id = getPatternIdFromX(event.getX());
				if (pattern_id < Model.getInstance().getSong().getPatterns()
						.size()
						&& pattern_id >= 0)
					selectedPattern = Model.getInstance().getSong()
							.getPatterns().get(pattern_id);
			}
			// A press inside the four grid rows selects the sequence in that cell, if that index
			// exists. The strip starts 12 px below this band, so one press never sets both
			// commands.
			if (event.getY() > 0 && event.getY() < pat_h * 4) {
				commandCode = DEL_SEQUENCE;
				int seq_id = getSequenceIdFromXY((int) event.getX(),
						(int) event.getY());
				if (seq_id < Model.getInstance().getSong().getSequences()
						.size())
					selectedSequence = Model.getInstance().getSong()
							.getSequences().get(seq_id);
			}
			consume = true;
		} else {
			// On release the drop cell is computed from the release point and the selections are
			// cleared after doAction uses them.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				status = STOP_DRAGGING;
				int id = getSequenceIdFromXY((int) event.getX(), (int) event.getY());
				doAction((int) event.getY(), id);
				selectedPattern = null;
				selectedSequence = null;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Moves over the transport bar scroll it by the distance from the press point and
				// skip the drag update.
				if (transportBarView
						.isXYInControl((int) event.getX(), (int) event.getY())) {
					transportBarView.scroll(e1, event, event.getX() - e1.getX(),
							event.getY() - e1.getY());
					invalidate(transportBarView.getRect());
					return consume;
				}

				if (status == START_DRAGGING) {
					if (selectedPattern != null) {
						dragX = event.getX();
						dragY = event.getY();
					}
					if (selectedSequence != null) {
						dragX = event.getX();
						dragY = event.getY();
					}
				}
			}
			// Redraws the whole view so the dragged tile follows dragX and dragY.
			invalidate(0, 0, getWidth(), getHeight());
		}
		return consume;
	}

	/**
	 * A dragged grid sequence is always removed. It is re-added at the drop cell only when the
	 * release is above the strip, using the selected source pattern if there is one, otherwise its
	 * own pattern.
	 */
	private void doAction(int y, int seq_id) {
		if (commandCode == DEL_SEQUENCE && selectedSequence != null) {
			Command.getInstance().removeSequence(selectedSequence);
			if (y < scrPatRect.top && selectedPattern != null) {
				Command.getInstance().addSequence(selectedPattern, seq_id);
			} else {
				Pattern pattern = Model.getInstance().getSong().getPatterns()
						.get(selectedSequence.getPatternId());
				if (y < scrPatRect.top && pattern != null) {
					Command.getInstance().addSequence(pattern, seq_id);
				}
			}
		}

		if (commandCode == ADD_SEQUENCE && selectedPattern != null) {
			// The release must be at least one cell height above the strip; with pat_h 98 and
			// strip top 404, y must be below 306.
			if (pat_h + y < scrPatRect.top) {
				Command.getInstance().addSequence(selectedPattern, seq_id);
			}
		}
	}

	/**
	 * With 10 patterns the start steps 0, 4, 8 and stops, since 8 is not below 10 - 4.
	 */
	private void singleTapUpOnNext() { // TODO : move to PatternListView ?
		if (startPatternId < Model.getInstance().getSong().getPatterns().size() - 4)
			startPatternId += 4;
	}

	/**
	 * Steps back by 4 and clamps at 0.
	 */
	private void singleTapUpOnPrev() { // TODO : move to PatternListView ?
		if (startPatternId > 0)
			startPatternId -= 4;
		if (startPatternId < 0)
			startPatternId = 0;
	}

	/**
	 * Skips the "<" slot; with a strip left of 0 and pat_w 100, x 350 gives relX 250, slot 2, so
	 * startPatternId + 2. Returns -1 for the arrow slot or past the last pattern slot.
	 */
	private int getPatternIdFromX(float x) {
		float relX = x - (scrPatRect.left + (pat_w));
		if (relX > 0 && relX / pat_w < last_src_pat_num)
			return ((int) (relX / pat_w)) + startPatternId;
		else
			return -1;
	}

	public void setSong(Song song) {
		invalidate(0, 0, getWidth(), getHeight());
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void drawCenterMessageText(Canvas canvas, String text, Paint paint) {
		// measure text bounds
		paint.getTextBounds(text, 0, text.length(), bounds);

		// Subtracting the bounds' centre aligns the text's measured centre with the centre of
		// rect.
		float x = rect.left + rect.width() / 2.0f - bounds.centerX();
		float y = rect.top + rect.height() / 2.0f - bounds.centerY();
		canvas.drawText(text, (int) (x), (int) (y), paint);
	}

	protected void drawBottomText(Canvas canvas, String text, Paint paint) {
		// measure text bounds
		paint.getTextBounds(text, 0, text.length(), bounds);

		float x = rect.left + rect.width() / 2.0f - bounds.centerX();
		// The text baseline is placed 8 px above the bottom of rect.
		float y = rect.bottom-8;
		canvas.drawText(text, (int) (x), (int) (y), paint);
	}
}
