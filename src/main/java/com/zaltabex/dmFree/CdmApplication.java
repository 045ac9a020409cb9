/*
 * The application: knows whether one of its screens is in front (each screen tells it on pause and
 * resume) and whether the start-up has read the song.
 */
package com.zaltabex.dmFree;

import android.app.Application;

import com.zaltabex.cdmEngine.model.Model;

public class CdmApplication extends Application {

	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	public static boolean isInitialized() {
		return Model.getInstance().getSong() != null;
	}
}
