// Stand-in for Google Play services location (its AAR needs the Play services app): only what LocationService and GeofenceService call, handing on to Android's LocationManager.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
	private static final String VERSION_META_DATA = "com.google.android.gms.version";

	private GooglePlayServicesUtil() {
	}

	/**
	 * SUCCESS when the app's manifest declares the com.google.android.gms.version meta-data (any
	 * value) and the device has a LocationManager, otherwise ConnectionResult.SERVICE_INVALID.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai == null || ai.metaData == null || !ai.metaData.containsKey(VERSION_META_DATA)) {
				return ConnectionResult.SERVICE_INVALID;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_INVALID;
		}
		if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
			return ConnectionResult.SERVICE_INVALID;
		}
		return ConnectionResult.SUCCESS;
	}
}
