// Stand-in for Google Play services location (its AAR needs the Play services app): only what LocationService and GeofenceService call, handing on to Android's LocationManager.
package com.google.android.gms.common.api;

/** Marker for an API a GoogleApiClient is built with, such as LocationServices.API. */
public final class Api {
}
