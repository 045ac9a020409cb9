/*
 * Shows a grid of drumkit buttons, loads the kit the user taps, and keeps the transport bars in
 * step with the engine. Every button shares one DrumkitLayoutHelper, which calls onKitSelected.
 * That method selects the kit in AppModel, rebuilds the live notes when a song exists, and redraws
 * the highlight. Engine callbacks may come from another thread, so onModelEvent and onRedraw post
 * small runnables that refresh the bars on the UI thread. The pause and resume hooks report
 * visibility to CdmApplication, and onStateChanged checks it before stopping playback.
 */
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
import com.zaltabex.cdmEngine.player.LiveNotesManager;
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.drum.ui.ColorPalette;
import com.zaltabex.drum.view.bottom.TransportBarContextualBtnView;
import com.zaltabex.drum.view.bottom.TransportBarFixedBtbView;
import com.zaltabex.drum.view.bottom.TransportBarPatternList;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.buttons.ActionButton;
import com.zaltabex.ui.listener.ClickListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ChooseDemoDrumkitActivity extends Activity implements EngineListener {

    private CdlMessageView messageView;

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
        // Marks this screen as hidden; onStateChanged reads this through
        // CdmApplication.isActivityVisible to decide whether to stop playback.
        CdmApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CdmApplication.activityResumed();
        // The other screens also register themselves in their own onResume, so this one registers
        // again each time it returns to the front to keep receiving engine events.
        AppModel.setListener(this);
        ScreenTracker.trackScreen("ChooseDemoDrumkit");
        // The kit may have changed while another screen was shown, so the highlight is recomputed
        // here and not only after a tap.
        highlightSelectedKit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.log("OrChooseDemoDrumkit", "onCreate");
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppModel.setListener(this);
        setContentView(R.layout.cdm_choose_demodrumkit);
        ScreenTracker.trackScreen("ChooseDemoDrumkit");
        // The views are looked up before populateKitButtons, which writes into messageView.
        messageView = (CdlMessageView) findViewById(R.id.chooseDrumkitView);
        fixedBar = (TransportBarFixedBtbView) findViewById(R.id.fixedBtn);
        contextualBar = (TransportBarContextualBtnView) findViewById(R.id.contextualBtn);
        patternList = (TransportBarPatternList) findViewById(R.id.patternList);

        populateKitButtons();

        // Google Ads
        LinearLayout layout = (LinearLayout) findViewById(R.id.chooseDrumkitLayout);
        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Package-private so the runnables below can refresh the bars.
     */
    TransportBarFixedBtbView fixedBar;
    TransportBarContextualBtnView contextualBar;
    TransportBarPatternList patternList;

    /**
     * Shows either the pattern list or the contextual bar depending on AppModel's mode; a mode
     * that is neither 20 nor 10 leaves visibility as it was. Only the pattern list is refreshed
     * here, and RefreshRunnable refreshes all bars right after calling this.
     */
    void updateBarVisibility() {
        if (AppModel.getMode() == 20) {
            patternList.setVisibility(View.GONE);
            contextualBar.setVisibility(View.VISIBLE);
        }
        if (AppModel.getMode() == 10) {
            patternList.setVisibility(View.VISIBLE);
            contextualBar.setVisibility(View.GONE);
            patternList.refresh();
        }
    }

    /**
     * Walks the buttons in group 0 and compares each label with the current kit's display name,
     * ignoring case because the labels were upper-cased: a label "ACID" matches a display name
     * "Acid". Matching buttons are selected and get style 5, the others are deselected and get
     * style 2. Nothing changes when the view, the group or the current kit is null.
     */
    private void highlightSelectedKit() {
        if (messageView != null && messageView.getItems(0) != null && AppModel.getDrumkit() != null) {
            for (Selectable kit : messageView.getItems(0)) {
                if (kit.getLabel().equalsIgnoreCase(AppModel.getDrumkit().getDisplayName())) {
                    kit.setSelected(true);
                    kit.setStyle(ItemStyles.getStyle(5));
                } else {
                    kit.setStyle(ItemStyles.getStyle(2));
                    kit.setSelected(false);
                }
            }
        }
    }

    private void populateKitButtons() {
        // Twelve buttons in three columns give four rows.
        messageView.setGrid_nbCols(3);
        messageView.setCdlLayoutType(0);
        messageView.setPadding(8);
        messageView.setBackgroundColor(ColorPalette.getBackgroundPaint().getColor());
        // One listener serves every button and passes the tapped button back to onKitSelected.
        DrumkitLayoutHelper kitLayoutHelper = new DrumkitLayoutHelper(this);
        addKitButton(kitLayoutHelper, new ActionButton("Accoustic".toUpperCase()));
        addKitButton(kitLayoutHelper, new ActionButton("Acid".toUpperCase()));
        addKitButton(kitLayoutHelper, new ActionButton("electro".toUpperCase()));
        addKitButton(kitLayoutHelper, new ActionButton("jungle".toUpperCase()));
        addKitButton(kitLayoutHelper, new ActionButton("techno".toUpperCase()));
        addKitButton(kitLayoutHelper, new ActionButton("percus".toUpperCase()));
        addKitButton(kitLayoutHelper, new ActionButton("vintage".toUpperCase()));
            addKitButton(kitLayoutHelper, new ActionButton("cdm8".toUpperCase()));
            addKitButton(kitLayoutHelper, new ActionButton("cdm9".toUpperCase()));
            addKitButton(kitLayoutHelper, new ActionButton("human".toUpperCase()));
        addKitButton(kitLayoutHelper, new ActionButton("classic".toUpperCase()));
        addKitButton(kitLayoutHelper, new ActionButton("eightbits".toUpperCase()));
    }

    /**
     * Each button is selectable and goes into group 0, the group that highlightSelectedKit walks.
     */
    private void addKitButton(ClickListener kitLayoutHelper, ActionButton kitButton) {
        kitButton.setClickListener(kitLayoutHelper);
        kitButton.setSelectable(true);
        kitButton.setFramed(false);
        messageView.addItem(kitButton, 0);
    }

    /**
     * Order matters: the kit is selected first (its tracks replace the old ones), then the step
     * notes are rebuilt for the new kit. With no song only the message and highlight are updated.
     */
    protected void onKitSelected(Selectable kit) {
        // The button's id is used as the kit id for both AppModel and the screen tracker.
        int kitId = kit.getId();
        // Select the drumkit in the AppModel
        AppModel.selectDrumkit(kitId);
        ScreenTracker.getInstance().setDrumkitId(kitId);
        if (AppModel.getSong() != null) {
            LiveNotesManager.getInstance().fill();
        }
        // The display name is read after selectDrumkit, so the message names the new kit.
        EngineModel.showMessage("Drumkit " + AppModel.getDrumkit().getDisplayName());
        highlightSelectedKit();
    }

    @Override
    public void onModelEvent(Pattern pattern, int eventId) {
        // The engine may call this from another thread, so the pattern bar is refreshed on the UI
        // thread.
        runOnUiThread(new ModelEventRunnable(this, pattern));
    }

    @Override
    public void onMessage(String message) {
    }

    // The following methods implement the EngineListener interface

    @Override
    public void onFlagChanged(int id) {
    }

    @Override
    public void onPositionChanged(float x, float y, float step, String name) {
    }

    @Override
    public void onModeSet(int value) {
    }

    @Override
    public void onCountChanged(int value) {
    }

    @Override
    public void onStateChanged(int id) {
        // Playback is stopped on state 1 only while no screen of the app is visible, as tracked by
        // the pause and resume hooks. While a screen is in the foreground the event is ignored.
        if (!CdmApplication.isActivityVisible()) {
            if (id == 1) {
                EngineModel.stop();
            }
        }
    }

    @Override
    public void onFocusLost() {
    }

    @Override
    public void onDataReset() {
    }

    @Override
    public void onSaveRequested() {
    }

    @Override
    public void onRedraw() {
        // The engine may call this from its own thread: the runnable sets the bars' visibility on
        // the UI thread.
        runOnUiThread(new RefreshRunnable(this));
    }

    @Override
    public void onFinishRequested() {
        this.finish();
    }

    // Google Ad: Declare the ad but don't instantiate it yet.
    private AdView adView;
}

/**
 * Every kit button's listener: the chosen kit is loaded.
 */
class DrumkitLayoutHelper implements ClickListener {
    private final ChooseDemoDrumkitActivity activity;

    DrumkitLayoutHelper(ChooseDemoDrumkitActivity activity) {
        this.activity = activity;
    }

    public void onClick(Selectable kit) {
        activity.onKitSelected(kit);
    }
}

/**
 * Another pattern is current: the pattern bar shows it.
 */
class ModelEventRunnable implements Runnable {
    private final ChooseDemoDrumkitActivity activity;

    ModelEventRunnable(ChooseDemoDrumkitActivity activity, Pattern pattern) {
        this.activity = activity;
    }

    public void run() {
        activity.patternList.refresh();
    }
}

/**
 * The bars are shown as the mode says and drawn again.
 */
class RefreshRunnable implements Runnable {
    private final ChooseDemoDrumkitActivity activity;

    RefreshRunnable(ChooseDemoDrumkitActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.updateBarVisibility();
        activity.fixedBar.refresh();
        activity.contextualBar.refresh();
        activity.patternList.refresh();
    }
}
