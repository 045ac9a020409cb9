/*
 * Runs each sample through a second-order lowpass or highpass recursion whose five coefficients
 * initializeFilter derives from cutoff, rez and filter type. Setting cutoff, rez or type
 * recomputes the coefficients and clears the stored inputs and outputs; setFilter does so only
 * when switching on. applyFilter carries two previous inputs and outputs between calls, so each
 * result depends on the samples fed in before it.
 */
package com.zaltabex.cdmEngine.player.effect;

import android.util.Log;

import com.zaltabex.cdmEngine.model.Model;

/**
 * Biquad lowpass / highpass filter
 *
 */

public class FilterEffect {


	public static final int LP = 10;
	private static final int HP = 20;
	
	private String TAG = "FilterEffect";
	
	private boolean isFilter = false;	
	private float cutoff=0.2f;
	private float rez=0.8f; 
	private int filterType=HP;
	private short lastVal;

	private double out0, out1, out2;                // y[n-1] , y[n-2] outputs
	private double x0, x1, x2;                      // x[n-1] , x[n-2] inputs
	private double a0, a1, a2;                      // numerator coefficients
	private double b0, b1;                          // denominator coefficients
	private double c;

	public float getCutoff() {
		return cutoff;
	}

	public void setCutoff(float cutoff) {
		this.cutoff = cutoff;
		initializeFilter(this.cutoff ,this.rez, this.filterType);
	}

	public float getRez() {
		return rez;
	}

	public void setRez(float rez) {
		this.rez = rez;
		initializeFilter(this.cutoff ,this.rez, this.filterType);
	}

	public boolean isFilter() {
		return isFilter;
	}

	public void setFilter(boolean trkFilter) {
		this.isFilter = trkFilter;
		if(isFilter)
			initializeFilter(this.cutoff,this.rez, this.filterType);
	}

	public int getFilterType() {
		return filterType;
	}

	/** state=true if we choose the lowpass filter */
	public void setFilterType(boolean state) {
		if (state) {
			filterType=LP;
		} else {
			filterType=HP;
		}
		initializeFilter(this.cutoff,this.rez, this.filterType);
	}

	private void initializeFilter(float filter_freq, float filter_rez,  int filter_type) {
		// With cutoff 0.2 the frequency is one fifteenth of the rendering rate. It is raised to at
		// least 4, and highpass adds 400 on top.
		float freq=filter_freq * (Model.getInstance().getRenderingFreq() / 3) ;
		//limites
		if (freq<=4) {
			freq=4;
		}
		if (filter_type==HP) {
			freq+=400;
		}
		// A rez of 0.8 gives about 0.293; a higher rez lowers this damping term toward 0.01.
		final float qfactor=(float)(Math.sqrt(2.0)*(1f-filter_rez)+0.01);
		
		Log.v(TAG , "freq="+freq+" rez="+qfactor);
		
		// x->input, and y->output
		x0 =  0; x1 =  0; x2 = 0;
		out0 = 0; out1 = 0; out2 = 0;
		
		if(filter_type==LP)                // Lowpass
		{
			// Lowpass and highpass share a2 and b1. They differ in c (cotangent versus tangent of
			// the normalised frequency) and in the sign of a1 and b0.
			c = 1.0 / Math.tan(Math.PI * freq / Model.getInstance().getRenderingFreq());
			a0 = 1.0f / (1.0f + qfactor * c + c * c); 
			a1 = 2f * a0; 
			a2 = a0;
			b0 = 2f * (1f - c*c) * a0;
			b1 = (1f - qfactor * c + c * c) * a0;
		}
		else if(filter_type==HP)               // Highpass
		{
			c = Math.tan(Math.PI * freq / Model.getInstance().getRenderingFreq());
			a0 = 1f / (1f + qfactor * c + c * c); 
			a1 = -2f*a0;
			a2 = a0;
			b0 = 2f * (c*c - 1f) * a0;
			b1 = (1f - qfactor * c + c * c) * a0;
		}	

	}

	private short applyFilter(double inputVal){
		// compute result
		x0 = inputVal/Short.MAX_VALUE;
		out0 = a0 * x0 + a1 * x1 + a2 * x2 - b0 * out1 - b1 * out2;

		// shift input/output values
		x2 = x1;
		x1 = x0;
		out2 = out1;
		out1 = out0;
		// An output outside -1..1 is replaced by the normalised input for the returned sample
		// only. out1 has already kept the unclamped value for the next call.
		if ( out0 > 1.0) {
			out0=x0;
		}
		if ( out0 < -1.0) {
			out0=x0;
		} 
		return (short) (out0*Short.MAX_VALUE);
	}
	
	public short getFilteredVal( short val) {
		lastVal = this.applyFilter(val);
		return lastVal;
	}

	public String toString() {
		return " isFilter="+this.isFilter+" cutoff="+this.cutoff+" rez="+this.rez;
	}

	
}
