package com.zaltabex.drum.view.bottom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Model;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.dmlib.widget.OrButton;
import com.zaltabex.drum.BarManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sliding bar of eight buttons that act on the current track of the current pattern.
 */
public class CdmBarPianoRollView extends CmdBarView {
	private static final String TAG = "CdmBarPianoRollView";
	private static final String LBL_ZOOM = "ZOOM";
	private static final String LBL_PASTE = "PASTE";
	private static final String LBL_COPY = "COPY";
	private static final String LBL_P_RND = "P RDN";
	private static final String LBL_RND = "RND";
	private static final String LBL_ALT = "ALT";
	private static final String LBL_FILL = "FILL";
	private static final String LBL_CLEAR = "CLEAR";
	private Context context;
	private int w_btn;
	private int nb_displayed_btn;
	/**
	 * Insertion order sets each button's index for both tapping and drawing.
	 */
	List<OrButton> btnList = new CopyOnWriteArrayList<OrButton>();;

	Rect scrolledRect = new Rect();
	Rect internalRect = new Rect();
	
	public CdmBarPianoRollView(Context context) {
		this.context=context;
		OrButton btnClear = new OrButton(LBL_CLEAR);																
		OrButton btnFill = new OrButton(LBL_FILL);																
		OrButton btnRnd = new OrButton(LBL_RND);																
		OrButton btnAltern = new OrButton(LBL_ALT);																					
		OrButton btnPRND = new OrButton(LBL_P_RND);																		
		OrButton btnCopy = new OrButton(LBL_COPY);																		
		OrButton btnPaste = new OrButton(LBL_PASTE);																		
		OrButton btnZoom = new OrButton(LBL_ZOOM);
		btnList.add(btnClear);
		btnList.add(btnFill);
		btnList.add(btnRnd);
		btnList.add(btnAltern);
		btnList.add(btnPRND);
		btnList.add(btnCopy);
		btnList.add(btnPaste);
		btnList.add(btnZoom);
	}
	@Override
	public void setSize(int x, int y, int w, int h, int w_button) {
		super.setSize(x, y, w, h, w_button);
		this.w_btn=w_button;
		// Every button counts as displayed, so the scroll clamp keeps the start index between 0
		// and size minus displayed.
		this.nb_displayed_btn=btnList.size();
	}
	@Override
	public boolean singleTapUp(MotionEvent event) {
		Pattern p = Command.getInstance().getCurrentPattern();
		Track track = BarManager.getInstance().getCurrentTrack();
		if (p==null) 
			return false;
		// The index is the slot under x plus the shared start offset, minus one. For example,
		// w_btn=80, x=170 and start 0 give 2+0-1=1, which is FILL.
		int idBtn = ((int)event.getX()/w_btn) + Model.getInstance().getStartBtnId() - 1;
		// Out-of-range indexes do nothing: a tap in the first slot with start 0 gives -1.
		if (idBtn<0 || idBtn>=btnList.size()) return false;

		OrButton orButton = btnList.get(idBtn);
		Command.getInstance().doFlash(orButton.getRect());
				
		// The action is chosen by comparing the button's label with the label constants, ignoring
		// case.
		if (orButton.getLabel().equalsIgnoreCase(LBL_CLEAR)) {
			Command.getInstance().clearTrack(p, track.getId());
			Command.getInstance().notifyMessage("empty track");
		}
		else if (orButton.getLabel().equalsIgnoreCase(LBL_FILL)) {
			Command.getInstance().fillTrack(p, track.getId());
			Command.getInstance().notifyMessage("auto fill track");
		}
		else if (orButton.getLabel().equalsIgnoreCase(LBL_ALT)) {
			Command.getInstance().alterTrack(p, track.getId());
			Command.getInstance().notifyMessage("track modified");
		}
		else if (orButton.getLabel().equalsIgnoreCase(LBL_ALT)) {
			Command.getInstance().alterTrack(p, track.getId());
			Command.getInstance().notifyMessage("track modified");
		}
		else if (orButton.getLabel().equalsIgnoreCase(LBL_RND)) {
			Command.getInstance().randTrack(p, track.getId());
			Command.getInstance().notifyMessage("track randomized");
		}
		else if (orButton.getLabel().equalsIgnoreCase(LBL_P_RND)) {
			Command.getInstance().pitchRandTrack(p, track.getId());
			Command.getInstance().notifyMessage("Pitch randomized");
		}
		else if (orButton.getLabel().equalsIgnoreCase(LBL_COPY)) {
			Command.getInstance().copyTrack(Command.getInstance().getCurrentPattern(), track);
			Command.getInstance().notifyMessage("Track "+Command.getInstance().getCurrentPattern().getDisplayName()+" in buffer");
		}
		else if (orButton.getLabel().equalsIgnoreCase(LBL_PASTE)) {
			// pasteTrack's boolean result selects which message is shown.
			if (Command.getInstance().pasteTrack(track)) {
				Command.getInstance().notifyMessage("Paste track ");
			}
			else {
				Command.getInstance().notifyMessage("Sorry, nothing to paste");
			}
		}
		else if (orButton.getLabel().equalsIgnoreCase(LBL_ZOOM)) {
			Model.getInstance().incrZoom();
		}
		// Every path returns false, including those that handled the tap.
		return false;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (!isVisible()) return;
		int j = 0;
		//draw button
		for (int i=Model.getInstance().getStartBtnId();i<(Model.getInstance().getStartBtnId()+nb_displayed_btn) && i<btnList.size();i++) {
			drawBtn(i, j, canvas);
			j++;
		}
		drawScrollBar(canvas);
	}
	private void drawBtn(int i, int j, Canvas canvas) {
		if (btnList.size()<i) return;
		OrButton orButton = btnList.get(i);
		// Each button is inset 2 px on each side. Its height leaves 10 px at the bottom for the
		// scroll bar, which is drawn from rect.bottom-7.
		orButton.setSize(rect.left+j*w_btn+2, rect.top, w_btn-4, rect.height()-10);
		orButton.draw(canvas);
	}
	
