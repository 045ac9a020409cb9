/*
 * Draws the track names and separator lines for the visible rows, starting at Model's
 * startVisuTrack, each row size_track pixels tall. Touch coordinates are mapped to rows by
 * getTrackIdFromY. A tap plays the track and briefly highlights its row. A long touch makes it the
 * current track and opens the piano-roll activity. The highlight is cleared by a Handler countdown
 * that asks the sound display to resize when it starts and when it ends.
 */
package com.zaltabex.drum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.dmFree.PianorollActivity;
import com.zaltabex.dmlib.widget.OrView;
import com.zaltabex.drum.BarManager;

/**
 * Display, in fact draw, (it's not a real view) the borders of the track. - One
 * line for each track. - Hilights current track.
 */
public class TrackListView extends OrView {
	
	private static final int START_TIMER = 3;
	private static final String TAG = "TrackListView";

	/**
	 * Width of the name column. Separator lines span it, and highlight boxes end at x=68 inside
	 * it.
	 */
	public static final int W_TRK_SCROLLVIEW = 76;

	Pattern pattern;

	private Context context;

	private int selectedTrackId;

	Rect borderRect = new Rect(0, 0, 10, 10);
	private boolean displayHilight = false;
	private int timerCount = START_TIMER;
	private Handler handler = new Handler();
	/**
	 * The first run is immediate, from startTimer. With START_TIMER=3 the count goes to 2 at 0 ms,
	 * 1 at 100 ms and 0 at 200 ms, so the highlight lasts about 200 ms.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			timerCount--;
			if (timerCount <= 0) {
				displayHilight = false;
				Model.getInstance().getSoundDisplay().resize();
			} else {
				handler.postDelayed(runnable, 100);
			}
		}
		
	};

	public TrackListView(Context context) {
		this.context = context;
	}

	public void draw(Canvas canvas) {
	
		int size_track = Model.getInstance().getSize_track();
		int startVisuTrack = Model.getInstance().getStartVisuTrack();

		// draw back
		canvas.drawRect(rect, getBackPaint());

		if (pattern != null) {

			// draw lines
			for (int yLine = 0; yLine <=  (8 - startVisuTrack) * size_track ; yLine += size_track) {
				canvas.drawLine(0, yLine + 1, W_TRK_SCROLLVIEW, yLine + 1,
						getHiBackPaint());
			}

			// left border
			canvas.drawLine(1, 0, 1, (8 - startVisuTrack) * size_track, getHiBackPaint());

			int nbTracks = Model.getInstance().getDrumkit().getTracks().size();
			// draw Names
			for (int t = startVisuTrack; t < nbTracks; t++) {
				Track track = Model.getInstance().getDrumkit().getTracks()
						.get(t);
				// Each box is inset from its row: 8 pixels from the top and 5 from the bottom.
				borderRect.set(8, (t - startVisuTrack) * size_track + 8, 68, (t + 1 - startVisuTrack)
						* size_track - 5);

				if (displayHilight && selectedTrackId == t) {
					canvas.drawRect(borderRect, getHiBackPaint());
				}
				// Muted tracks are drawn with the muted text paint.
				if (track.isMuted())
					canvas
							.drawText(track.getDisplayName(), getLeft() + 7,
									(t - startVisuTrack) * size_track + 7
											+ size_track / 2 + getTop(),
									OrView.getTxtPaintMuted());
				else
					canvas
							.drawText(track.getDisplayName(), getLeft() + 7,
									(t - startVisuTrack) * size_track + 7
											+ size_track / 2 + getTop(),
									OrView.getTxtPaint());
			}
		}
	}

	void longtouchTrack(int trackId) {
		// Row ids past the last track, such as a tap below the list, are ignored.
		if (trackId < Model.getInstance().getDrumkit().getTracks().size()) {
			Track track = Model.getInstance().getDrumkit().getTracks().get(
					trackId);
			BarManager.getInstance().setCurrentTrack(track);
			((Activity) context)
					.startActivityForResult(
							new Intent(context, PianorollActivity.class), 0);
		}
	}

	void touchTrack(int trackID) {
		if (trackID < Model.getInstance().getDrumkit().getTracks().size()) {
			Command.getInstance().playForTest(
					Model.getInstance().getDrumkit().getTracks().get(trackID));
			this.selectedTrackId = trackID;
			displayHilight = true;
			Model.getInstance().getSoundDisplay().resize();
			this.startTimer();
		}
	}

	private void startTimer() {
		// Restarts the countdown at full length, so repeated taps extend the highlight.
		displayHilight=true;
		timerCount=START_TIMER;
		this.runnable.run();
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	int getTrackIdFromY(float y) {
		int size_track = Model.getInstance().getSize_track();
		// Integer division picks the row. For example, y=95 with size_track=40 gives row 2, which
		// becomes track 3 when startVisuTrack is 1.
		int trackId = (int) ((y) / size_track);
		return trackId +  Model.getInstance().getStartVisuTrack();
	}

}
