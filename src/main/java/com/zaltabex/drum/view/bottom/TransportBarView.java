/*
 * Draws and handles the bottom transport bar, which is either collapsed, showing only the version
 * text, or expanded with its controls. Model holds the expanded flag and whether the shared slot
 * shows the pattern list or the command strip. draw re-syncs the controls from Model and Player
 * every frame before painting them. singleTapUp, longPress and scroll route a gesture by
 * hit-testing the controls in a fixed order. setSize lays the controls out left to right in
 * twelfths of the width. The constructor's mode picks which CmdBarView subclass fills the command
 * slot.
 */
package com.zaltabex.drum.view.bottom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.dmFree.R;
import com.zaltabex.dmlib.widget.OrButton;
import com.zaltabex.dmlib.widget.OrTwoStateButtonView;
import com.zaltabex.dmlib.widget.OrTwoStateButtonViewOneLabel;
import com.zaltabex.dmlib.widget.OrTwoStatePlayButtonView;
import com.zaltabex.dmlib.widget.OrView;
import com.zaltabex.drum.view.PatternListView;

public class TransportBarView extends OrView {

	/**
	 * These two values are stored as Model's display mode. Only PAT_LIST and CMD_LIST are
	 * recognised by nextDisplayMode and ajustDisplayMode.
	 */
	private static final int CMD_LIST = 20;
	public static final int PAT_LIST = 10;
	private static final String TAG = "TransportBarView";
	private OrTwoStatePlayButtonView orStartBtn;

	private OrTwoStateButtonView orPlayModeSelecter;
	private OrTwoStateButtonViewOneLabel orButtonCmd;
	private OrButton orButtonBack;

	public static final int MODE_MIXER = 100;
	public static final int MODE_PATSEQ = 200;
	public static final int MODE_PIANOROLL = 300;

	private CmdBarView cmdBarView;
	private PatternListView patternListView;
	private int mode = MODE_MIXER;
	private Rect bounds = new Rect();
	private Rect rect = new Rect();

	private Context context;

	public TransportBarView(Context context, int mode) {
		this.context = context;
		this.mode = mode;
		setOrStartBtn(new OrTwoStatePlayButtonView("PLAY"));
		orPlayModeSelecter = new OrTwoStateButtonView("PLayMode", "SNG", "PAT");
		patternListView = new PatternListView();
		orButtonCmd = new OrTwoStateButtonViewOneLabel("CMD");
		orButtonBack = new OrButton("BACK");
		
		// The mode must be one of the three constants; otherwise cmdBarView stays null and draw,
		// singleTapUp and setSize dereference it.
		if (mode == MODE_MIXER) {
			cmdBarView = new CmdBarMixerView();
		}else if (mode == MODE_PATSEQ) {
			cmdBarView = new CmdBarStepSeqView(context);
		}else if (mode == MODE_PIANOROLL) {
			cmdBarView = new CdmBarPianoRollView(context);
		}
	}

	public void draw(Canvas canvas) {
		if (this.isVisible()) {
			
			// The expanded path reads getSong().isSequenced(), so the bar is forced collapsed
			// while there is no song.
			if (Model.getInstance().getSong() == null) {
				Model.getInstance().setTransportbar_expanded(false);
			}

			if (Model.getInstance().isTransportbar_expanded()) {

				orPlayModeSelecter.setState(Model.getInstance().getSong()
						.isSequenced());
				if (Model.getInstance().getTransportBar_displayMode() == PAT_LIST) {
					orButtonCmd.setState(true);
				} else {
					orButtonCmd.setState(false);
				}

				// AJUSTE DISPLAY
				ajustDisplayMode();

				// draw back color
				canvas.drawRect(this.getLeft(), this.getTop(), this.getRight(),
						this.getBottom(), OrView.getBackPaint());

				// draw buttons
				orStartBtn.setState(!Player.getInstance().isRunning);
				// The play button's state is true while the player is not running, the same
				// inversion setStartButton uses.
				orStartBtn.draw(canvas);
				patternListView.draw(canvas);
				orPlayModeSelecter.draw(canvas);
				orButtonCmd.draw(canvas);
				orButtonBack.draw(canvas);

				// draw cmd list
				cmdBarView.draw(canvas);

			} else {
				// draw back color
				canvas.drawRect(this.getLeft(), this.getTop(), this.getRight(),
						this.getBottom(), OrView.getBorderPaint());

				// Collapsed, the bar shows only the version string, and any tap expands it.
				drawCenterText(canvas,context.getString(R.string.cdmVersion),
						OrView.getBigTxtPaint());

			}
		}
	}

	private void toggleExpansion() {
		Model.getInstance().setTransportbar_expanded(
				!Model.getInstance().isTransportbar_expanded());
	}

	/**
	 * Tests run in order, and the first hit wins. The command strip and the pattern list share the
	 * same area (see setSize), so this order decides which one receives a tap when both contain
	 * the point. A tap outside every control collapses the bar again.
	 */
	public boolean singleTapUp(MotionEvent event) {

		if (!Model.getInstance().isTransportbar_expanded()) {
			toggleExpansion();

		} else if (getCmdBarView().isXYInControl((int) event.getX(),
				(int) event.getY())) {

			cmdBarView.singleTapUp(event);

		} else if (this.getOrStartBtn().isXYInControl((int) event.getX(),
				(int) event.getY())) {

			Command.getInstance().togglePlayPause();

			// A tap on play always ends recording; recording starts only from a long press.
			Command.getInstance().setRecording(false);

		} else if (patternListView
				.isXYInControl((int) event.getX(), (int) event.getY())) {

			patternListView.singleTapUp((int) event.getX(), (int) event.getY());

		} else if (orPlayModeSelecter.isXYInControl((int) event.getX(),
				(int) event.getY())) {

			// selector sng or pat
			orPlayModeSelecter.toggleState();
			// After switching between song and pattern playback, the player is rewound and the
			// live notes rebuilt so playback restarts under the new mode.
			Command.getInstance().setSequenced(orPlayModeSelecter.isState());
			Player.getInstance().rewind();
			LiveNotesManager.getInstance().fill();

		} else if (orButtonCmd.isXYInControl((int) event.getX(),
				(int) event.getY())) {

			nextDisplayMode();

		} else if (orButtonBack.isXYInControl((int) event.getX(),
				(int) event.getY())) {

			// The context must be an Activity, since BACK casts it to finish the screen.
			Command.getInstance().doFlash(orButtonBack.getRect());
			((Activity) context).finish();

		} else {
			toggleExpansion();
		}

		return false;
	}

