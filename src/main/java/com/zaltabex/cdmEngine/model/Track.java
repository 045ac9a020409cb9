/*
 * Holds one drumkit track's playback settings and renders its audio one frame at a time. Each of
 * 5000 preallocated TickNote slots carries up to four LiveNotes. getValForFrame mixes those four
 * from either the track's Sample or its SoundGenerator, depending on the generated flag, and
 * scales pitch by the track's semitone setting, the note's own pitch and the player's sample-rate
 * coefficient. The arpeggio and scale modes pick a scale interval for each note index, and
 * per-step automation values are created on demand. The effect objects belong to the track and are
 * exposed through getters.
 */
package com.zaltabex.cdmEngine.model;

import android.util.Log;

import com.zaltabex.cdmEngine.drumkit.generator.SoundGenerator;
import com.zaltabex.cdmEngine.player.LiveNote;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.cdmEngine.player.TrackStep;
import com.zaltabex.cdmEngine.player.WaveRenderer;
import com.zaltabex.cdmEngine.player.effect.DelayEffect;
import com.zaltabex.cdmEngine.player.effect.EchoEffect;
import com.zaltabex.cdmEngine.player.effect.FilterEffect;
import com.zaltabex.cdmEngine.player.effect.FlangerEffect;

import java.util.Random;

public class Track extends OrObject{
	 private static final String TAG = "Track";
    public static final int PANO_WIDTH = 10;
	public static final int MAX_LIVENOTES = 5000;
	public static final int MINPAN = -5;
	public static final int MAXPAN = 5;
	public static final int MINPITCH = -12;
	public static final int MAXPITCH = 12;
	public static final int MINECHOTIME = 1;
	public static final int MAXECHOTIME = 10;
	public static final int MINECHOFBACK = 1;
	public static final int MAXECHOFBACK = 100;
	public static final float MAXVOL = 1f;
	public static final float MINVOL = 0f;
	
	public static final int MINREZ = 1;
	public static final int MAXREZ = 100;
	
	public static final int MINHUMAN = 0;
	public static final int MAXHUMAN = 10;

	public static final float MAXDELAYREP= 5; 
	public static final float MINDELAYREP= 1; 
	
	public static final int MINCUTOFF= 4 ; 
	public static final int MAXCUTOFF= 180 ; 
	
    /**
     * Arpeggio modes tested in getArpegePitch. Any other nonzero value falls through to the first
     * interval of the scale.
     */
    public static int ARPEGE_NONE= 0 ; 
    public static int ARPEGE_RAND= 1 ;
    public static int ARPEGE_STUP= 2; 
    public static int ARPEGE_STDN= 3 ;
    private Sample sample;
	private Instrument instrument;

    private boolean muted=false;
	private int pitch=0;
	private int pano=0;
    private int human=0;
    private float fPitch=1;
	private float volume=1;
	private int midiChanel=10;
    /**
     * Preallocated in the constructor and reused: clearTickNotes empties their live notes instead
     * of replacing them.
     */
    TickNote[] tickNotes= new TickNote[Track.MAX_LIVENOTES];
    // the automation values by song step, made when first asked for (a step spans at least a tick)
    private TrackStep[] steps = new TrackStep[Track.MAX_LIVENOTES];
    private int arpegeMode;
    private int scaleMode;
    /**
     * Truncated inverse of volume, kept in step with volume by setVolume.
     */
    private short invVolume;
    private FilterEffect filterEffect=new FilterEffect();
    private EchoEffect echoEffect=new EchoEffect();
    private DelayEffect delayEffect=new DelayEffect();
    private FlangerEffect flangerEffect=new FlangerEffect();
	private boolean solo;
    static Random random = new Random();
    /**
     * Last cursor seen by isTickFree; it starts at 0.
     */
    int lastTickCursor;
    
    private SoundGenerator toneGenerator;
    private boolean generated;
    
	/**
	 * Track ids above 5 get MIDI channel id-5, so id 7 goes on channel 2, while ids up to 5 share
	 * channel 10. The display name comes from the sample's file name, so sample must not be null.
	 * All tick-note slots and a tone generator are created here.
	 */
	public Track(Sample sample, int trackId) {
		super();
		setSample(sample);
		setId(trackId);
		if(trackId>5){
		   midiChanel=trackId-5;
		}
		else{
			midiChanel=10;
		}
		Log.v(TAG, "new track: id="+trackId + " ch="+midiChanel+" sample="+sample.getFileName());
		setDisplayName(CdmUtils.getInstance().fixName(sample.getFileName()));
		for (int j = 0; j < Track.MAX_LIVENOTES; j++) {
			tickNotes[j]=new TickNote(-1);
		}
		toneGenerator=new SoundGenerator(trackId);
	}
	
