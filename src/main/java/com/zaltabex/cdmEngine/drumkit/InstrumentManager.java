/*
 * Builds a fixed table of drum instruments once and serves lookups by display name. The singleton
 * is created lazily by getInstance, and its constructor fills the list in a fixed order, so index
 * 0 is always the first entry added ("AKck", key 35). getInstrumentFromName scans the list
 * linearly and falls back to that first entry when no display name matches. getInstruments hands
 * out the same list object that lookups scan.
 */
package com.zaltabex.cdmEngine.drumkit;

import com.zaltabex.cdmEngine.model.Instrument;

import java.util.ArrayList;
import java.util.List;

public class InstrumentManager {
	
	
	private static final String TAG = "InstrumentManager";
	
	private static InstrumentManager instance ;
	
	private List <Instrument> instruments = new ArrayList<Instrument>();
	
	
	/**
	 * The first call creates the instance and fills the list; every later call returns that same
	 * object, so the table is built only once.
	 */
	static public InstrumentManager getInstance(){
		
		if (instance == null){
			instance = new InstrumentManager();
		}
		return instance;
		
	}
	
	private InstrumentManager(){
		
		this.fillInstruments();
		
	}
	
	
	public Instrument getInstrumentFromName(String actuName){
		
		for(Instrument inst : instruments){
			
			if (inst.getDisplayName().equals(actuName)){
				return inst;
			}
			
		}
		
		// When no name matches, including a null name (equals returns false for null), the first
		// instrument is returned instead of null.
		return instruments.get(0);
		
	}
	
	
	/**
	 * Arguments are display name, MIDI key, MIDI name and default pan. Keys are not contiguous
	 * (44, 52, 53 and others are skipped), and pans in this table run from -5 to 5.
	 */
	private void fillInstruments(){
		
		addInstrument("AKck",35,"Acoustic Bass Drum",0);
		
		addInstrument("Kick",36,"Bass Drum 1",0);
		addInstrument("Side",37,"Side Stick",5);
		addInstrument("ASnr",38,"Acoustic Snare",1);
		addInstrument("Clap",39,"Hand Clap",3);
		addInstrument("Snare",40,"Electric Snare",1);
		addInstrument("LHit",41,"Low Floor Tom",3);
		addInstrument("Close",42,"Closed Hi-Hat",-2);
		addInstrument("Hit",43,"High Floor Tom",-3);
		
		addInstrument("LT",45,"Low Tom",4);
		addInstrument("Open",46,"Open Hi-Hat",-2);
		addInstrument("LMT",47,"Low-Mid Tom",3);
		addInstrument("HMT",48,"Hi-Mid Tom",2);
		addInstrument("Cym",49,"Crash Cymbal 1",-5);
		addInstrument("HT",50," High Tom",1);
		addInstrument("Ride",51,"Ride Cymbal 1",2);
		addInstrument("Tamb",54,"Tambourine",-1);
		addInstrument("Cow",56,"Cowbell",5);
		addInstrument("HBg",60,"Hi Bongo",-4);
		addInstrument("LBg",61,"Low Bongo",-3);
		addInstrument("HCoM",62,"Mute Hi Conga",-2);
		addInstrument("HCoO",63,"Open Hi Conga",-1);
		addInstrument("LC",64,"Low Conga",5);
		
		addInstrument("Mc",70,"Maracas",1);
		
		addInstrument("Hwb",76,"Hi Wood Block",-5);
		addInstrument("Lwb",77,"Low Wood Block",-5);
	}
	
	private void addInstrument( String orName ,int midiKey,String midiName,int defaultPan ){
		
		instruments.add(new Instrument(orName,midiKey,midiName,defaultPan));
		 
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller also change what
	 * getInstrumentFromName sees.
	 */
	public List <Instrument> getInstruments(){
		return instruments;
	}
	
	
	
}
