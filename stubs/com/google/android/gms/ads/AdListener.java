package com.google.android.gms.ads;

/**
 * Stand-in for the ad listener; since no ad loads, none of its calls come.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}
}
