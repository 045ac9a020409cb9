/*
 * A track's header in a CdlView: its name (grey when muted), marked while it is the current track,
 * with a level bar along its foot.
 */
package com.zaltabex.drum.view.header;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zaltabex.dmlib.widget.OrView;
import com.zaltabex.ui.Selectable;

public class TrackHeaderView extends Selectable {

	private boolean muted;
	private short bucketValue;

	/** onOff: the header has an on/off switch (the mixer's); the track selector's has none. */
	public TrackHeaderView(String title, boolean onOff) {
		super(title);
	}

	public void setTitle(String title) {
		label = title;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void setCurrent(boolean current) {
		setSelected(current);
	}

	/** The track's level, 0..100. */
	public void setBucketValue(short value) {
		bucketValue = value;
	}

	@Override
	protected Paint labelPaint() {
		return muted ? OrView.getTxtPaintMuted() : super.labelPaint();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect b = getBounds();
		canvas.drawRect(b.left, b.bottom - 4, b.left + b.width() * Math.min(100, bucketValue) / 100, b.bottom, OrView.getPaintGreenBtn());
	}
}
