/*
 * A panel of the effects screen (EffectControlActivity): the delay, filter or flanger part of
 * the effects panel (OrEffectDelayView, OrEffectFilterView, OrEffectFlangerView), chosen by the
 * view's id, drawn over the whole view for the current track. Taps and scrolls go to it as
 * EffectView hands them on from TrackControlView.
 */
package com.zaltabex.drum.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.dmFree.R;
import com.zaltabex.ui.CdlView;

public class EffectPanelView extends CdlView {

	/** What the three effect parts have in common. */
	private interface Panel {
		void setSize(int x, int y, int w, int h);

		void setTrack(Track track);

		void draw(Canvas canvas);

		boolean singleTapUp(MotionEvent e);

		boolean scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
	}

	private static class Delay extends OrEffectDelayView implements Panel {
	}

	private static class Filter extends OrEffectFilterView implements Panel {
	}

	private static class Flanger extends OrEffectFlangerView implements Panel {
	}

	private final Panel panel;
	private Track track;

	public EffectPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		panel = getId() == R.id.effectDelay ? new Delay() : getId() == R.id.effectFilter ? new Filter() : new Flanger();
	}

	private void layoutPanel() {
		panel.setSize(0, 0, getWidth(), getHeight());
		if (track != AppModel.getCurrentTrack()) {
			track = AppModel.getCurrentTrack();
			panel.setTrack(track);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		layoutPanel();
		panel.draw(canvas);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		layoutPanel();
		panel.singleTapUp(e);
		invalidate();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		layoutPanel();
		panel.scroll(e1, e2, distanceX, distanceY);
		invalidate();
		return true;
	}
}
