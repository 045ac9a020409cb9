/*
 * Computes an ADSR amplitude curve over a fixed number of frames. The curve rises linearly from 0
 * to 1, falls linearly to the sustain level, holds flat, then falls linearly to 0 at the last
 * frame. init derives the phase boundaries from the length.
 */
package com.zaltabex.cdmEngine.drumkit.generator;

public class Enveloppe {

	
	private int attackPoint ;
	private int decayPoint;
	private int releasePoint;
	private double sustainVal ;		// between 0 1 
	
	private int nbFrames  ;
	
	public Enveloppe(int lgr){
		
		nbFrames = lgr;
		
		this.init(lgr);
		
		
	}
	
	/**
	 * For nbFrames 11025: attackPoint is 1102 and decayPoint is 2204, so the decay phase ends at
	 * frame 3306. The release starts at 11025 - 3307 = 7718.
	 */
	public void init( int nbFrames ){
		
		
		attackPoint = nbFrames / 10;
		
		
		decayPoint = (nbFrames / 10) + attackPoint;
						
		sustainVal = 0.5;
		
		// 3/10 for the release
		releasePoint = nbFrames - nbFrames * 3 / 10;
		
	}
	
	
	
	/*
	 *  return value from 0 to 1
	 */
	public float getAdsr(int frame){
		
			
			// attack
			if ( frame < attackPoint ){
			
				return (float)( (double)frame / attackPoint ); 
				
			// decay			
			}else if (   ( frame >= attackPoint)  &&  ( frame < (attackPoint + decayPoint) )  ){
				
				double actuDecayFrame = frame - attackPoint ;
				
				// diff btw attack and sustain
				double varDecay = ( 1 - sustainVal ) ;   
				
				return (float)( 1 - (  actuDecayFrame * varDecay / decayPoint  )) ;
				
			// sustain		
			}else if (   ( frame >= (attackPoint + decayPoint) ) && ( frame < releasePoint )  ){	
				
					return (float)sustainVal;
				
			// release
			}else if ( (frame >= releasePoint ) && ( frame < nbFrames )  ){	
				
				// Over the release the value falls from sustainVal to 0 across the final nbFrames
				// - releasePoint frames. Frames at or past nbFrames fall through to the final
				// branch and return 0.
				double actuDecayFrame = (double) frame - releasePoint ;
				
				double priorVal = actuDecayFrame * sustainVal / (nbFrames - releasePoint );   
				
				return (float)(sustainVal - priorVal );
				
			}else{
				
				return 0;
			}
		
	}
	
}
