package com.obsalio.mobile.push;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obsalio.mobile.Logging;
import com.obsalio.mobile.Obsalio;
import com.obsalio.mobile.ObsalioActivity;
import com.obsalio.mobile.ObsalioDeviceDetail;
import com.obsalio.mobile.ObsalioEvent;
import com.obsalio.mobile.ObsalioException;
import com.obsalio.mobile.ObsalioLocalSession;
import com.obsalio.mobile.ObsalioPushService;
import com.obsalio.mobile.ObsalioRuntimeException;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 
 *	GeofenceService listens for location updates with a LocationManager. When user location changes current location is transmitted to 
 *	Obsalio server as a custom event. Geofence service registers for a push notification service automatically.
 *	Default interval for location updates is 15 minutes.
 *
 *	Interval Meters parameter defines the minimum distance in meters between two location updates.
 *
 */
public class GeofenceService extends Service {

	/**
	 * Static state is shared between the static start/stop API and the service instance.
	 * locationManager and locationHandler are assigned only in onStart.
	 */
	private static LocationManager locationManager;
	private static Handler locationHandler;
	private static Context context;
	/**
	 * Only ObsalioGeofenceService reads or writes this flag; the service itself never changes it.
	 */
	private static boolean enabled = false;
	private static Criteria criteria;

	private static final int UPDATE_LATLNG = 0;
	private static final String LOG_TAG = "ObsalioGeofence";

	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startGeofenceService(){
		Intent intent = new Intent();
		// Uses the static context, so setContext must be called before starting.
		intent.setClass(context, GeofenceService.class);
		context.startService(intent);
	}
	
	public static void stopGeofenceService(){
		// The same static listener was registered for both providers in onStart, so this one call
		// removes both. Before onStart has run there is nothing to remove.
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
		context.stopService(new Intent(context, GeofenceService.class));
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// onStart runs on every startService call, so the context is set and push registration is
		// attempted on each start, not only on creation.
		Obsalio.setContext(getApplicationContext());

		registerPushIfNotRegistered();
	}

	@Override
	public void onStart(Intent intent, int startid) 
	{
		super.onStart(intent, startid);

		Obsalio.setContext(getApplicationContext());

		registerPushIfNotRegistered();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
		// Written by setGeofence. The defaults, 15 * 60 = 900 s and 500 m, match ObsalioGeofence's
		// own defaults.
		long IntervalSeconds = nls.getLong("geoFenceSettings", "IntervalSeconds", 15 * 60);
		long IntervalMeters = nls.getLong("geoFenceSettings", "IntervalMeters", 500);

		Logging.info(LOG_TAG, "Interval Sec: " + IntervalSeconds + '\n'
				+ "Interval Meters: " + IntervalMeters);

		// Seconds are converted to milliseconds, e.g. 900 s becomes 900000 ms. The network
		// provider is always requested; GPS is requested only when allowed.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, IntervalSeconds*1000L, IntervalMeters, listener);
		
		if(isGPSAllowedForLocationTracking()){
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, IntervalSeconds*1000L, IntervalMeters, listener);
		}
		
		// The no-argument Handler binds to the looper of the thread running onStart, so events are
		// built and sent on that thread, not in the location callback.
		locationHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				Logging.info(LOG_TAG, "Geofence Service is collecting location data now...");

