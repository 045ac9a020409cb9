/*
 * Shows one row of 8 track header buttons and keeps them in line with the drumkit's tracks. init
 * builds the buttons once a song exists, and the other entry points call it again while the list
 * is empty. Each onDraw refreshes titles, mute state and the current-track flag. Header clicks
 * come back through onValueChanged, which sets the current track in AppModel and tells the
 * controller. setTick feeds each header a level from the engine's tick notes.
 */
package com.zaltabex.drum.view.header;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.drum.ui.ColorPalette;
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
        // stays empty. refreshTracks, setSelectedTrack and setTick create them once a song is there.
        if (AppModel.getSong() == null) {
            return;
        }

        setCdlLayoutType(0);
        setPadding(4);
        setGrid_nbCols(8);
        setBackgroundColor(ColorPalette.getBackgroundPaint().getColor());
        DebugLog.log("TrackSelectorView", "createButtonsStepSeq id=" + getId());
        // One listener is shared by all 8 buttons; item index 0..7 in group 0 is later matched to
        // a track id.
        TrackSelectorListener listener = new TrackSelectorListener(this);
        for (int i = 0; i < 8; i++) {
            TrackHeaderView b = new TrackHeaderView("trk_" + (i + 1),
                    false);
            addItem(b,
                    0);
            b.setClickListener(listener);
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
        // Builds the buttons lazily if the song appeared after construction.
        if (getItems(0).isEmpty()) init(context);
        List<Track> tracks = AppModel.getDrumkit().getTracks();
        TrackHeaderView header;

        int i = 0;
        for (Track trk : tracks) {
            // Only the first 8 tracks are shown. With fewer tracks, the remaining headers keep
            // their earlier titles and flags.
            if (i < 8) {
                header = (TrackHeaderView) getItem(i,
                        0);
                header.setTitle(trk.getDisplayName());
                header.setMuted(trk.isMuted());
                header.setCurrent(false);
                if (AppModel.getCurrentTrack().getId() == trk
                        .getId()) {
                    header.setCurrent(true);
                }
                i++;
            }
        }

    }

    void onValueChanged(Selectable s) {
        DebugLog.log("TrackSelectorView", "valueChanged id=" + s.getId());
        // Ids outside 0..7 change no track, but the view is still invalidated.
        if (s.getId() >= 0 && s.getId() < 8) {
            onHeaderClicked((TrackHeaderView) s, s.getId());
        }
        invalidate();
    }

    private void onHeaderClicked(TrackHeaderView s, int trk) {
        DebugLog.log("TrackSelectorView", "clickOnHeader trk=" + trk);
        AppModel
                .setCurrentTrack(AppModel.getDrumkit().getTracks().get(trk));
        if (AppModel.getController() != null)
            AppModel.getController().onTrackChanged();
    }

    public void setSelectedTrack(Track track) {
        if (getItems(0).isEmpty()) init(context);
        List<Selectable> list = getItems(
                0);
        for (Selectable s : list) {
            s.setHighlighted(false);
        }
        // The track id is used directly as the header index, so it must be 0..7.
        TrackHeaderView b = (TrackHeaderView) getItem(track.getId(),
                0);
        b.setHighlighted(true);
        invalidate();
    }

    public void setTick(int tick) {
        DebugLog.log("TrackSelectorView", "setTick " + tick);
        TrackHeaderView h;
        if (getItems(0).isEmpty()) init(context);
        for (int i = 0; i < 8; i++) {
            h = (TrackHeaderView) getItem(i,
                    0);
            // the level of the track's note at that tick, as the engine plays it
            TickNote tn = AppModel.getDrumkit().getTracks().get(i).getTickNotes()[tick];
            // A start frame of -1 gives level 0; otherwise the level is 100*volumeLeft, so 0.75
            // gives 75. tick must be a valid index into each track's tick-note array.
            h.setBucketValue((short) (tn.getLiveNote1().getStartFrame() == -1 ? 0 : 100 * tn.getLiveNote1().getVolumeLeft()));
            invalidate(h.getBounds());
        }
    }
}
