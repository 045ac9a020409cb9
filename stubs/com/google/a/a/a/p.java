/*
 * Stand-in for the analytics SDK's tracker under the name some screens call it by (a(Context) gets
 * it, a and b are told of a screen's start and stop): it records nothing.
 */
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;

public class p {

	private static final p instance = new p();

	public static p a(Context context) {
		return instance;
	}

	public void a(Activity activity) {
	}

	public void b(Activity activity) {
	}
}
