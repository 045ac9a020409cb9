/*
 * The later version's static application state, handed on to the main engine: Model (song, kit,
 * bar mode, display), BarManager (current track) and Command. The pattern-bar scroll, quantize and
 * zoom level are the bars' own settings.
 */
package com.zaltabex.cdmEngine.model;

import com.zaltabex.cdmEngine.drumkit.Drumkit;
import com.zaltabex.cdmEngine.interfaces.SoundDisplayInt;
import com.zaltabex.cdmEngine.listener.EngineBridge;
import com.zaltabex.cdmEngine.listener.EngineListener;
import com.zaltabex.drum.BarManager;

public class AppModel {

	private static int patternListScroll;
	private static int quantize = 1;
	private static float zoomLevel = 1;

	/** The screen in front becomes the engine's display. */
	public static void setListener(EngineListener listener) {
		Model.getInstance().setSoundDisplay(new EngineBridge(listener));
	}

	/** The screen in front, or null when it is a main-version screen. */
	public static EngineBridge getController() {
		SoundDisplayInt display = Model.getInstance().getSoundDisplay();
		return display instanceof EngineBridge ? (EngineBridge) display : null;
	}

	public static Song getSong() {
		return Model.getInstance().getSong();
	}

	public static Drumkit getDrumkit() {
		return Model.getInstance().getDrumkit();
	}

	/** 10: the pattern bar shows, 20: the command bar (the main transport bar's modes). */
	public static int getMode() {
		return Model.getInstance().getTransportBar_displayMode();
	}

	public static void setSpeedMode(int mode) {
		Model.getInstance().setTransportBar_displayMode(mode);
	}

	public static Track getCurrentTrack() {
		return BarManager.getInstance().getCurrentTrack();
	}

	public static void setCurrentTrack(Track track) {
		BarManager.getInstance().setCurrentTrack(track);
	}

	public static int getPatternListScroll() {
		return patternListScroll;
	}

	public static void setPatternListScroll(int scroll) {
		patternListScroll = scroll;
	}

	public static int getQuantize() {
		return quantize;
	}

	public static void setQuantize(int q) {
		quantize = q;
	}

	public static float getZoomLevel() {
		return zoomLevel;
	}

	public static void setZoomLevel(float zoom) {
		zoomLevel = zoom;
	}
}
