/*
 * Holds flanger settings and turns a frame index into a nearby index to read again. That index
 * swings around the original along a sine whose rate comes from the phase setting and whose width
 * comes from the length setting.
 */
package com.zaltabex.cdmEngine.player.effect;

import com.zaltabex.cdmEngine.player.Player;

public class FlangerEffect {
	
	private static final String TAG = "FlangerEffect";
	
	private boolean flanger;				//flanger activated
	private float flangerDepth=0f;			//flanger depth
	private float flangerPhase=0f;
	private float flangerLength = 0.5f;
	

	public float getFlangerLength() {
		return flangerLength;
	}

	public void setFlangerLength(float length) {
		this.flangerLength = length;
	}

	public float getFlangerDepth() {
		return flangerDepth;
	}

	public void setFlangerDepth(float depth) {
		flangerDepth = depth;
	}
	
	public float getFlangerPhase() {
		return flangerPhase;
	}

	public void setFlangerPhase(float phase) {
		this.flangerPhase = phase;
	}

	public boolean isFlanger() {
		return flanger;
	}

	public void setFlanger(boolean mode) {
		flanger=mode;
	}
	
	public int getShift( final int i) {
		// Phase 0 gives 1 cycle per HIFI_FREQ frames and phase 0.5 gives 2. A length of 0.5 moves
		// the read point up to 500 frames either way.
		final int hz = (int) ((flangerPhase+0.6f) * 2); 
		// sine modulation, based on a 44100 Hz frame rate
		final float phase = (float) hz * i / Player.HIFI_FREQ * 2 * 3.141592653f;
		return i + (int) (Math.sin( phase ) * flangerLength * 1000);
	}

}
