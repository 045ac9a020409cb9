/*
 * What the automation grid (AutomationControlView) draws with: its cells are the main step
 * sequencer's cells (Model's step and track sizes); its scroll offsets, in steps and rows, are its
 * own and keep their fractions between scroll moves.
 */
package com.zaltabex.cdmEngine.model;

public class EditorState {

	private static float stepOffset;
	private static float rowOffset;

	public static int getCellWidth() {
		return Model.getInstance().getSize_step();
	}

	public static int getCellHeight() {
		return Model.getInstance().getSize_track();
	}

	public static float getStepOffset() {
		return stepOffset;
	}

	public static void setStepOffset(float offset) {
		stepOffset = offset;
	}

	public static float getRowOffset() {
		return rowOffset;
	}

	public static void setRowOffset(float offset) {
		rowOffset = offset;
	}
}
