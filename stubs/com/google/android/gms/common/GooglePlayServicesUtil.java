package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services check: the GCM stand-in is always there.
 */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
