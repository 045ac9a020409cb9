/*
 * Draws the keyboard column of a piano roll: 16 rows starting at startVisuOct, each labelled with
 * a note name. Sharp rows get a shaded block and a short mid-row line, and C and F rows get a line
 * under them. touchTrack plays the track's sample at the touched pitch, highlights its row, and
 * asks the sound display to resize. A countdown on a Handler then clears the highlight and resizes
 * again.
 */
package com.zaltabex.drum.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;

import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.dmlib.widget.OrView;

public class PianorollKeysView extends OrView {
	private static final String TAG = "PianorollKeysView";
	private int startVisuOct;
	private Rect borderRect = new Rect();
	private int selectedPitch;
	private boolean displayHilight = false;
	private static final int START_TIMER = 3;
	private int timerCount = START_TIMER;
	private Handler handler = new Handler();
	/**
	 * Counts down in 100 ms steps. Because startTimer calls it directly, the first step happens at
	 * once, and the highlight clears about 200 ms after a touch.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			timerCount--;
			if (timerCount <= 0) {
				displayHilight = false;
				Model.getInstance().getSoundDisplay().resize();
			} else
				handler.postDelayed(this, 100);
		}
	};

	public void draw(Canvas canvas) {
		// Rows are half the model's track size high; row i starts at (i - startVisuOct) *
		// size_track below the top.
		int size_track = Model.getInstance().getSize_track() / 2;
		canvas.drawRect(rect, getBackPaint());
		for (int i = startVisuOct; i < startVisuOct + 16; i++) {
			String key = getKeyNameFromPitch(i);
			if (key.contains("#")) {
				int trackTop = (i - startVisuOct) * size_track + getTop() + 1;
				int trackBottom = trackTop + size_track;
				int trackMiddle = trackTop + size_track / 2;

				borderRect
						.set(25, trackTop, 76, trackBottom);
				canvas.drawRect(borderRect, getHiBackPaint());
				canvas.drawLine(0, trackMiddle, // x,y
						25, trackMiddle, getBorderPaint());

			} else if (key.contains("C") || key.contains("F")) {
				int y = (i + 1 - startVisuOct) * size_track + getTop() + 1;
				canvas.drawLine(0, y, // x,y
						76, y, getBorderPaint());
			}
			canvas.drawRect(borderRect, getBorderPaint());

			// hilite tile
			if (displayHilight && selectedPitch * -1 == i) {
				int trackTop = (i - startVisuOct) * size_track + getTop() + 1;
				int trackBottom = trackTop + size_track;
				borderRect.set(0, trackTop, // x,y
						76, trackBottom);
				canvas.drawRect(borderRect, getHiBackPaint());
			}
			canvas.drawText(key, // text
					38, // x
					(i - startVisuOct) * size_track + (size_track / 2) + 8, // y
					getTxtPaint());
		}
	}

	/**
	 * Note names descend as the value rises: pitch 0 gives i 12, "C4"; pitch -1 gives "C#4"; pitch
	 * 1 gives i 13, which is "B3". The octave is "4" up to i 12, "3" up to 24, and "2" above that.
	 */
	private String getKeyNameFromPitch(int pitch) {
		int i = pitch + 12;
		String oct = "4";
		String key = "C";
		String diese = "";
		if (i > 12)
			oct = "3";
		if (i > 24)
			oct = "2";
		if (i % 12 == 0) {
			key = "C";
			diese = "";
		}
		if (i % 12 == 11) {
			key = "C";
			diese = "#";
		}

		if (i % 12 == 10) {
			key = "D";
			diese = "";
		}
		if (i % 12 == 9) {
			key = "D";
			diese = "#";
		}

		if (i % 12 == 8) {
			key = "E";
			diese = "";
		}

		if (i % 12 == 7) {
			key = "F";
			diese = "";
		}
		if (i % 12 == 6) {
			key = "F";
			diese = "#";
		}

		if (i % 12 == 5) {
			key = "G";
			diese = "";
		}
		if (i % 12 == 4) {
			key = "G";
			diese = "#";
		}

		if (i % 12 == 3) {
			key = "A";
			diese = "";
		}
		if (i % 12 == 2) {
			key = "A";
			diese = "#";
		}

		if (i % 12 == 1) {
			key = "B";
			diese = "";
		}

		return key + diese + oct;
	}

	/**
	 * Plays the sample first, then marks the pitch and resizes so the highlight is shown, then
	 * starts the countdown that removes it.
	 */
	public void touchTrack(int trackid, int pitch) {
		Track track = Model.getInstance().getDrumkit().getTracks()
				.get(trackid);
		track.getSample().playForTest(convertIPitchtoFPitch(pitch));
		selectedPitch = pitch;
		displayHilight = true;
		// redraw the distribution of the noteTiles on the pitch axis
		Model.getInstance().getSoundDisplay().resize();
		startTimer();
	}

	private void startTimer() {
		displayHilight = true;
		timerCount = START_TIMER;
		runnable.run();
	}

	/**
	 * Semitones to playback rate: 12 gives 2.0, -12 gives 0.5, and 7 gives about 1.498.
	 */
	private float convertIPitchtoFPitch(int pitch) {
		return (float) Math.pow(2, pitch / 12f);
	}

	public void setStartVisuOct(int startVisuOct) {
		this.startVisuOct = startVisuOct;
	}

}
