/*
 * Stand-in for the later ad SDK's ad request and its builder: they carry nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
