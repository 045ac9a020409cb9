/*
 * Draws a track label above a two-cell box, with solo on the left half and mute on the right, and
 * highlights each active cell. The muted and solo flags are cached copies, set through setState,
 * setMuted/setSolo or setTrack. A tap toggles solo or mute on the stored track through Command but
 * does not change the cached flags, so the display changes only after the state is pushed in
 * again. setTrack must be called before taps.
 */
package com.zaltabex.drum.view.audioMixer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.dmlib.widget.OrView;

public class MuteButtonView extends OrView {
	private String label;
	private boolean muted;
	private boolean solo;
	private Rect rect_solo = new Rect();
	private Rect rect_mute = new Rect();
	private Track track;
	public void setLabel(String label) {
		this.label = label;
	}
	public void setState(boolean muted, boolean solo) {
		this.muted = muted;
		this.solo = solo;
		
	}
	public void draw(Canvas canvas) {
		if (!isVisible()) return;
		int y = drawTopTextIn(canvas, label, getTxtPaint());	

		// Both cells start 10 px below the y returned by drawTopTextIn and end at the absolute y
		// of 42.
		rect_solo.set(rect.left, y+10, rect.left+rect.width()/2, 42);
		rect_mute.set(rect.left+rect.width()/2, y+10, rect.right, 42);

		// Highlights are filled before the borders so the borders stay on top.
		if (muted)
			canvas.drawRect(rect_mute, getHiBackPaint());
		if (solo)
			canvas.drawRect(rect_solo, getHiBackPaint());

		canvas.drawRect(rect_mute, getBorderPaint());
		canvas.drawRect(rect_solo, getBorderPaint());

		// Letters are placed 4 px left of each cell centre and 12 px below its top.
		canvas.drawText("S", rect_solo.centerX()-4, rect_solo.top+12, this.getTxtPaint());
		canvas.drawText("M", rect_mute.centerX()-4, rect_mute.top+12, this.getTxtPaint());
	}
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	public void setSolo(boolean isSolo) {
		this.solo = isSolo;		
	}
	public void singleTapUp(MotionEvent event) {
		// Splitting at the view's horizontal centre matches the solo/mute halves drawn in draw.
		if (event.getX()<rect.centerX()) {
			Command.getInstance().toggleSolo(track);
		}
		else {
			Command.getInstance().toggleMute(track);
		}
	}
	
	public void setTrack(Track track) {
		this.track = track;
		this.setMuted(track.isMuted());
		this.setSolo(track.isSolo());		
	}

}
