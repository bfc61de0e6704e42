package com.obsalio.mobile;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.obsalio.mobile.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracker class for location changes.
 */

class LocationChangeTracker {
	
	private final String PERM_ACCESS_COARSE_LOC = "android.permission.ACCESS_COARSE_LOCATION";
	private final String PERM_ACCESS_FINE_LOC = "android.permission.ACCESS_FINE_LOCATION";
	
	private final String LOG_TAG = "Obsalio Location Change Tracker";
	
	public static void startLocationTracking(Context c){
		LocationChangeTracker tracker = new LocationChangeTracker();
		tracker.start(c);
	}
	
	private void start(Context context){

		// Either coarse or fine location permission is enough. With neither granted, no listener
		// is registered and nothing is sent.
		if(!AppUtils.checkAppHasPermission(context, PERM_ACCESS_COARSE_LOC) && 
				!AppUtils.checkAppHasPermission(context, PERM_ACCESS_FINE_LOC)){
			return;
		}
		
		// Minimum time and distance between updates: 300000 ms is 5 minutes, and the device must
		// also move at least 100 m.
		long IntervalMiliSeconds = 300000;
		long IntervalMeters = 100;
		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		// The listener exists only inside this method, so the caller keeps no reference to it and
		// cannot remove it later.
		LocationListener locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				// Location is encoded as "latitude,longitude", e.g. "41.01,28.97", the same form
				// GeofenceService uses.
				String loc = location.getLatitude() + "," + location.getLongitude();
				sendLocationChangedEvent(loc);
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onProviderEnabled(String provider) {}
			public void onProviderDisabled(String provider) {}
		};
		
		// With enabledOnly false the chosen provider may be disabled. A null result means no
		// provider matched, and tracking is silently skipped.
		String locationProvider = locationManager.getBestProvider(criteria, false);
		if(locationProvider != null){
			locationManager.requestLocationUpdates(locationProvider, IntervalMiliSeconds, IntervalMeters, locationListener);
		}
		
	}
	
	
	private void sendLocationChangedEvent(String location){
		JSONObject eventJSONObject = new JSONObject();
		try{
			
			/** retrieve applicationInfo from local session storage	*/
			String appInfoStr = ObsalioLocalSession.getInstance(Obsalio.getContext()).getString("generalSettings", "appInfoStr", null);
			JSONObject applicationInfoJSonobject = null;
			// The stored application info gets its "loc" field only when it already exists. A
			// parse failure is logged and the event is still sent.
			try {
				if(appInfoStr != null){
					applicationInfoJSonobject = new JSONObject(appInfoStr);
					applicationInfoJSonobject.putOpt("loc",location);
					ObsalioLocalSession.getInstance(Obsalio.getContext()).put("generalSettings", "appInfoStr", applicationInfoJSonobject.toString());
				}
			}catch (JSONException e) {
				Logging.warn(LOG_TAG, "Error when converting application info to JSONObject",e);
			}
			
			eventJSONObject.put("uloc", location);
			// "bg" is "false" for this tracker, while GeofenceService sends "true" for the same
			// event name.
			eventJSONObject.put("bg", "false");

			ObsalioEvent.sendEvent("nm:UserLocationChangedEvent",eventJSONObject);
			Logging.info(LOG_TAG,"Location is: " + location);
		}catch (JSONException je){
			Logging.error(LOG_TAG,"Error when creating JSON",je);
		}catch (ObsalioException e) {
			Logging.error(LOG_TAG,"Error when sending location info.",e);
		}

	}
	
}
