/*
 * The log call of the CdlView screens and bars: android.util.Log.v, as the engine logs.
 */
package com.zaltabex.cdmEngine;

import android.util.Log;

public class DebugLog {

	public static void log(String tag, String message) {
		Log.v(tag, message);
	}
}
