/*
 * Hosts the audio mixer screen: the mixer view, the transport bars, a track selector and a banner
 * ad. It registers itself as the model's engine listener on create and on every resume, so engine
 * callbacks reach this screen while it is in front. Engine callbacks can arrive off the UI thread,
 * so each one that touches a view posts its work with runOnUiThread. refreshControls picks between
 * the pattern list bar and the contextual bar from the model's mode and syncs the track selector
 * with the current track.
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
import com.zaltabex.drum.ScreenTracker;
import com.zaltabex.drum.view.audioMixer.AudioMixerCdlView;
import com.zaltabex.drum.view.bottom.TransportBarContextualBtnView;
import com.zaltabex.drum.view.bottom.TransportBarFixedBtbView;
import com.zaltabex.drum.view.bottom.TransportBarPatternList;
import com.zaltabex.drum.view.header.TrackSelectorView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AudioMixerCdlActivity extends Activity implements EngineListener {

    com.zaltabex.drum.view.audioMixer.AudioMixerCdlView audioMixerView;

    TransportBarFixedBtbView fixedTransportBar;
    TransportBarContextualBtnView contextualTransportBar;
    TransportBarPatternList patternListBar;
	private TrackSelectorView trackSelectorView;
	private AdView adView;

    @Override
    public void onStart() {
        super.onStart();
        // Analytics tracking is started in onStart and stopped in onStop, so it follows the
        // visible lifetime.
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
		// Pairs with activityResumed in onResume, so the application is told when this screen
		// leaves and returns to the front.
		CdmApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CdmApplication.activityResumed();
		// Each screen registers itself on resume, so the listener points back at this screen when
		// it returns to the front.
		AppModel.setListener(this);

				ScreenTracker.trackScreen("AudioMixer");

		// refresh visibility
		
		refreshControls();

	}
	@Override
    public void onCreate(Bundle b) {
    	DebugLog.log("AudioMixerCdlActivity", "onCreate");
        super.onCreate(b);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView comes after requestWindowFeature and before the findViewById calls below,
        // which need the inflated layout.
        setContentView(R.layout.audio_mixer_cdl);
        
        AppModel.setListener(this);
        ScreenTracker.trackScreen("AudioMixer");
        audioMixerView=(AudioMixerCdlView)findViewById(R.id.audiomixercdlview);
        
        fixedTransportBar = (TransportBarFixedBtbView)this.findViewById(R.id.fixedBtn);
        contextualTransportBar = (TransportBarContextualBtnView)this.findViewById(R.id.contextualBtn);
        patternListBar = (TransportBarPatternList)this.findViewById(R.id.patternList);
        trackSelectorView = (TrackSelectorView)this.findViewById(R.id.trackSelector);
        
        
        /*
         *  Ad build
         */

        LinearLayout layout = (LinearLayout) findViewById(R.id.audioMixerLayout);
        
        // Create an ad.
        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        // The ad view is added at the end of the mixer layout and then asked to load.
        layout.addView(adView);

        // Initiate a generic request to load it with an ad.
        
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

    }
    
    /**
     * Mode 20 shows the contextual bar and hides the pattern list; mode 10 does the opposite and
     * refreshes the list; any other value leaves visibility unchanged.
     */
    final void refreshControls() {
        if (AppModel.getMode() == 20) {
        	patternListBar.setVisibility(View.GONE);
        	contextualTransportBar.setVisibility(View.VISIBLE);
	    }
	    if (AppModel.getMode() == 10) {
	    	patternListBar.setVisibility(View.VISIBLE);
	    	contextualTransportBar.setVisibility(View.GONE);
	    	patternListBar.refresh();
	    }
	    
		// The selector is null-checked, since findViewById returns null when the layout lacks that
		// id.
		if(trackSelectorView!=null){
			
			trackSelectorView.setSelectedTrack(AppModel.getCurrentTrack());
			
		}
    }
	/**
     * EngineListener interface to update playHead position, called by player
     */
    @Override
    public void onPatternChanged(Pattern p, int step) {
    	// Only the pattern list is refreshed; the pattern and step arguments are not used.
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
    	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// invalidate makes the mixer view redraw with the new play head.
				audioMixerView.invalidate();
			}
    	});
		
	}
    /**
     * EngineListener interface, called by engine after features changed
     */
    @Override
    public void onFeaturesChanged() {
    	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				refreshControls();
				
			}
    	});

        
    }

	@Override
	public void onWarning() {
    	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				audioMixerView.invalidate();
			}
    	});
	
	}

    @Override
	public void onTracksChanged() {

    	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				audioMixerView.invalidate();
			}
    	});
		
	}

	@Override
	public void onIndexChanged(int index) {
		
	}

	@Override
	public void onCloseRequested() {
		finish();
	}

    @Override
	public void onLoaded(int length) {
	
		// Playback starts on load only when the application has not finished initialising and the
		// loaded length is 1.
		if (CdmApplication.isInitialized() == false &&   length==1) {
			EngineModel.play();
        }		
		 
	}
	 @Override
	 public void onValuesChanged(float x, float y, float z, String label) {		
	 }
	 
	@Override
	public void onPartChanged(int part) {

		 
	}

	@Override
	public void onCommand(int command) {
    	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// A command makes the mixer view reload its values through refresh rather than
				// only redraw.
				audioMixerView.refresh();
				
			}
    	});		
		
	}
}
