/*
 * Fills the view with a mini waveform widget that is sized to the view on its first draw and drawn
 * on every draw; a single tap asks Command to go back.
 */
package com.zaltabex.drum.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.drum.widgets.OrMiniWave;

public class LiveWaveView extends View {
	private static final String TAG = "LiveWaveView";
	private Context context;
	private OrMiniWave orMiniWaveView;
	private boolean placed;

	public LiveWaveView(Context context) {
		super(context);
		initPaint(context);
	}

	private void initPaint(Context context) {
		this.context = context;
		placed = false;
		orMiniWaveView = new OrMiniWave();
		orMiniWaveView.setActive(true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The size is fixed at the first draw, so later changes to the view's size do not resize
		// the widget.
		if (!placed) {
			placeBtn();
			placed = true;
		}
		orMiniWaveView.draw(canvas);
	}

	private void placeBtn() {
		orMiniWaveView.setSize(0,0,getWidth(),getHeight());
	}

	public boolean onSingleTapUp(MotionEvent event) {
		Command.getInstance().doBack(context);

		// Returns true for every tap.
		return true;
	}

	public OrMiniWave getMiniWaveView() {
		return orMiniWaveView;
	}
}
