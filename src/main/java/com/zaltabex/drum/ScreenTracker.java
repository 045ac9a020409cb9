/*
 * Remembers which screen is in front (the contextual bar shows that screen's
 * commands) and the demo kit last chosen; knows the default directory of samples.
 */
package com.zaltabex.drum;

import com.zaltabex.cdmEngine.model.CdmUtils;

public class ScreenTracker {

	private static final ScreenTracker instance = new ScreenTracker();
	private static String currentScreen = "";
	private int drumkitId;

	public static ScreenTracker getInstance() {
		return instance;
	}

	public static void trackScreen(String screen) {
		currentScreen = screen;
	}

	public static String getCurrentScreen() {
		return currentScreen;
	}

	/** Where the bundled samples are unpacked, the sample picker's first directory. */
	public static String getDefaultDir() {
		return CdmUtils.getInstance().getRootDir(null, true) + "/zaltabex/samples/";
	}

	public void setDrumkitId(int drumkitId) {
		this.drumkitId = drumkitId;
	}
}
