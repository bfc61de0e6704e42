// Stand-in for Google Play services location (its AAR needs the Play services app): only what LocationService and GeofenceService call, handing on to Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
