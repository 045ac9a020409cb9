/*
 * Holds one drum instrument: a display name kept in the inherited displayName field, a MIDI key, a
 * MIDI name and a default pan. InstrumentManager builds these.
 */
package com.zaltabex.cdmEngine.model;

public class Instrument extends OrObject {
	
	private static final String TAG = "Instrument" ;
	
	
	
	private int midiKey;
	
	
	private String midiName ;
	private int defaultPan;
	
	
	
	public Instrument( String orName ,int midiKey,String midiName,int defaultPan ){
			
		this.displayName = orName;
		this.midiKey = midiKey ;
		this.midiName = midiName;
		this.defaultPan = defaultPan ;
	}
	
	
	
	public int getDefaultPan() {
		return defaultPan;
	}
	
	
	
	
	
	
	public String getDisplayName() {
		return displayName;
	}


	public int getMidiKey() {
		return midiKey;
	}

	public String getMidiName() {
		return midiName;
	}
	
	
	
	
	public String toString(){ 
		
		// Joins id, MIDI name, key and pan with dashes. The kick gives "<id>-Bass Drum 1-36-0".
		return this.getId()+"-"+ this.getMidiName()+"-"+this.getMidiKey()+"-"+this.getDefaultPan() ;
		
		
	}
	
	
	/**
	 * Always returns 12, the same for every instrument.
	 */
	public int getMidiProgramm(){
		
		return 12;
		
	}



	public void setMidiKey(int midiKey) {
		this.midiKey = midiKey;
	}
	
	

}
