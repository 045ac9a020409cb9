/*
 * The automation values a track holds for one song step (Track.getStep), one per sound of the
 * drumkit, from 0 to 1; -1 marks an empty cell. AutomationControlView edits and draws them.
 */
package com.zaltabex.cdmEngine.player;

import java.util.Arrays;

public class TrackStep {

	private final float[] values;

	public TrackStep(int nbSounds) {
		values = new float[nbSounds];
		clear();
	}

	public float[] getValues() {
		return values;
	}

	public float getValue(int row) {
		return values[row];
	}

	/** The step is the one this TrackStep belongs to. */
	public void setValue(int step, int row, float value) {
		values[row] = value;
	}

	/** Empties every cell of the step. */
	public void clear() {
		Arrays.fill(values, -1);
	}
}
