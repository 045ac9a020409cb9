/*
 * Process-wide singleton that holds the current song, pattern library, drumkit and display
 * callback, plus preference flags and the zoom and scroll state of the pattern view. Activities
 * and engine code read and write this one object. getPreferences copies SharedPreferences into
 * these fields and sets the current song's channel count. incrZoom uses soundDisplay, so
 * setSoundDisplay must come first or it throws NullPointerException.
 */
package com.zaltabex.cdmEngine.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltabex.cdmEngine.drumkit.Drumkit;
import com.zaltabex.cdmEngine.interfaces.SoundDisplayInt;

public class Model {

	private static final String TAG = "Model" ;
	
	private static Model instance ;
	
	
	Song song ;
	Song patternLib ;
	Drumkit drumkit ;
	
	private boolean writeError ;
	
	// will be used to hilight a pattern from patternlist
	private Pattern hilightPattern;
	
	
	private int transportBar_displayMode = 10 ;
	// default transport expanded
	private boolean transportbar_expanded = true;
	
	// will be use for pattern display with zoom 
	private int size_track = 10;
	private int size_step = 10;
	
	
	// startVisibles values for  patternDisplay
	private int startVisuStep = 0;
	private int startVisuTrack = 0;
	
	// Currently displayed pattern id
	private int startPatternId = 0;
	
	private int startBtnId = 0;
	
	/**
	 * Stays 44100 until getPreferences replaces it with 11025, 22050 or 44100.
	 */
	private int renderingFreq = 44100;
	
	
	// preferences
	private boolean prefences ;
	
	private boolean notifyOff = false;
	
	private boolean messagesRefreshOff = false;
	
	
	
	private SoundDisplayInt soundDisplay ;
	
	
	
	
	static public Model getInstance(){
		
		if (instance == null){
			instance = new Model();
		}
		
		return instance;
		
	}
	
	
	/**
	 * writeError starts false, and CdmUtils.createDrumkit sets it on failure.
	 */
	private Model(){
		
		this.setWriteError(false);
		
	}
	
	public Song getSong() {
		return song;
	}


	public void setSong(Song song) {
		this.song = song;
	}


	public Song getPatternLib() {
		return patternLib;
	}


	public void setPatternLib(Song patternLib) {
		this.patternLib = patternLib;
	}


	public Drumkit getDrumkit() {
		return drumkit;
	}


	public void setDrumkit(Drumkit drumkit) {
		this.drumkit = drumkit;
	}

	
	
	
	public boolean isWriteError() {
		return writeError;
	}


	public void setWriteError(boolean writeError) {
		this.writeError = writeError;
	}
	
	

	
	

	public  void getPreferences( Context context ){
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The value under key "stereo" lands in useMono. When it is true, the default, the song
		// gets 1 channel, and when false it gets 2.
		Boolean useMono = settings.getBoolean("stereo", true );
		Boolean autoRefresh = settings.getBoolean("autorefresh", true );
		this.setNotifyOff(!autoRefresh);
		
		Boolean messagesRefresh = settings.getBoolean("messagesrefresh", true );
		this.setMessagesRefreshOff(!messagesRefresh);
		
		String itemSel = settings.getString("renderingquality", "22050");
		
		// The stored choice "8000" is mapped to 11025. Any value other than the three listed
		// leaves renderingFreq unchanged.
		if (itemSel.equals("8000")){
			this.setRenderingFreq(11025);
		}
		
		if (itemSel.equals("22050")){
			this.setRenderingFreq(22050);
		}
		
		if (itemSel.equals("44100")){
			this.setRenderingFreq(44100);
		}
		
		
		
		// With no song loaded the channel count is not applied, so this must run again after a
		// song is set.
		if (Model.getInstance().getSong() != null ){
			if (useMono)
				Model.getInstance().getSong().setNbChanels(1);
			else
				Model.getInstance().getSong().setNbChanels(2);
		}
		
		
	}
	
	
	
	
	public int getTransportBar_displayMode() {
		return transportBar_displayMode;
	}


	public void setTransportBar_displayMode(int transportBar_displayMode) {
		this.transportBar_displayMode = transportBar_displayMode;
	}


	public boolean isTransportbar_expanded() {
		return transportbar_expanded;
	}


	public void setTransportbar_expanded(boolean transportbar_expanded) {
		this.transportbar_expanded = transportbar_expanded;
	}


	public int getSize_track() {
		return size_track;
	}


	public void setSize_track(int size_track) {
		this.size_track = size_track;
	}


	public int getSize_step() {
		return size_step;
	}


	public void setSize_step(int size_step) {
		this.size_step = size_step;
	}


	/**
	 * Step and track sizes both grow by 12 per call: 10, 22, 34 and so on up to 94. The next step,
	 * 106, exceeds 100 and wraps to step 10 and track 14, which keeps the track size 4 above the
	 * step size afterwards.
	 */
	public void incrZoom(){
		
		size_step += 12;
		size_track += 12;
		
		if ( size_step > 100 ){
			size_step = 10;
			size_track = size_step + 4 ; 
		}
		
		soundDisplay.resize();
		
	}
	
	
	/**
	 * Unlike incrZoom, this does not call resize, so the caller must refresh the display.
	 */
	public void setMinZoom(){
		
		Model.getInstance().setSize_track(10);
		Model.getInstance().setSize_step(10);

		
	}
	
	
	public int getStartVisuStep() {
		return startVisuStep;
	}


	public void setStartVisuStep(int startVisuStep) {
		this.startVisuStep = startVisuStep;
	}


	public int getStartVisuTrack() {
		return startVisuTrack;
	}


	public void setStartVisuTrack(int startVisuTrack) {
		this.startVisuTrack = startVisuTrack;
	}


	public int getStartPatternId() {
		return startPatternId;
	}


	public void setStartPatternId(int startPatternId) {
		this.startPatternId = startPatternId;
	}


	public Pattern getHilightPattern() {
		return hilightPattern;
	}


	public void setHilightPattern(Pattern hilightPattern) {
		this.hilightPattern = hilightPattern;
	}

	
	
	public boolean isPrefences() {
		return prefences;
	}
	public void setPrefences(boolean b) {
		this.prefences = b;
	}


	public int getRenderingFreq() {
		return renderingFreq;
	}


	public void setRenderingFreq(int renderingFreq) {
		this.renderingFreq = renderingFreq;
	}


	public boolean isNotifyOff() {
		return notifyOff;
	}


	public void setNotifyOff(boolean notifyOff) {
		this.notifyOff = notifyOff;
	}


	public void setMessagesRefreshOff(boolean messagesRefreshOff) {
		this.messagesRefreshOff = messagesRefreshOff;
	}
	
	
	public boolean isMessagesRefreshOff() {
		return messagesRefreshOff;
	}


	public void setSoundDisplay(SoundDisplayInt soundDisplay) {
		this.soundDisplay = soundDisplay;
	}


	public SoundDisplayInt getSoundDisplay() {
		return soundDisplay;
	}
	
	
	

	public int getStartBtnId() {
		return startBtnId;
	}


	public void setStartBtnId(int startBtnId) {
		this.startBtnId = startBtnId;
	}
	
	
	
	
	
}
