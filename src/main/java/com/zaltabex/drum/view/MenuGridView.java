/*
 * Main menu of nine labelled grid buttons in a three-by-three layout above a transport bar. The
 * layout runs once, on the first draw, and hides the third row. A tap on a button shows its label,
 * flashes it and starts the matching screen for a result, while the help button opens a help URL.
 * Long presses and scrolls go only to the transport bar.
 */
package com.zaltabex.drum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.dmFree.AudioMixerActivity;
import com.zaltabex.dmFree.ExportOperationsActivity;
import com.zaltabex.dmFree.OrPickFileActivity;
import com.zaltabex.dmFree.PatternSequencerActivity;
import com.zaltabex.dmFree.PianorollActivity;
import com.zaltabex.dmFree.R;
import com.zaltabex.dmFree.SdOperationsActivity;
import com.zaltabex.dmFree.StepSequencerActivity;
import com.zaltabex.dmFree.TrackControlActivity;
import com.zaltabex.dmlib.widget.OrGridButton;
import com.zaltabex.drum.BarManager;
import com.zaltabex.drum.view.bottom.TransportBarView;

public class MenuGridView  extends OrMessageView {
	private static final String	TAG	= "MenuGridView";
	/**
	 * Size of one button cell, set by setSize.
	 */
	private int wBtn, hBtn;
	/**
	 * The last pattern shown, compared by reference in setPattern to decide whether to display its
	 * name.
	 */
	private Pattern pattern;
	
	private OrGridButton orButtonDrumkit = new OrGridButton("DRUMKIT");
	private OrGridButton orButtonStepSeq = new OrGridButton("STEP SEQ");
	private OrGridButton orButtonPatSeq = new OrGridButton("PAT SEQ");
	private OrGridButton orButtonPianoRoll = new OrGridButton("P ROLL");
	private OrGridButton orButtonSample = new OrGridButton("SAMPLES");
	private OrGridButton orButtonMixer = new OrGridButton("MIXER");
	private OrGridButton orButtonLoadSave = new OrGridButton("LOAD/SAVE");
	private OrGridButton orButtonExport = new OrGridButton("EXPORT");
	private OrGridButton orButtonHelp = new OrGridButton("HELP");
	
	public MenuGridView(Context context) {
		super(context);
		initPaint(context);
	}

	public MenuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public MenuGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	private void initPaint(Context context) {
		transportBarView = new TransportBarView(context, TransportBarView.MODE_MIXER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isSized) {
			// Passes the height minus a fifth, leaving the bottom of the view for the transport
			// bar.
			setSize(0,0,getWidth(),getHeight()-getHeight()/5);
		}

		orButtonDrumkit.draw(canvas);
		orButtonStepSeq.draw(canvas);
		orButtonPatSeq.draw(canvas);
		orButtonPianoRoll.draw(canvas);
		orButtonSample.draw(canvas);
		orButtonMixer.draw(canvas);
		orButtonLoadSave.draw(canvas);
		orButtonExport.draw(canvas);
		orButtonHelp.draw(canvas);
		super.onDraw(canvas);
	}

