/*
 * Lists the samples named in the raw resource "samples" in a scrolling combo box and imports the
 * one the user picks. populateSampleList reads the names once, when the screen is created.
 * SampleItemListener forwards each pick to onSampleSelected, which opens the same resource again
 * and hands it, with the chosen name, to SampleLoader.importSample. Pause and resume report
 * visibility to CdmApplication, and onStateChanged checks it before stopping playback. Model
 * events refresh the pattern bar on the UI thread.
 */
package com.zaltabex.dmFree;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;

import com.zaltabex.cdmEngine.DebugLog;
import com.zaltabex.cdmEngine.listener.EngineListener;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.model.SampleLoader;
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.drum.view.bottom.TransportBarContextualBtnView;
import com.zaltabex.drum.view.bottom.TransportBarFixedBtbView;
import com.zaltabex.drum.view.bottom.TransportBarPatternList;
import com.zaltabex.ui.CdlMessageView;
import com.zaltabex.ui.ItemStyles;
import com.zaltabex.ui.Selectable;
import com.zaltabex.ui.buttons.ActionButton;
import com.zaltabex.ui.buttons.ComboBox;
import com.zaltabex.ui.listener.ClickListener;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ChooseDemoSampleActivity extends Activity implements EngineListener {

    private CdlMessageView messageView;
    private TransportBarFixedBtbView fixedBar;
    private TransportBarContextualBtnView contextualBar;
    /**
     * Package-private so SampleEventRunnable can refresh it.
     */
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
        // Registers again on each return to the front, since the other screens also register
        // themselves in their onResume.
        AppModel.setListener(this);
        ScreenTracker.trackScreen("MainMenu");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.log("ChooseDemoSampleActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppModel.setListener(this);
        // Reuses the drumkit screen's layout and view ids, filled here with sample items in place
        // of kit buttons.
        setContentView(R.layout.cdm_choose_demodrumkit);

        messageView = (CdlMessageView) findViewById(R.id.chooseDrumkitView);
        fixedBar = (TransportBarFixedBtbView) findViewById(R.id.fixedBtn);
        contextualBar = (TransportBarContextualBtnView) findViewById(R.id.contextualBtn);
        patternList = (TransportBarPatternList) findViewById(R.id.patternList);

        populateSampleList();
    }

    private void populateSampleList() {
        // One column: the import button sits above the combo box, and both are in group 0.
        messageView.setGrid_nbCols(1);
        messageView.setCdlLayoutType(0);
        messageView.setPadding(4);
        SampleItemListener listener = new SampleItemListener(this);
        try {
            // The resource id is looked up by name at run time, and the stream is closed as soon
            // as the list has been read.
            InputStream is = this.getResources().openRawResource(this.getResources().getIdentifier("raw/samples", "raw", this.getPackageName()));
            List sampleLists = SampleLoader.readSampleList(is);
            is.close();
            // This button gets no click listener, so only picks in the combo box reach
            // onSampleSelected.
            ActionButton button = new ActionButton("IMPORT_SAMPLE");
            button.setFramed(false);
            messageView.addItem(button, 0);
            ComboBox sampleCombo = new ComboBox("samplelist");
            // Shows 6 lines at a time.
            sampleCombo.setNbLines(6);
            sampleCombo.setItems(sampleLists);
            // Every pick in the combo box goes to onSampleSelected.
            sampleCombo.setClickListener(listener);
            messageView.addItem(sampleCombo, 0);
            sampleCombo.setFramed(false);
            sampleCombo.setStyle(ItemStyles.getStyle(0));



        } catch (IOException e1) {
            // On a read failure the trace is printed and neither item is added, because both
            // additions come after the read.
            e1.printStackTrace();
        }
    }

    protected void onSampleSelected(Selectable kit) {
        // The cast holds because SampleItemListener is attached only to the combo box.
        String sampleName = ((ComboBox)kit).getSelectedItem();
       try {
            // A fresh stream is opened for each pick because the one used for the list was closed;
            // the loader receives it together with the chosen name.
            InputStream is =  this.getResources().openRawResource(this.getResources().getIdentifier("raw/samples", "raw", this.getPackageName()));

		    SampleLoader.importSample(is, sampleName);
		    is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onModelEvent(Pattern pattern, int eventId) {
        // The engine may call this from another thread, so the pattern bar is refreshed on the UI
        // thread.
        runOnUiThread(new SampleEventRunnable(this, pattern));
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
        // Playback is stopped on state 1 only while no screen of the app is visible. While a
        // screen is in the foreground the event is ignored.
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
    }

    @Override
    public void onFinishRequested() {
        this.finish();
    }
}

/**
 * The sample list's listener: the chosen sample is imported.
 */
class SampleItemListener implements ClickListener {
    private final ChooseDemoSampleActivity activity;

    SampleItemListener(ChooseDemoSampleActivity activity) {
        this.activity = activity;
    }

    public void onClick(Selectable item) {
        activity.onSampleSelected(item);
    }
}

/**
 * Another pattern is current: the pattern bar shows it.
 */
class SampleEventRunnable implements Runnable {
    private final ChooseDemoSampleActivity activity;

    SampleEventRunnable(ChooseDemoSampleActivity activity, Pattern pattern) {
        this.activity = activity;
    }

    public void run() {
        activity.patternList.refresh();
    }
}
