/*
 * Passes each 16-bit sample through a fixed compression curve. The single shared instance builds a
 * 65536-entry table once in its constructor, so getCompressedVal costs one array read per sample.
 */
package com.zaltabex.cdmEngine.player.effect;

import android.util.Log;

public class Compressor {
	
	private static final String TAG = "Compressor";
	
	private short[] compressed;
	private static Compressor instance = null;
	 
	
    private Compressor() {
    		compressed=new short[65536];
    		init();
    }
    
	/**
	 * @return the singleton
	 */
	public static Compressor getInstance() {
		if (instance == null) {
			instance = new Compressor();
		}
		return instance;
	}
	
	private void init(){
		for( int inputVal=Short.MIN_VALUE; inputVal<=Short.MAX_VALUE; inputVal++){
			// The offset maps Short.MIN_VALUE to index 0 and Short.MAX_VALUE to index 65535.
			compressed[inputVal+Short.MAX_VALUE+1]=compress(inputVal);//+32768
		}
	}
	
	
	/** compressor */
	private short compress(float inputVal ) {
		final float thr=0.3f;				//seuil de déclenchement
		final float yc=3*thr;			//segment de compression
		final float r=32;				//rapport
		float outputVal =0;
		float absInputVal=Math.abs(inputVal);
		short s;
		if (inputVal >0) {
			s=1; 
		} else {
			s=-1;
		}
		
		if (absInputVal<Short.MAX_VALUE*thr) outputVal=absInputVal*(yc/thr); 
		// Below 30% of full scale the level is tripled, so 9830 becomes 29490. Above that, each
		// further step adds about 1/32, so 32767 comes out near 30207.
		if (absInputVal>=Short.MAX_VALUE*thr) outputVal=(absInputVal-Short.MAX_VALUE*thr)*(Short.MAX_VALUE-yc)/(Short.MAX_VALUE*r-thr)+yc*Short.MAX_VALUE;

		 
		return (short) (outputVal*s); 
	}

	public short getCompressedVal(short inputVal) {
		short val=0;
		int ind= inputVal+Short.MAX_VALUE+1;
		if ( ind >=0 && ind < compressed.length) {
			
		 val=compressed[ind];
		} else {
			Log.v(TAG , "*** error getCompressedVal "+ inputVal);
		}
		return val;
	}
	
}
