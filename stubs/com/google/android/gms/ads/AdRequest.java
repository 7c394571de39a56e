package com.google.android.gms.ads;

/**
 * Stand-in for an ad request; no ad service exists here, so nothing is ever requested.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