	public void longPress(MotionEvent event) {

		if (this.getOrStartBtn().isXYInControl((int) event.getX(),
				(int) event.getY())) {

			// Recording starts only while stopped. The button is toggled by hand so it matches
			// before playback starts.
			if (!Player.getInstance().isPlaying()) {
				Command.getInstance().setRecording(true);
				this.getOrStartBtn().toggleState();
				Command.getInstance().togglePlayPause();
			}

		} else if (patternListView
				.isXYInControl((int) event.getX(), (int) event.getY())) {
			patternListView.longPress(event);

		}

	}

	public void onShowPress(MotionEvent event) {

	}

	/**
	 * Routing uses the gesture's first event e1, so a drag stays with the control where it began
	 * even if the finger leaves it.
	 */
	public boolean scroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		if (patternListView
				.isXYInControl((int) e1.getX(), (int) e1.getY())) {
			
			patternListView.scroll(e1,  e2,  distanceX,distanceY);

		} else if (cmdBarView
				.isXYInControl((int) e1.getX(), (int) e1.getY())) {
			
			cmdBarView.scroll(e1,  e2,  distanceX,distanceY);
		}

		return false;

	}

	@Override
	public void setSize(int left, int top, int w, int h) {
		super.setSize(left, top, w, h);

		// For example, w = 1200 gives w_icon = 100. The minimum of 1 stops the division on the
		// next line from failing when w is under 12.
		int w_icon = Math.max(1, w / 12); // douze icones sur la vue

		// Four icon widths are kept for play, CMD, mode and BACK, leaving 8 slots when w / w_icon
		// is 12. Very narrow bars fall back to 4.
		int nbDisplayedPat = w / w_icon - 4;
		if (nbDisplayedPat <= 0) {
			nbDisplayedPat = 4;
		}

		this.getOrStartBtn().setSize(2, top, w_icon, h);
		// The pattern list and the command strip get the same x and width. The strip receives
		// w_icon as its button width, so it shows nbDisplayedPat buttons.
		patternListView.setSize(nbDisplayedPat, this.getOrStartBtn().getRight()+4, top, w_icon
				* nbDisplayedPat, h);
		this.getCmdBarView().setSize(this.getOrStartBtn().getRight()+4, top, w_icon * nbDisplayedPat, h, w_icon);
		// The remaining buttons follow the list, separated by 6 px and then 4 px gaps.
		orButtonCmd.setSize(patternListView.getRight()+6, top,w_icon, h);
		orPlayModeSelecter.setSize(orButtonCmd.getRight()+4, top,w_icon, h);
		orButtonBack.setSize(orPlayModeSelecter.getRight()+4, top,w_icon, h);
	}

	private void nextDisplayMode() {

		int newDisplayMode;

		// Any mode other than PAT_LIST, including one never set, switches to PAT_LIST.
		if (Model.getInstance().getTransportBar_displayMode() == PAT_LIST) {

			newDisplayMode = CMD_LIST;
			orButtonCmd.setState(false);
		} else {

			newDisplayMode = PAT_LIST;
			orButtonCmd.setState(true);

		}

		Model.getInstance().setTransportBar_displayMode(newDisplayMode);

	}

	private void ajustDisplayMode() {

		// If the mode is neither value, both visibilities are left unchanged.
		if (Model.getInstance().getTransportBar_displayMode() == CMD_LIST) {
			patternListView.setVisible(false);
			cmdBarView.setVisible(true);
		}

		if (Model.getInstance().getTransportBar_displayMode() == PAT_LIST) {

			patternListView.setVisible(true);
			cmdBarView.setVisible(false);
		}
	}

	public void setPattern(Pattern pattern) {
		
		patternListView.setPattern(pattern);
		// The command strip gets the pattern too, so the step sequencer's TM SIG and MES buttons
		// show its values.
		cmdBarView.setPattern(pattern);
	}

	public void setPattern(int patternId) {
		// An id outside the song's pattern list is ignored. A song must be loaded, because
		// getSong() is dereferenced here.
		if (patternId >= 0
				&& patternId < Model.getInstance().getSong().getPatterns()
						.size()) {

			Pattern pattern = Model.getInstance().getSong().getPatterns()
					.get(patternId);
			setPattern(pattern);
		}
	}

	public OrTwoStatePlayButtonView getOrStartBtn() {
		return orStartBtn;
	}

	public void setOrStartBtn(OrTwoStatePlayButtonView orStartBtn) {
		this.orStartBtn = orStartBtn;
	}
	public void setStartButton(boolean state) {
		this.orStartBtn.setState(!state);
	}

	public CmdBarView getCmdBarView() {
		return cmdBarView;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Only the stored value changes; the command strip chosen in the constructor stays in place.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		
	}

	public PatternListView getPatternListView() {
		return patternListView;
	}
}
