/*
 * Stand-in for the later ad SDK's request builder under the name some screens call it by; a() builds
 * an empty request.
 */
package com.google.android.gms.ads;

public class d_2 {

	public AdRequest a() {
		return new AdRequest();
	}
}
