/*
 * The application: knows whether one of its screens is in front (each screen tells it on pause and
 * resume) and whether the engine has been set up.
 */
package com.zaltabex.dmFree;

import android.app.Application;

import com.zaltabex.cdmEngine.model.Model;

public class CdmApplication extends Application {

	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	/** The start-up (Command.initSong) has given the engine its song. */
	public static boolean isInitialized() {
		return Model.getInstance().getSong() != null;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

}
