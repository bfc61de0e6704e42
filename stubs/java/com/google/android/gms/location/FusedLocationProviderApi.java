// Stand-in for Google Play services location (its AAR needs the Play services app): only what LocationService and GeofenceService call, handing on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Registers each gms listener with the LocationManager through a wrapper, one wrapper per listener. */
public final class FusedLocationProviderApi {
	private final Map<LocationListener, Wrapper> wrappers = new HashMap<>();

	FusedLocationProviderApi() {
	}

	/**
	 * Asks the client's LocationManager for updates from the providers the priority implies, on the
	 * main looper; replaces an earlier request for the same listener. A SecurityException from the
	 * LocationManager (no location permission) is passed on.
	 *
	 * @throws IllegalStateException when the client is not connected
	 */
	public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			throw new IllegalStateException("No LocationManager on this device.");
		}
		removeLocationUpdates(client, listener);
		Wrapper wrapper = new Wrapper(manager, listener);
		wrappers.put(listener, wrapper);
		try {
			for (String provider : providersFor(request.getPriority(), manager.getAllProviders())) {
				manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(), wrapper, Looper.getMainLooper());
			}
		} catch (RuntimeException e) {
			wrappers.remove(listener);
			manager.removeUpdates(wrapper);
			throw e;
		}
	}

	/** Removes the listener's updates; does nothing when it has none. */
	public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		Wrapper wrapper = wrappers.remove(listener);
		if (wrapper != null) {
			wrapper.manager.removeUpdates(wrapper);
		}
	}

	/** HIGH_ACCURACY: gps, then network; NO_POWER: passive; otherwise network, then gps. */
	private static List<String> providersFor(int priority, List<String> available) {
		String[] wanted;
		if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
			wanted = new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		} else if (priority == LocationRequest.PRIORITY_NO_POWER) {
			wanted = new String[] {LocationManager.PASSIVE_PROVIDER};
		} else {
			wanted = new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
		}
		List<String> providers = new ArrayList<>();
		for (String provider : wanted) {
			if (available.contains(provider)) {
				providers.add(provider);
			}
		}
		return providers;
	}

	private static final class Wrapper implements android.location.LocationListener {
		final LocationManager manager;
		final LocationListener listener;

		Wrapper(LocationManager manager, LocationListener listener) {
			this.manager = manager;
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			listener.onLocationChanged(location);
		}

		// Abstract before API 30, so overridden for older devices.
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