				if(msg.what == UPDATE_LATLNG)
				{
					String loc = (String) msg.obj;
					// msg.obj is the "latitude,longitude" string built by the listener; index 0 is
					// latitude and index 1 is longitude.
					String[] locationPoints = loc.split(",");
								
					Double latitude = Double.parseDouble(locationPoints[0]);
					Double longitude = Double.parseDouble(locationPoints[1]);

					JSONObject eventData = new JSONObject();

					String locationStr = latitude.toString() + "," + longitude.toString();

					Logging.debug(LOG_TAG, "Latitude = " + latitude.toString() + '\n'
							+ "Longitude = " + longitude.toString());

					try
					{
						eventData.put("uloc", locationStr);
						// "true" marks a background location, unlike LocationChangeTracker's
						// "false".
						eventData.put("bg", "true");
						
						/** retrieve applicationInfo from local session storage	*/
						String appInfoStr = ObsalioLocalSession.getInstance(context).getString("generalSettings", "appInfoStr", null);
						JSONObject applicationInfoJSonobject = null;
						try {
							// The "loc" field is refreshed only when application info is already
							// stored.
							if(appInfoStr != null){
								applicationInfoJSonobject = new JSONObject(appInfoStr);
								applicationInfoJSonobject.putOpt("loc",locationStr);
								ObsalioLocalSession.getInstance(getApplicationContext()).put("generalSettings", "appInfoStr", applicationInfoJSonobject.toString());
							}
						}catch (JSONException e) {
							Logging.warn(LOG_TAG, "Error when converting application info to JSONObject",e);
						}
						
						Obsalio.setContext(getApplicationContext());
						
						ObsalioEvent.sendEvent("nm:UserLocationChangedEvent", eventData);
					}
					catch (Exception e)
					{
						Logging.warn(LOG_TAG, "Sending event is failed.");
					}
				}
			}
		};
	}

	/**
	 * Chooses the ObsalioDeviceDetail constructor by the stored activity class. If the class
	 * lookup fails, it is logged and both class references stay null.
	 */
	private void registerPushIfNotRegistered(){

		String sender = getSenderId();
		String className = getActivityClassName();

		boolean newPushActivity = false;

		Class<? extends ObsalioActivity> pushActivity = null;
		Class<? extends Activity> activity = null;

		try {

			// Only the direct superclass is compared, so the ObsalioActivity path is taken only
			// for classes that extend it directly.
			if(Class.forName(className).getSuperclass() == ObsalioActivity.class){
				newPushActivity = true;
				pushActivity = (Class<? extends ObsalioActivity>) Class.forName(className);
			}else{
				activity = (Class<? extends Activity>) Class.forName(className);
			}

		} catch (ClassNotFoundException e1) {
			Logging.error("Obsalio Geofence", "Activity class convert error!", e1);
		}

		try {
			ObsalioDeviceDetail deviceDetail = null;
			if(newPushActivity){
				deviceDetail = new ObsalioDeviceDetail(getApplicationContext(), sender, pushActivity);
			}else{
				deviceDetail = new ObsalioDeviceDetail(getApplicationContext(), sender, activity);
			}
			ObsalioPushService.register(deviceDetail);
		} catch (ObsalioException e) {
			e.printStackTrace();
		}
	}


	private String getSenderId(){
		ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
		return nls.getString("geoFenceSettings", "SENDER_ID", null);
	}

	private String getActivityClassName(){
		ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
		// With no stored name, the class lookup fails as for an unknown class.
		return nls.getString("geoFenceSettings", "ACTIVITY_CLASS", "");
	}
	
	private boolean isGPSAllowedForLocationTracking(){
		ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
		return nls.getBoolean("geoFenceSettings", "is_GPS_Tracking_Allowed", false);
	}
	
	/**
	 * A single static instance, so the listener registered in onStart is the same object removed
	 * in stopGeofenceService.
	 */
	private static final LocationListener listener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			Message.obtain(locationHandler, UPDATE_LATLNG, 
					location.getLatitude() + "," + location.getLongitude()).sendToTarget();
		}

		public void onProviderDisabled(String provider)
		{
			Logging.warn(LOG_TAG, provider + " is disabled.");
		}

		public void onProviderEnabled(String provider)
		{
			Logging.warn(LOG_TAG, provider + " is enabled.");			
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Logging.warn(LOG_TAG, provider + " status has changed to " + status + ".");	
		}
	};

	/**
	 * Requires setContext first. Interval and GPS settings are written before the checks, so they
	 * are kept even when this method throws.
	 */
	public static void setGeofence(ObsalioGeofence geofence){

		ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(getContext());

		localSession.put("geoFenceSettings", "is_GPS_Tracking_Allowed", geofence.isAllowGPSForLocationTracking());
		localSession.put("geoFenceSettings", "IntervalSeconds", geofence.getIntervalSeconds());
		localSession.put("geoFenceSettings", "IntervalMeters", geofence.getIntervalMeters());

		if(geofence.getSenderId() != null){
			localSession.put("geoFenceSettings", "SENDER_ID", geofence.getSenderId());

			// The push activity class wins over the deprecated activity class. With neither set,
			// or with no sender ID, ObsalioRuntimeException is thrown.
			if(geofence.getPushActivityClass() != null){

				// The stored name is later resolved with Class.forName in
				// registerPushIfNotRegistered.
				localSession.put("geoFenceSettings", "ACTIVITY_CLASS", geofence.getPushActivityClass().getName());

			}else if(geofence.getACTIVITY_CLASS() != null){

				localSession.put("geoFenceSettings", "ACTIVITY_CLASS", geofence.getACTIVITY_CLASS().getName());

			}else{
				throw new ObsalioRuntimeException("Activity class can not be null in Obsalio Geofence Service! Please define a push activity.");
			}	
		}else{
			throw new ObsalioRuntimeException("Sender ID (Google Project ID) can not be null in Obsalio Geofence Service!");
		}
	}

	public static void setContext(Context context) {
		GeofenceService.context = context;
	}

	public static Context getContext() {
		return context;
	}

	public static Criteria getCriteria() {
		return criteria;
	}

	public static void setCriteria(Criteria criteria) {
		GeofenceService.criteria = criteria;
	}

	public static void setEnabled(boolean enabled) {
		GeofenceService.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
