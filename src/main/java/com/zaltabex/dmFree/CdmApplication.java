/*
 * The application: knows whether one of its screens is in front (each screen tells it on pause and
 * resume).
 */
package com.zaltabex.dmFree;

import android.app.Application;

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
}