	private void drawScrollBar(Canvas canvas) {
		int sLeft = getLeft();
		int sRight = getRight();

		// The full-width track is drawn first, then the thumb over it.
		internalRect.set(sLeft, rect.bottom-7, sRight, rect.bottom+2);
		canvas.drawRect(internalRect, getPaintMeasureNote());

		// The thumb is proportional to position and visible count. For example, width 640, 8
		// buttons, start 0 and 8 displayed give a thumb covering all 640 px.
		sLeft = getLeft() + Model.getInstance().getStartBtnId() * this.getWidth() / (btnList.size());
		sRight = sLeft + nb_displayed_btn*this.getWidth() / (btnList.size());
		internalRect.set(sLeft, rect.bottom-7, sRight, rect.bottom+2);
		canvas.drawRect(internalRect, getPaintGreenBtn());

	}
	/**
	 * Left empty: singleTapUp reads the pattern from Command on each tap.
	 */
	@Override
	public void setPattern(Pattern p) {
		
	}
	
	@Override
	public void scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		int d = (int)distanceY;
		if (Math.abs((int)distanceX)>Math.abs((int)distanceY)) d=(int)distanceX;
		// Integer division quantizes the scroll step. For example, d=30 and w_btn=80 give
		// 120/80=1, while moves under w_btn/4 px give 0.
		Model.getInstance().setStartBtnId(Model.getInstance().getStartBtnId()+d*4/w_btn);	
		
		// Clamped so the start index stays within [0, size minus displayed].
		if (Model.getInstance().getStartBtnId()<0) Model.getInstance().setStartBtnId(0);
		if (Model.getInstance().getStartBtnId()>btnList.size()-nb_displayed_btn) 
			Model.getInstance().setStartBtnId(btnList.size()-nb_displayed_btn);

	}
}
