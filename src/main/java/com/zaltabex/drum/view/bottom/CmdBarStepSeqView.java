/*
 * Provides a horizontally scrolling strip of step-sequencer commands, each tied to a button, that
 * act on the pattern currently held by Command. The constructor fixes eleven buttons in btnList,
 * and that list index is what draw, scroll and singleTapUp all work with. setSize must run first
 * because it sets the button width and how many whole buttons fit. scroll and draw share the first
 * visible index through Model's start button id. A tap is turned back into a list index and
 * dispatched by its label. setPattern keeps the time-signature and measure buttons in step with a
 * pattern chosen elsewhere.
 */
package com.zaltabex.drum.view.bottom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.dmFree.PatternLibraryActivity;
import com.zaltabex.dmFree.RenamePatternDialog;
import com.zaltabex.dmlib.widget.OrButton;
import com.zaltabex.dmlib.widget.OrMultiStateBtn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CmdBarStepSeqView extends CmdBarView {

	private static final String TAG = "CmdBarMixerView";

	/**
	 * Each label is both the button's caption and the key singleTapUp matches case-insensitively,
	 * so two buttons sharing a label would both run the first matching branch.
	 */
	private static final String LBL_ZOOM = "ZOOM";

	private static final String LBL_FILL = "FILL";

	private static final String LBL_ALT = "ALT";

	private static final String LBL_CLEAR = "CLEAR";

	private static final String LBL_BASS = "BASS";

	private static final String LBL_LIB = "LIB";

	private static final String LBL_COPY = "COPY";

	private static final String LBL_PASTE = "PASTE";

	private static final String LBL_TM_SIG = "TM SIG";

	private static final String LBL_MES = "MES";

	private static final String LBL_REN = "REN";

	private Context context;

	private OrMultiStateBtn btnTimeSig;
	private OrMultiStateBtn btnNbMes;

	public CmdBarStepSeqView(Context context) {
		this.context = context;

		// A time-signature state index i means i + 2 steps per measure, so state 2 is "4/4" and
		// gives 4 steps.
		List<String> vals = new CopyOnWriteArrayList<String>();
		vals.add("2/4");
		vals.add("3/4");
		vals.add("4/4");
		vals.add("5/4");
		vals.add("6/4");
		vals.add("7/4");
		vals.add("8/4");

		// A measure state index i means i + 1 measures, so state 0 is "1".
		List<String> vals2 = new CopyOnWriteArrayList<String>();
		vals2.add("1");
		vals2.add("2");
		vals2.add("3");
		vals2.add("4");
		vals2.add("5");
		vals2.add("6");
		vals2.add("7");
		vals2.add("8");

		OrButton btnClear = new OrButton(LBL_CLEAR);
		OrButton btnFill = new OrButton(LBL_FILL);
		OrButton btnBass = new OrButton(LBL_BASS);
		OrButton btnAltern = new OrButton(LBL_ALT);
		OrButton btnLoad = new OrButton(LBL_LIB);
		OrButton btnCopy = new OrButton(LBL_COPY);
		OrButton btnPaste = new OrButton(LBL_PASTE);
		OrButton btnRename = new OrButton(LBL_REN);
		OrButton btnZoom = new OrButton(LBL_ZOOM);
		btnTimeSig = new OrMultiStateBtn(LBL_TM_SIG, vals);
		btnNbMes = new OrMultiStateBtn(LBL_MES, vals2);
		// The order of these adds fixes each button's index: CLEAR is 0, LIB is 4, and MES is 10.
		btnList.add(btnClear);
		btnList.add(btnFill);
		btnList.add(btnBass);
		btnList.add(btnAltern);
		btnList.add(btnLoad);
		btnList.add(btnCopy);
		btnList.add(btnPaste);
		btnList.add(btnRename);
		btnList.add(btnZoom);
		btnList.add(btnTimeSig);
		btnList.add(btnNbMes);
	}

	/**
	 * Holds the button width in pixels, taken from setSize; singleTapUp and scroll divide by it,
	 * so it must be set before any gesture arrives.
	 */
	private int w_btn;

	private int nb_displayed_btn;

	List<OrButton> btnList = new CopyOnWriteArrayList<OrButton>();

	@Override
	public void setSize(int x, int y, int w, int h, int w_button) {
		super.setSize(x, y, w, h, w_button);
		w_btn = w_button;
		// Integer division counts only whole buttons: w = 800 and w_button = 100 give 8, and w =
		// 850 also gives 8.
		nb_displayed_btn = (w / w_button);
	}

	@Override
	public boolean singleTapUp(MotionEvent event) {

		// With no current pattern, every tap is ignored, including LIB and ZOOM.
		Pattern pattern = Command.getInstance().getCurrentPattern();

		if (pattern != null) {
			// The bar starts about one button width in from the left edge, after the play button,
			// so x / w_btn - 1 gives the visible slot. For example, x = 250 and w_btn = 100 give
			// slot 1; with a start id of 3 that becomes index 4, LIB.
			int idBtn = ((int) event.getX() / w_btn)
					+ Model.getInstance().getStartBtnId() - 1;

			// A tap left of the first slot yields a negative index, and one past the last button
			// yields an index beyond the list; both do nothing.
			if (idBtn >= 0 && idBtn < btnList.size()) {
				OrButton orButton = btnList.get(idBtn);

				Command.getInstance().doFlash(orButton.getRect());

				if (orButton.getLabel().equalsIgnoreCase(LBL_CLEAR)) {

					Command.getInstance().clearPattern(pattern);
					Command.getInstance().notifyMessage("empty pattern");
				} else 
					if (orButton.getLabel().equalsIgnoreCase(LBL_FILL)) {
					Command.getInstance().fillPattern(pattern, false);
					Command.getInstance().notifyMessage("auto fill pattern");
				} else 
					if (orButton.getLabel().equalsIgnoreCase(LBL_ALT)) {
					Command.getInstance().alterPattern(pattern);
					Command.getInstance().notifyMessage("pattern modified");
				} else if (orButton.getLabel().equalsIgnoreCase(LBL_BASS)) {
					Command.getInstance().fillPatternBass(pattern);
					Command.getInstance().notifyMessage("new bass line");
				} else if (orButton.getLabel().equalsIgnoreCase(LBL_LIB)) {
					((Activity) context).startActivityForResult(new Intent(
							context, PatternLibraryActivity.class), 0);
				} else if (orButton.getLabel().equalsIgnoreCase(LBL_COPY)) {
					Command.getInstance().copyPattern(
							Command.getInstance().getCurrentPattern());
					Command.getInstance().notifyMessage(
							"Pattern "
									+ Command.getInstance()
											.getCurrentPattern()
											.getDisplayName() + " in buffer");
				} else if (orButton.getLabel().equalsIgnoreCase(LBL_PASTE)) {
					// pastePattern returns false when there is nothing to paste. On success, the
					// message names the pattern that is current after the paste.
					if (Command.getInstance().pastePattern()) {
						Command.getInstance().notifyMessage(
								"Paste from "
										+ Command.getInstance()
												.getCurrentPattern()
												.getDisplayName());
					} else {
						Command.getInstance().notifyMessage(
								"Sorry, nothing to paste");
					}
				} else if (orButton.getLabel().equalsIgnoreCase(LBL_TM_SIG)) {
					// Only states 0..6, the seven listed signatures, are acted on. The state is
					// read after click(), so the pattern's new step count matches the label now
					// shown.
					if (btnTimeSig.getState() >= 0
							&& btnTimeSig.getState() < 7) {
						btnTimeSig.click();
						pattern.setNbStepsPerMes(btnTimeSig.getState() + 2);
						// The live notes are rebuilt so playback follows the new measure length.
						LiveNotesManager.getInstance().fill();
						Command.getInstance()
								.notifyMessage(
										"Set Time Signature to "
												+ btnTimeSig.getStateTxt()
												+ " steps/mes");
					}
				} else if (orButton.getLabel().equalsIgnoreCase(LBL_MES)) {
					// This is the same scheme as the time signature, but with eight states mapped
					// to 1..8 measures.
					if (btnNbMes.getState() >= 0 && btnNbMes.getState() < 8) {
						btnNbMes.click();
						pattern.setNbMeasures(btnNbMes.getState() + 1);
						LiveNotesManager.getInstance().fill();
						Command.getInstance().notifyMessage(
								"Set " + btnNbMes.getStateTxt() + " measures");
					}
				} else if (orButton.getLabel().equalsIgnoreCase(LBL_ZOOM)) {
					Model.getInstance().incrZoom();
				}else if (orButton.getLabel().equalsIgnoreCase(LBL_REN)) {
					RenamePatternDialog dialog = new RenamePatternDialog(context);
					dialog.show();
				}
			}
		}

		// Always returns false; TransportBarView ignores this result.
		return false;
	}

	@Override
	public void draw(Canvas canvas) {

		// Visibility is switched by TransportBarView, because this bar and the pattern list share
		// one area.
		if (isVisible()) {
			int j = 0;

			// top buttons
			for (int i = Model.getInstance().getStartBtnId(); i < Model
					.getInstance().getStartBtnId()
					+ nb_displayed_btn
					&& i < btnList.size(); i++) {
				// i is the index in btnList and j is the on-screen slot. With start 2, 8 slots and
				// 11 buttons, i runs 2..9 while j runs 0..7.
				drawBtn(i, j, canvas);
				j++;
			}

			// draw scroll bar
			drawScrollBar(canvas);
		}
	}

	/**
	 * Places the button at slot j and trims 2 px from each side. The height is cut by 10 px to
	 * leave room for the scroll bar drawn along the bottom.
	 */
	private void drawBtn(int i, int j, Canvas canvas) {
		OrButton orButton = btnList.get(i);
		int w = 2;

		// For example, with w_btn = 100 and j = 3, the button spans rect.left + 302 to rect.left +
		// 398.
		int sLeft = rect.left + w_btn * j;
				

		orButton.setSize(sLeft + w, rect.top, w_btn - 2 * w, rect.height() - 10);
		orButton.draw(canvas);
	}

	/**
	 * These rectangles are reused on every draw instead of being allocated each frame.
	 */
	Rect scrolledRect = new Rect();
	Rect internalRect = new Rect();

	private void drawScrollBar(Canvas canvas) {

		// draw scroll bar
		int sLeft = getLeft();
		int sRight = getRight();
		// The track spans the full width, from 7 px above the bar's bottom to 2 px below it.
		internalRect.set(sLeft, rect.bottom - 7, sRight, rect.bottom + 2);
		canvas.drawRect(internalRect, getPaintMeasureNote());

		// draw displayed scrolled
		sLeft = Model.getInstance().getStartBtnId() * (getWidth())
				/ btnList.size() + getLeft();
		// The thumb's position and length are proportional to the start id and to the visible
		// count out of all buttons. Multiplying before dividing keeps integer precision. With
		// width 800, 11 buttons, start 2 and 8 visible, the thumb starts 145 px in and is 581 px
		// wide.
		sRight = sLeft + nb_displayed_btn * (getWidth()) / btnList.size();
		internalRect.set(sLeft, rect.bottom - 7, sRight, rect.bottom + 2);
		canvas.drawRect(internalRect, getPaintGreenBtn());
	}

	@Override
	public void setPattern(Pattern pattern) {

		// Reverses the click mappings: 4 measures become state 3, and 4 steps per measure become
		// state 2.
		btnNbMes.setState(pattern.getNbMeasures() - 1);
		btnTimeSig.setState(pattern.getNbStepsPerMes() - 2);
	}

	/***** scroll */
	@Override
	public void scroll(MotionEvent event, MotionEvent e2, float distanceX,
			float distanceY) {

		// use the larger of the two scroll distances
		int delta = (int) distanceY;
		if (Math.abs((int) distanceX) > Math.abs((int) distanceY)) {
			delta = (int) distanceX;
		}

		// Each w_btn / 4 pixels of drag moves the strip one button. A 50 px drag with w_btn = 100
		// moves it 2, and drags shorter than 25 px truncate to 0. Android reports distance as
		// previous minus current, so dragging left moves toward later buttons.
		Model.getInstance().setStartBtnId(
				Model.getInstance().getStartBtnId() + (delta) * 4 / w_btn);

		if (Model.getInstance().getStartBtnId() < 0) {
			Model.getInstance().setStartBtnId(0);
		}
		// The upper clamp keeps the last button at the right edge. With 11 buttons and 8 visible,
		// the maximum start is 3. Math.max gives 0 when every button fits.
		if (Model.getInstance().getStartBtnId() > btnList.size()
				- nb_displayed_btn) {
			Model.getInstance().setStartBtnId(
					Math.max(0, btnList.size() - nb_displayed_btn));
		}
	}
}