	/**
	 * Sums the four live notes of one tick slot at song frame songCursor. Each call uses only one
	 * source: the tone generator when generated is set, otherwise the sample.
	 */
	public short getValForFrame(int songCursor, TickNote tickNote) {
		int resultat=0; // summed as int and held at the short's limits: loud notes together do not wrap
		
		if(isGenerated()){
			resultat+=getValNoteGenerated(songCursor,tickNote.getLiveNote1());
			resultat+=getValNoteGenerated(songCursor,tickNote.getLiveNote2());
			resultat+=getValNoteGenerated(songCursor,tickNote.getLiveNote3());
			resultat+=getValNoteGenerated(songCursor,tickNote.getLiveNote4());
		}
		else{
			resultat+=getValNoteSample(songCursor,tickNote.getLiveNote1());
			resultat+=getValNoteSample(songCursor,tickNote.getLiveNote2());
			resultat+=getValNoteSample(songCursor,tickNote.getLiveNote3());
			resultat+=getValNoteSample(songCursor,tickNote.getLiveNote4());
		}
		
		return  WaveRenderer.clip(resultat);
	}
	
	private short getValNoteSample(int songCursor, LiveNote liveNote) {
		short resultat=0;
        // caduc is the number of frames elapsed since the note started. A note that has not
        // started yet contributes silence: for example, start 1000 at cursor 900 gives caduc -100.
        int caduc= songCursor-liveNote.getStartFrame();
        if(caduc<0 ){
        	return resultat;
        }
        
        // The note sounds while the elapsed frame count stays below getEndFrame, and adds nothing
        // after that.
        if(  caduc < liveNote.getEndFrame()){
                // The playback rate multiplies the track pitch factor, the note's pitch factor and
                // the player's sample-rate coefficient. With track and note both at 1, only the
                // coefficient applies.
                float fp1 = getfPitch() * liveNote.getFpitch()*Player.getInstance().getSampleRateCoef();
                resultat+= getSample().getValForRelativeFrame(fp1, liveNote.getVolume(songCursor), caduc);
        }
		return resultat;
	}

	/**
	 * Same timing rule as getValNoteSample, but the waveform comes from the track's
	 * SoundGenerator.
	 */
	private short getValNoteGenerated(int songCursor, LiveNote liveNote) {
		short resultat=0;
        int caduc= songCursor-liveNote.getStartFrame();
		if (caduc < 0) {
			return resultat;
		}
        
        if(  caduc < liveNote.getEndFrame()){
                float fp1 = getfPitch() * liveNote.getFpitch()*Player.getInstance().getSampleRateCoef();
                resultat+= getToneGenerator().getValForRelativeFrame(fp1, liveNote.getVolume(songCursor), caduc);
        }
		return resultat;
	}

	public boolean isMuted() {
		return muted;
	}
	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public int getPitch() {
		return pitch;
	}
	/**
	 * Keeps the semitone value and its rate factor together, whereas setfPitch changes only the
	 * factor.
	 */
	public void setPitch(int pitch) {
		this.pitch = pitch;
		setfPitch(convertIPitchtoFPitch(pitch));
	}
	public int getPano() {
		return pano;
	}
	public void setPano(int pano) {
		// Out-of-range values are clamped rather than rejected: 8 becomes 5 and -9 becomes -5.
		if (pano>MAXPAN) {
			pano=MAXPAN;
		}
		
		if (pano<MINPAN) {
			pano=MINPAN;
		}
		this.pano = pano;
		
	}
	public float getfPitch() {
		return fPitch;
	}
	
	public void setfPitch(float fPitch) {
		this.fPitch = fPitch;
	}
	public Sample getSample() {
		return sample;
	}

	public void setSample(Sample sample) {
		this.sample = sample;
	}

	/**
	 * Converts semitones to a playback-rate factor, 2^(val/12): 12 gives 2.0 (one octave up), -12
	 * gives 0.5 and 0 gives 1.
	 */
	private float convertIPitchtoFPitch(int val) {
		return (float) Math.pow(2, val / 12.0f);
	}

	public void setVolume(float vol) {
		this.volume=vol;
		// The cast truncates: volume 0.5 gives 2, 0.3 gives 3 (from 3.33) and 1 gives 1.
		this.invVolume=(short) (1/vol);
	}
	public float getVolume() {
		return volume;
	}

    public short getInvVolume() {
        return invVolume;
    }

    public void setArpegeMode(int val) {
        arpegeMode=val;
    }

    public void setScaleMode(int val) {
        scaleMode=val;
    }
    
    public int getHuman() {
		return human;
	}

	public void setHuman(int human) {
		this.human = human;
	}
    