	private void setSize(int x, int y, int w, int h) {
		// Swaps so the longer side is the width; 720 wide by 1000 high is laid out as 1000 wide by
		// 720 high.
		if (h > w) {
			int tmp = h;
			h = w;
			w = tmp;
		}
		// Rows are (h - h/6)/2 tall and start 2 px down: h=480 gives 400/2=200, so the rows begin
		// at y=2, 202 and 402, and w=900 gives columns 300 wide.
		hBtn = (h - h / 6)/2;
		wBtn = w / 3;
		orButtonDrumkit.setSize(wBtn*0, hBtn*0+2, wBtn, hBtn);
		orButtonStepSeq.setSize(wBtn*1, hBtn*0+2, wBtn, hBtn);
		orButtonPatSeq.setSize(wBtn*2, hBtn*0+2, wBtn, hBtn);
		orButtonPianoRoll.setSize(wBtn*0, hBtn*1+2, wBtn, hBtn);
		orButtonSample.setSize(wBtn*1, hBtn*1+2, wBtn, hBtn);
		orButtonMixer.setSize(wBtn*2, hBtn*1+2, wBtn, hBtn);
		orButtonLoadSave.setSize(wBtn*0, hBtn*2+2, wBtn, hBtn);
		orButtonExport.setSize(wBtn*1, hBtn*2+2, wBtn, hBtn);
		orButtonHelp.setSize(wBtn*2, hBtn*2+2, wBtn, hBtn);
		// The bar's height comes from the display height rather than the view's height, and it
		// sits under the second row, at the mixer button's bottom.
		int displayHeight = BarManager.getInstance().getDisplayHeight(getContext());
		transportBarView.setSize(0, orButtonMixer.getBottom(), w-24, displayHeight/6);

		// The third row keeps a layout but is hidden.
		orButtonLoadSave.setVisible(false);
		orButtonExport.setVisible(false);
		orButtonHelp.setVisible(false);

		isSized = true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {

		// When the tap is not on the transport bar, each button is tested on its own.
		if (transportBarView.isXYInControl(event.getX(), event.getY())) {
			transportBarView.singleTapUp(event);
			invalidate(transportBarView.getRect().left,transportBarView.getRect().top-4,transportBarView.getRect().right,transportBarView.getRect().bottom);
		} else {
			// Each launch casts getContext() to Activity, so the view must live in an Activity
			// context, or a tap throws ClassCastException.
			if (orButtonDrumkit.isXYInControl((int) event.getX(), (int) event.getY())) {
				Command.getInstance().notifyMessage(orButtonDrumkit.getLabel());
				doFlash(orButtonDrumkit.getRect());

				// The load-drumkit mode is stored in BarManager before the file picker starts.
				BarManager.getInstance().setSdOpMode(OrPickFileActivity.LOAD_DRUMKIT);
				((Activity)getContext()).startActivityForResult(new Intent(getContext(), OrPickFileActivity.class), 0);
			}
			if (orButtonStepSeq.isXYInControl((int) event.getX(), (int) event.getY())) {
				Command.getInstance().notifyMessage(orButtonStepSeq.getLabel());
				doFlash(orButtonStepSeq.getRect());
				((Activity)getContext()).startActivityForResult(new Intent(getContext(), StepSequencerActivity.class), 0);
			}
			if (orButtonPatSeq.isXYInControl((int) event.getX(), (int) event.getY())) {
				Command.getInstance().notifyMessage(orButtonPatSeq.getLabel());
				doFlash(orButtonPatSeq.getRect());
				((Activity)getContext()).startActivityForResult(new Intent(getContext(), PatternSequencerActivity.class), 0);
			}
			if (orButtonPianoRoll.isXYInControl((int) event.getX(), (int) event.getY())) {
				Command.getInstance().notifyMessage(orButtonPianoRoll.getLabel());
				doFlash(orButtonPianoRoll.getRect());
				((Activity)getContext()).startActivityForResult(new Intent(getContext(), PianorollActivity.class), 0);
			}
			if (orButtonSample.isXYInControl((int) event.getX(), (int) event.getY())) {
				Command.getInstance().notifyMessage(orButtonSample.getLabel());
				doFlash(orButtonSample.getRect());
				((Activity)getContext()).startActivityForResult(new Intent(getContext(), TrackControlActivity.class), 0);
			}
			if (orButtonMixer.isXYInControl((int) event.getX(), (int) event.getY())) {
				Command.getInstance().notifyMessage(orButtonMixer.getLabel());
				doFlash(orButtonMixer.getRect());
				((Activity)getContext()).startActivityForResult(new Intent(getContext(), AudioMixerActivity.class), 0);
			}
			if (orButtonLoadSave.isXYInControl((int) event.getX(), (int) event.getY())) {
				Command.getInstance().notifyMessage(orButtonLoadSave.getLabel());
				doFlash(orButtonLoadSave.getRect());
				((Activity)getContext()).startActivityForResult(new Intent(getContext(), SdOperationsActivity.class), 0);
			}
			if (orButtonExport.isXYInControl((int) event.getX(), (int) event.getY())) {
				Command.getInstance().notifyMessage(orButtonExport.getLabel());
				doFlash(orButtonExport.getRect());
				((Activity)getContext()).startActivityForResult(new Intent(getContext(), ExportOperationsActivity.class), 0);
			}
			if (orButtonHelp.isXYInControl((int) event.getX(), (int) event.getY())) {
				Command.getInstance().notifyMessage(orButtonHelp.getLabel());
				doFlash(orButtonHelp.getRect());
				// Help is opened with startActivity rather than for a result.
				launchHelpActivity();
			}
		}
		return false;
	}

	public void launchHelpActivity() {
		// A VIEW intent for a URL taken from a string resource; startActivity throws
		// ActivityNotFoundException if no app can handle it.
		Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(getContext().getString(R.string.urlHelp)));
		((Activity)getContext()).startActivity(browserIntent);
	}
	@Override
	public void onLongPress(MotionEvent e) {
		if (transportBarView.isXYInControl((int)e.getX(), (int)e.getY())) {
			transportBarView.longPress(e);
			invalidate(transportBarView.getRect());
		} 
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (transportBarView.isXYInControl((int)e1.getX(), (int)e1.getY())) {
			transportBarView.scroll(e1, e2, distanceX, distanceY);
			// Only the pattern list's rect is redrawn after a scroll.
			invalidate(transportBarView.getPatternListView().getRect());
		} 
		return false;
	}
	
	public void setPattern(Pattern pattern) {
		// The name is shown only for a different object, compared by reference; pattern must not
		// be null, since its id is read below.
		if (this.pattern != pattern) {
			displayMessage(pattern.getDisplayName());
		}
		this.pattern = pattern;
		transportBarView.setPattern(pattern.getId());
		invalidate(getTransportBarView().getPatternListView().getRect());
	}
}
