/*
 * What a CdlView screen hears from the engine. The screens implement it under two sets
 * of names with the same parameters; every method has a default body, so each screen overrides only
 * its own set. The engine (EngineBridge) calls onMessage, onModelEvent, onRedraw, onPlayHeadChanged,
 * onTracksChanged and onStateChanged; where both sets have a name for one event (the bodies of the
 * screens agree), the default body of the name called hands on to its twin.
 */
package com.zaltabex.cdmEngine.listener;

import com.zaltabex.cdmEngine.model.Pattern;

public interface EngineListener {

	default void onMessage(String message) {
	}

	default void onModelEvent(Pattern pattern, int eventId) {
		onPatternChanged(pattern, eventId);
	}

	default void onPatternChanged(Pattern pattern, int step) {
	}

	default void onRedraw() {
		onFeaturesChanged();
	}

	default void onFeaturesChanged() {
	}

	default void onFinishRequested() {
		onCloseRequested();
	}

	default void onCloseRequested() {
	}

	default void onPositionChanged(float x, float y, float step, String name) {
		onValuesChanged(x, y, step, name);
	}

	default void onValuesChanged(float x, float y, float z, String label) {
	}

	/** The play head moved (a new tick). */
	default void onPlayHeadChanged() {
	}

	/** The tracks changed: a new drumkit or another current track. */
	default void onTracksChanged() {
	}

	/** 1 when playback starts, 0 when it stops. */
	default void onStateChanged(int id) {
	}

	default void onWarning() {
	}

	default void onIndexChanged(int index) {
	}

	default void onLoaded(int length) {
	}

	default void onPartChanged(int part) {
	}

	default void onCommand(int command) {
	}

	default void onFlagChanged(int id) {
	}

	default void onModeSet(int value) {
	}

	default void onCountChanged(int value) {
	}

	default void onFocusLost() {
	}

	default void onDataReset() {
	}

	default void onSaveRequested() {
	}
}
