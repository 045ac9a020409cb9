/*
 * The later version's log call: android.util.Log.v, as the main version logs.
 */
package com.zaltabex.cdmEngine;

import android.util.Log;

public class DebugLog {

	public static void log(String tag, String message) {
		Log.v(tag, message);
	}
}