	/**
	 * Returns the interval from the current scale for note index i, or 0 when arpeggio is off.
	 * scaleMode is first wrapped into the number of scales and stored, so an out-of-range value
	 * picks a scale cyclically. Random mode picks any interval, step-up walks i modulo the
	 * interval count, and step-down walks backwards.
	 */
	public int getArpegePitch(int i) {
        int val=0;
        int cursor=0;
        scaleMode %= ScalesManager.getInstance().getScales().size();
        Scale scale= ScalesManager.getInstance().getScales().get(scaleMode);
        int nbIntervalsInScale = scale.getIntervales().size();

        if (arpegeMode == ARPEGE_NONE) {
            val=0;
        }
        else{
            if (arpegeMode == ARPEGE_RAND) {
                cursor=random.nextInt(nbIntervalsInScale);
            }

            if (arpegeMode == ARPEGE_STDN){
                // Step-down example with 7 intervals: i=3 gives -3, then 7-3=4; i=8 gives -1, then
                // 6; i=7 gives 0 and stays on the first interval.
                cursor=-1* (i % nbIntervalsInScale);
                if(cursor<0){
                    cursor=nbIntervalsInScale +cursor;
                }
            }

            if (arpegeMode == ARPEGE_STUP){
                cursor=i;
            }

            // Wraps step-up: i=9 with 7 intervals becomes 2.
            cursor =  cursor % scale.getIntervales().size();
           
            // A negative i in step-up leaves a negative remainder, which this resets to the first
            // interval.
            if (cursor < 0 ||cursor >= scale.getIntervales().size() ) {
            	
				cursor=0;
			}
            val= scale.getIntervales().get(cursor);
        }
		return val;
	}
	
	public int getMidiChanel() {
		return midiChanel;
	}
    public int getMidiProgramm() {
		// Example: program 10 on track id 3 gives 16. An instrument must be set.
		return getInstrument().getMidiProgramm()+getId()*2;
	}
	
	public Instrument getInstrument() {
		return instrument;
	}
	
	public void setInstrument(Instrument instrument) {
		this.instrument = instrument;
		// The instrument's name replaces the one taken from the sample file name.
		setDisplayName(instrument.getDisplayName());
	}
	
	@Override
	public String toString() {
		// Calls getInstrument().getDisplayName(), so an instrument must be set.
		return getInstrument().getDisplayName() +" v="+getVolume()+" m="+muted+" pitch="+pitch+" arp="+arpegeMode+" sca="+scaleMode+" sample="+sample+" inst="+instrument + filterEffect; 
	}
 
    /**
     * Logs only the first 100 of the 5000 slots.
     */
    public void dumpNoteList(){
        TickNote[] list=getTickNotes();
        for (int i = 0; i < list.length; i++) {
        	if(i<100){
        		Log.v(TAG, i +"="+getDisplayName()+">"+list[i]);
        	}
        }
    }

    public int getArpegeMode() {
        return arpegeMode;
    }
    public int getScaleMode() {
        return scaleMode;
    }

	public FilterEffect getFilterEffect() {
			return filterEffect ;
	}
	
	 public TickNote[] getTickNotes() {
			return tickNotes;
	 }
	 
	 /**
	  * Empties the four live notes of every slot but keeps the TickNote objects, so nothing is
	  * reallocated.
	  */
	 public void clearTickNotes(){
		 for (int i = 0; i <MAX_LIVENOTES; i++) {
			 TickNote tickNote = tickNotes[i];
			 tickNote.getLiveNote1().clear();
			 tickNote.getLiveNote2().clear();
			 tickNote.getLiveNote3().clear();
			 tickNote.getLiveNote4().clear();
		 }
	 }

	public boolean isSolo() {
		return solo;
	}

	public void setSolo(boolean solo) {
		this.solo = solo;
	}

	public EchoEffect getEchoEffect() {
		return echoEffect ;
	}

	public FlangerEffect getFlangerEffect() {
		return flangerEffect ;
	}

	public DelayEffect getDelayEffect(){
		return delayEffect ;
	}

	  /**
	   * Returns true only when the cursor differs from the one seen on the previous call, and
	   * remembers it. Repeated calls with the same cursor return false, and a first call with 0
	   * also returns false because the field starts at 0.
	   */
	  public boolean isTickFree( int songFrameTickCursor){
		  boolean val=false;
		  if (songFrameTickCursor!=lastTickCursor){
			  lastTickCursor=songFrameTickCursor;
			  val=true;
		  }
		  return val;
	  }

	public SoundGenerator getToneGenerator() {
		return toneGenerator;
	}

	public void setToneGenerator(SoundGenerator toneGenerator) {
		this.toneGenerator  =toneGenerator;
	}

	/**
	 * Switches getValForFrame between the sample and the tone generator.
	 */
	public void toggleGenerated() {
		 setGenerated(!generated) ;
	}
	public boolean isGenerated() {
		return generated;
	}
	public void setGenerated(boolean generated) {
		this.generated=generated;
	}

	/** The automation values of a song step. */
	public TrackStep getStep(int step) {
		// step must be from 0 to 4999. Each TrackStep is sized by the drumkit's track count when
		// first asked for, and a step created earlier keeps that size.
		if (steps[step] == null) {
			steps[step] = new TrackStep(Model.getInstance().getDrumkit().getTracks().size());
		}
		return steps[step];
	}

	/** Empties the automation values of every step. */
	public void clearSteps() {
		// Steps never asked for are skipped; allocated ones are cleared but kept.
		for (TrackStep step : steps) {
			if (step != null) {
				step.clear();
			}
		}
	}

}
