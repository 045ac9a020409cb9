/*
 * Synthesizes a test sine tone for one track. The constructor uses soundID to pick a length in
 * samples and a base frequency, and computeLgr builds an Enveloppe of that length.
 * getValForRelativeFrame returns a sine sample scaled by gain, volume and the envelope. gain stays
 * 0 until setGain is called, so every sample is 0 before that call.
 */
package com.zaltabex.cdmEngine.drumkit.generator;

public class SoundGenerator {

	
	int soundID ;
	
	private static final String TAG = "SoundGenerator" ;
	
	private static final int TONE_C4 = 262;
	private static final int TONE_D4 = 294;
	private static final int TONE_E4 = 330;
	private static final int TONE_F4 = 349;
	private static final int TONE_A2 = 110;
	
	private static final int TONE_A4 = 440;  // normal
	private static final int TONE_A5 = 880;  // one octave higher
	private static final int TONE_A3 = 220;
	
	
	// gain for the sound
	private short gain;
	
	private int tone;
	private int lgr ;
	
	private Enveloppe enveloppe ;
	
	public SoundGenerator(int track){
		
		this.soundID = track;
		
		this.computeLgr();
		this.computeTone();
	
		
	}

	/**
	 * Stores the unscaled frequency in tone but returns tone * 8. IDs outside 0 to 5 keep 440.
	 */
	public int computeTone(){
		
		// default
		tone = TONE_A4;
		
		switch (soundID){
			
		case 0 :
			
			tone = TONE_C4; 
			break;
		case 1 : 
			tone = TONE_D4; 
			break;
		case 2 : 
			tone = TONE_E4;
			break;
		case 3 : 
			tone = TONE_A5;
			break;
		case 4 : 
			tone = TONE_A2;
			break;
		case 5 : 
			tone = TONE_A3;
			break;
	
		}
		
		return tone * 8;
		
	
	}
	
	
	/**
	 * Starts from 22050 samples. IDs 0 to 3 divide it by 2 to 5, so ID 2 gives 5512. Each call
	 * also replaces the envelope to match the new length.
	 */
	public int computeLgr(){
		
		// default
		lgr = 22050;
		
		switch (soundID){
			
		case 0 :
			
			lgr = lgr / 2; 
			break;
		case 1 : 
			lgr = lgr / 3; 
			break;
		case 2 : 
			lgr = lgr / 4; 
			break;
		case 3 : 
			lgr = lgr / 5; 
			break;
	
		}
		
		enveloppe = new Enveloppe(lgr);
		
		return lgr;
		
	
	}
	
	
	
	
	
	public short getValForRelativeFrame( float fPitchTotal , float vol , int sampleCursor )
	{	

		short val = this.computeLfoSoundTest(fPitchTotal,vol, sampleCursor);
		val = (short) (val * enveloppe.getAdsr(sampleCursor));
		
		return val;

	}
	
	
	// sine wave at the generator tone, scaled by pitch and volume
	private short computeLfoSoundTest( float fPitchTotal , float vol ,int sampleCursor )
	{
				
		short volume = (short)(gain * vol);

		
		// Dividing by 32768 makes the sine advance tone * pitch / 32768 cycles per sample. With
		// tone 440 and pitch 1, one cycle takes about 74.5 samples.
		float hzSource = (tone * fPitchTotal / (-(Short.MIN_VALUE)));
		
		final float val = (float)Math.sin( sampleCursor * hzSource * 2 * (float)Math.PI );

		return (short) (volume * val );
		
	}	
	
	
	public int getLgr()
	{		
		return lgr;
			
	}	


	public void setGain( int coef )
	{
			// A coef of 4 gives 32767 / 4 = 8191. A coef of 0 throws ArithmeticException because
			// the division is on integers.
			gain = (short)((Short.MAX_VALUE) / coef);
	}
	
	
}
