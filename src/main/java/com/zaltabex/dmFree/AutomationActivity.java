/*
 * Hosts the automation screen: the automation control view, the transport bars, a track selector
 * and a banner ad. It registers itself as the model's engine listener on each resume, which
 * Android runs after every onCreate. Engine callbacks are forwarded to the views on the UI thread.
 * The play head callback maps the player's tick cursor to a song step through the current track's
 * per-tick notes and hands that step to the automation view. refreshControls switches between the
 * pattern list and contextual bars by mode, as on the mixer screen.
 */
package com.zaltabex.dmFree;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zaltabex.cdmEngine.listener.EngineListener;
import com.zaltabex.cdmEngine.model.AppModel;
import com.zaltabex.cdmEngine.model.EngineModel;
import com.zaltabex.cdmEngine.model.Pattern;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.drum.view.bottom.TransportBarContextualBtnView;
import com.zaltabex.drum.view.bottom.TransportBarFixedBtbView;
import com.zaltabex.drum.view.bottom.TransportBarPatternList;
import com.zaltabex.drum.view.grids.AutomationControlView;
import com.zaltabex.drum.view.header.TrackSelectorView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AutomationActivity extends Activity implements EngineListener{

    TransportBarFixedBtbView fixedTransportBar;
    TransportBarContextualBtnView contextualTransportBar;
    TransportBarPatternList patternListBar;
	TrackSelectorView trackSelectorView;
	private AdView adView;
	AutomationControlView automationControlView;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(getApplicationContext()).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getApplicationContext()).activityStop(this);
    }
    
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with activityResumed in onResume, so the application knows when this screen leaves
		// and returns to the front.
		CdmApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CdmApplication.activityResumed();
		AppModel.setListener(this);
				ScreenTracker.trackScreen("Automation");
		refreshControls();
	}

	@Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.automation_control);
        		ScreenTracker.trackScreen("Automation");
        fixedTransportBar = (TransportBarFixedBtbView)this.findViewById(R.id.fixedBtn);
        contextualTransportBar = (TransportBarContextualBtnView)this.findViewById(R.id.contextualBtn);
        patternListBar = (TransportBarPatternList)this.findViewById(R.id.patternList);
        trackSelectorView = (TrackSelectorView)this.findViewById(R.id.trackSelector);
        
        
        // refreshControls runs only after the bar and selector views are looked up, because it
        // uses them without null checks; it does not need the automation view.
        refreshControls();
        automationControlView = (AutomationControlView)this.findViewById(R.id.automation_control_view);
        
        /***********************
         *  AD 
         */
        LinearLayout layout = (LinearLayout) findViewById(R.id.automationControlLayout);
        
        // Create an ad.
        this.adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        layout.addView(adView);

        // Initiate a generic request to load it with an ad.
        
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
    }

    private void refreshControls() {
        if (AppModel.getMode() == 20) {
        	patternListBar.setVisibility(View.GONE);
        	contextualTransportBar.setVisibility(View.VISIBLE);
	    }
	    if (AppModel.getMode() == 10) {
	    	patternListBar.setVisibility(View.VISIBLE);
	    	contextualTransportBar.setVisibility(View.GONE);
	    	patternListBar.refresh();
	    }

		// Unlike on the mixer screen, the selector is used without a null check, so the layout
		// must contain it.
		trackSelectorView.setSelectedTrack(AppModel.getCurrentTrack());
		
	}
    @Override
	public void onValuesChanged(float x, float y, float z, String label) {		
	}

	/**
     * EngineListener interface to update playHead position, called by player
     */

    @Override
    public void onPatternChanged(Pattern p, int step) {
			// Only the pattern list refreshes; the pattern and step arguments are not used.
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					
					patternListBar.refresh();
					
				}
			});

		
	}

	@Override
	public void onMessage(final String tag) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				patternListBar.setLabel(tag);
				
			}
		});

		
		
	}

	@Override
	public void onPlayHeadChanged() {
		// the song step of the tick the player is at
		final int step = AppModel.getCurrentTrack().getTickNotes()[Player.getInstance().getTickCursor()].getSongStep();
		// The step is read on the calling thread and captured as final for the runnable, so the
		// view gets the value as it was when the callback ran.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				automationControlView.setSongStep(step);
			}
		});
	}

	/**
     * EngineListener interface, called by engine after features changed
     */
	@Override
	public void onFeaturesChanged() {
		// The bar mode may have changed (CMD): the bars are shown as it says, on the UI thread as
		// in onTracksChanged.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				refreshControls();
				trackSelectorView.invalidate();
			}
		});
	}

	@Override
	public void onWarning() {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// A warning only redraws the automation view.
				automationControlView.invalidate();
			}
		});
	}

	@Override
	public void onTracksChanged() {
		// The engine may call this from its own thread, so the views are updated on the UI thread.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// The controls are refreshed first, then the selector and the automation view
				// reload their contents.
				refreshControls();
				trackSelectorView.refresh();
				automationControlView.refresh();
			}
		});
		
		
		
	}

	@Override
	public void onIndexChanged(int index) {
		
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Only the fixed transport bar is refreshed; the index value is not used.
				fixedTransportBar.refresh();
				
			}
    	});

		
	}
	@Override
	public void onCloseRequested() {
		finish();
	}
    @Override
	public void onLoaded(int length) {
	
		// The same start-on-load rule as the other screens: play only before initialisation and
		// only for a length of 1.
		if (CdmApplication.isInitialized() == false && length==1) {
			EngineModel.play();
        }		
	}
	@Override
	public void onPartChanged(int part) {

		 
	}

	@Override
	public void onCommand(int command) {
		
    	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// A command reloads both the selector and the automation view.
				trackSelectorView.refresh();
				automationControlView.refresh();
				
			}
    	});

		
		
	}
}
