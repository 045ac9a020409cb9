package com.zaltabex.dmFree;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.listener.EngineListener;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.drum.view.bottom.TransportBarContextualBtnView;
import com.zaltabex.drum.view.bottom.TransportBarFixedBtbView;
import com.zaltabex.drum.view.bottom.TransportBarPatternList;
import com.zaltabex.drum.view.effect.EffectPanelView;
import com.zaltabex.drum.view.header.TrackSelectorView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Screen for the delay, filter and flanger effects and the selected track. Engine callbacks are
 * sent to the UI thread as runnables.
 */
public class EffectControlActivity extends Activity implements EngineListener {

    EffectPanelView delayView;
    EffectPanelView filterView;
    EffectPanelView flangerView;
    TrackSelectorView trackSelector;
    TransportBarFixedBtbView fixedBar;
    TransportBarContextualBtnView contextualBar;
    TransportBarPatternList patternList;

    @Override
    public void onStart() {
        super.onStart();
        // Stats tracking
        EasyTracker.getInstance(getApplicationContext()).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stats tracking
        EasyTracker.getInstance(getApplicationContext()).activityStop(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CdmApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CdmApplication.activityResumed();
        // Taken back on resume so engine callbacks reach this screen, not the one last shown.
        AppModel.setListener(this);

        // Screen tracking.
        ScreenTracker.trackScreen("TrackControl");
        // Refreshing on resume picks up changes to the editor mode or selected track made on other
        // screens.
        refreshControls();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Standard android stuff
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // creates the views
        setContentView(R.layout.effect_control);

        ScreenTracker.trackScreen("TrackControl");

        // retrieve the views by id
        fixedBar = (TransportBarFixedBtbView) findViewById(R.id.fixedBtn);
        contextualBar = (TransportBarContextualBtnView) findViewById(R.id.contextualBtn);
        patternList = (TransportBarPatternList) findViewById(R.id.patternList);
        delayView = (EffectPanelView) findViewById(R.id.effectDelay);
        filterView = (EffectPanelView) findViewById(R.id.effectFilter);
        flangerView = (EffectPanelView) findViewById(R.id.effectFlanger);
        trackSelector = (TrackSelectorView) findViewById(R.id.trackSelector);
        // Must run after every findViewById above, because refreshControls uses patternList,
        // contextualBar and trackSelector.
        refreshControls();

        // Google Ad Support.
        LinearLayout layout = (LinearLayout) findViewById(R.id.effectcontrolLayout);
        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    void refreshControls() {
        // Modes 20 and 10 each show one of the two bars; any other mode keeps the current
        // visibility.
        if (AppModel.getMode() == 20) {
            patternList.setVisibility(View.GONE);
            contextualBar.setVisibility(View.VISIBLE);
        }
        if (AppModel.getMode() == 10) {
            patternList.setVisibility(View.VISIBLE);
            contextualBar.setVisibility(View.GONE);
            patternList.refresh();
        }
        trackSelector.setSelectedTrack(AppModel.getCurrentTrack());
    }

    // //////////////////////////////////////////////////////////////
    //
    // MESSAGE PASSING : the EngineListener interface is used for the engine to
    // signal an event to the front end.
    // the runnable objects may be instantiated in any thread of the
    // application, the run() method is always executed in the ui thread.
    //
    // //////////////////////////////////////////////////////////////

    @Override
    public void onModelEvent(Pattern pattern, int eventId) {
        runOnUiThread(new EffectEventRunnable(this, pattern));
    }

    @Override
    public void onMessage(String message) {
        runOnUiThread(new MessageRunnable(this, message));

    }

    /** Another track was chosen in the track selector: the panels show it. */
    @Override
    public void onTracksChanged() {
        onRedraw();
    }

    @Override
    public void onRedraw() {
        DebugLog.log("EffectControlActivity", "repaint");
        // The engine may call this from its own thread: the runnable refreshes the controls on
        // the UI thread.
        runOnUiThread(new RedrawRunnable(this));
    }

    @Override
    public void onFinishRequested() {
        this.finish();
    }

    @Override
    public void onStateChanged(int id) {
        // Engine state 1 pauses playback only when no screen of the app is visible, so sound stops
        // in the background.
        if (!CdmApplication.isActivityVisible()) {
            if (id == 1) {
                EngineModel.stop();
            }
        }
    }

    @Override
    public void onPositionChanged(float x, float y, float z, String label) {
    }

    @Override
    public void onModeSet(int id) {
    }

    // /////////////////////////////////////////////////////////////////////
    //
    // Google Ad Support
    //
    // /////////////////////////////////////////////////////////////////////

    // Declare the ad but don't instantiate it yet.
    private AdView adView;
}

/**
 * Another pattern is current: the pattern bar shows it.
 */
class EffectEventRunnable implements Runnable {
    private final EffectControlActivity activity;

    EffectEventRunnable(EffectControlActivity activity, Pattern pattern) {
        this.activity = activity;
    }

    public void run() {
        activity.patternList.refresh();
    }
}

/**
 * An engine message is shown on the pattern bar.
 */
class MessageRunnable implements Runnable {
    private final EffectControlActivity activity;
    private final String message;

    MessageRunnable(EffectControlActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void run() {
        activity.patternList.setLabel(message);
    }
}

/**
 * The bars are shown as the mode says and the track selector the current track; the effect
 * panels, the track selector and the bars are drawn again.
 */
class RedrawRunnable implements Runnable {
    private final EffectControlActivity activity;

    RedrawRunnable(EffectControlActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.refreshControls();
        activity.delayView.invalidate();
        activity.filterView.invalidate();
        activity.flangerView.invalidate();
        activity.trackSelector.invalidate();
        activity.fixedBar.invalidate();
        activity.contextualBar.invalidate();
        activity.patternList.invalidate();
    }
}
