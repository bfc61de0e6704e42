// Stand-in for Google Play services location (its AAR needs the Play services app): only what LocationService and GeofenceService call, handing on to Android's LocationManager.
package com.google.android.gms.location;

/** Settings for FusedLocationProviderApi.requestLocationUpdates; they are read when the request is made. */
public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_LOW_POWER = 104;
	public static final int PRIORITY_NO_POWER = 105;

	private long interval = 60 * 60 * 1000L;
	/** Kept for the caller's sake: LocationManager's minTime has no separate fastest interval. */
	private long fastestInterval = 10 * 60 * 1000L;
	private float smallestDisplacement;
	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		smallestDisplacement = meters;
		return this;
	}

	/** Any int is kept; FusedLocationProviderApi treats one it does not know like BALANCED_POWER_ACCURACY. */
	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	long getInterval() {
		return interval;
	}

	float getSmallestDisplacement() {
		return smallestDisplacement;
	}

	int getPriority() {
		return priority;
	}
}
