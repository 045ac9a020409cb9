/*
 * The lane at the left of the automation grid (AutomationControlView): the names of the drumkit's
 * sounds, one a row, on the grid's rows. A long press on a name empties that row of the track.
 */
package com.zaltabex.drum.view.lanes;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EditorState;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.dmlib.widget.OrView;

import java.util.List;

public class SideBar {

	private final Rect bounds = new Rect();

	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
	}

	public Rect getBounds() {
		return bounds;
	}

	/** The bottom of the first row, where the grid writes its step numbers. */
	public int getCaptionBottom() {
		return bounds.top + EditorState.getCellHeight();
	}

	public void draw(Canvas canvas) {
		List<Track> tracks = AppModel.getDrumkit().getTracks();
		int cellHeight = EditorState.getCellHeight();
		for (int row = (int) EditorState.getRowOffset(); row < tracks.size(); row++) {
			float y = bounds.top + (row - EditorState.getRowOffset() + 0.5f) * cellHeight;
			canvas.drawText(tracks.get(row).getDisplayName(), bounds.left + 4, y, tracks.get(row).isMuted() ? OrView.getTxtPaintMuted() : OrView.getTxtPaint());
		}
	}

	/** Empties the row on every step of the grid. */
	public static void handleLongPress(int row, Track track) {
		if (row >= 0 && row < AppModel.getDrumkit().getTracks().size()) {
			for (int step = 0; step < LiveNotesManager.getInstance().computeNbSongSteps(); step++) {
				track.getStep(step).setValue(step, row, -1);
			}
		}
	}
}
