/*
 * Static application state of the CdlView screens and bars, handed on to the engine: Model (song,
 * kit, bar mode, display), BarManager (current track) and Command. The pattern-bar scroll, quantize and
 * zoom level are the bars' own settings.
 */
package com.zaltabex.cdmEngine.model;

import com.zaltabex.cdmEngine.drumkit.Drumkit;
import com.zaltabex.cdmEngine.interfaces.SoundDisplayInt;
import com.zaltabex.cdmEngine.listener.EngineBridge;
import com.zaltabex.cdmEngine.listener.EngineListener;
import com.zaltabex.cdmEngine.player.Player;
import com.zaltabex.drum.BarManager;

import java.io.File;

public class AppModel {

	/** The demo kits, in the order of their buttons; each is copied to drumkits/<name>.drumkit.zip at start. */
	public static final String[] DEMO_KITS = { "accoustic", "acid", "electro", "jungle", "techno", "percus", "vintage",
			"cdm8", "cdm9", "human", "classic", "eightbits" };

	private static int patternListScroll;
	private static int quantize = 1;
	private static float zoomLevel = 1;

	/** The screen in front becomes the engine's display. */
	public static void setListener(EngineListener listener) {
		Model.getInstance().setSoundDisplay(new EngineBridge(listener));
	}

	/** The screen in front, or null when that screen is no EngineListener. */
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

	/**
	 * Loads a demo kit as the drumkit picker does; the current track stays at its place in the new kit.
	 */
	public static void selectDrumkit(int id) {
		boolean reStart = Player.getInstance().isPlaying();
		EngineModel.stop();
		File kit = new File(CdmUtils.getInstance().getRootDir(null, true) + CdmUtils.DIR_ZALTABEX_DRUMKITS + "/" + DEMO_KITS[id] + ".drumkit.zip");
		if (getDrumkit().read(kit) > 0) {
			getDrumkit().initSamples();
			getDrumkit().setDisplayName(DEMO_KITS[id]);
			setCurrentTrack(getDrumkit().getTracks().get(getCurrentTrack().getId()));
			Command.getInstance().notifyDrumkitChanged();
		}
		if (reStart) {
			EngineModel.play();
		}
	}
}
