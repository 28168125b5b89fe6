/*
 * Stand-in for Google Play services' availability check (Play services cannot be had here): the
 * stand-ins serve in their place, so it answers SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
