package com.zaltabex.drum.view.header;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.SongStepNotesManager;
import com.zaltabex.drum.style.ColorPalette;
import com.zaltabex.ui.CdlView;
import com.zaltabex.ui.Selectable;

import java.util.List;

public class TrackSelectorView extends CdlView {

    private Context context;

    public TrackSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TrackSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrackSelectorView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context cont) {
        this.context = cont;
        DebugLog.log("TrackSelectorView", "init");
        // Without a song no buttons are created; refreshTracks also returns early, so the view
        // stays empty.
        if (AppModel.getSong() == null) {
            return;
        }

        setCdlLayoutType(0);
        setPadding(4);
        setGrid_nbCols(8);
        setBackgroundColor(ColorPalette.getBackgroundPaint().getColor());
        DebugLog.log("TrackSelectorView", "createButtonsStepSeq id=" + getId());
        TrackSelectorListener listener = new TrackSelectorListener(this);
        // Exactly 8 header buttons are made, indexes 0 to 7, matching the 8-track limit used in
        // the other loops.
        for (int i = 0; i < 8; i++) {
            TrackHeaderView b = new TrackHeaderView("trk_" + (i + 1),
                    false);
            addItem((Selectable) b,
                    0);
            b.setListener(listener);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        refreshTracks();
        super.onDraw(canvas);
    }

    private void refreshTracks() {
        if (AppModel.getSong() == null) {
            return;
        }
        Track tracks[] = AppModel.getSong().getTracks();
        TrackHeaderView b0, b1;

        int i = 0;
        // Only the first 8 tracks are shown; the button at position i takes the track in song
        // order, not by the track's own index.
        for (Track trk : tracks) {
            if (i < 8) {
                b0 = (TrackHeaderView) getItem(trk.getIndex(),
                        0);
                b1 = (TrackHeaderView) getItem(i,
                        0);
                b1.setTitle(trk.getName());
                b1.setMuted(trk.isMuted());
                b1
                        .setColor(trk.getColor());
                b1.setCurrent(false);
                // Exactly one button is marked current, the one whose track index equals the
                // current track.
                if (AppModel.getCurrentTrack().getIndex() == trk
                        .getIndex()) {
                    b1.setCurrent(true);
                }
                i++;
            }
        }

    }

    private void onValueChanged(Selectable s) {
        s.getValue();
        DebugLog.log("TrackSelectorView", "valueChanged " + s.getValue() + " id=" + s.getItemIndex());
        // Only indexes of the 8 buttons select a track; others only trigger a redraw.
        if (s.getItemIndex() >= 0 && s.getItemIndex() < 8) {
            onHeaderClicked((TrackHeaderView) s, s.getItemIndex());
        }
        invalidate();
    }

    private void onHeaderClicked(TrackHeaderView s, int trk) {
        DebugLog.log("TrackSelectorView", "clickOnHeader trk=" + trk);
        AppModel
                .setCurrentTrack(AppModel.getSong().getTracks()[trk]);
        if (AppModel.getTrackChangeListener() != null)
            AppModel.getTrackChangeListener().onTrackChanged();
    }

    public void setSelectedTrack(Track track) {
        List<Selectable> list = getItems(
                0);
        for (Selectable s : list) {
            s.setHighlighted(false);
        }
        // Assumes the track index names one of the 8 buttons; any other index has no matching
        // button.
        TrackHeaderView b = (TrackHeaderView) getItem(track.getIndex(),
                0);
        b.setHighlighted(true);
        invalidate();
    }

    public void setTick(int tick) {
        DebugLog.log("TrackSelectorView", "setTick " + tick);
        TrackHeaderView h;
        for (int i = 0; i < 8; i++) {
            h = (TrackHeaderView) getItem(i,
                    0);
            h
                    .setBucketValue(SongStepNotesManager
                            .getBucketValue(tick, i));
            invalidate(h.getBounds());
        }
    }
}
