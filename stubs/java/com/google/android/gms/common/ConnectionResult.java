// Stand-in for Google Play services location (its AAR needs the Play services app): only what LocationService and GeofenceService call, handing on to Android's LocationManager.
package com.google.android.gms.common;

/** Outcome of a connection attempt, as handed to GoogleApiClient.OnConnectionFailedListener. */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
	/** Returned when the app has no com.google.android.gms.version meta-data or the device no LocationManager. */
	public static final int SERVICE_INVALID = 9;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** There is no Play services app to resolve anything with, so never. */
	public boolean hasResolution() {
		return false;
	}
}
