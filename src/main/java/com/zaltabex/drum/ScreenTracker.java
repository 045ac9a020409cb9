/*
 * Remembers which screen of the later version is in front (the contextual bar shows that screen's
 * commands) and the demo kit last chosen.
 */
package com.zaltabex.drum;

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

	public void setDrumkitId(int drumkitId) {
		this.drumkitId = drumkitId;
	}
}
