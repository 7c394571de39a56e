package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for a full-screen ad that never loads.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void setAdListener(AdListener listener) {
	}
}
