package com.obsalio.mobile;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obsalio geofence service is an internal service runs under Obsalio SDK hood.
 * This service is based on Google Play Services Location libraries. The service requires Google Play Services library to run.
 * The service, when started, periodically receives the latest locations available on the device and creates locationchanged events.
 * These events are then sent to Obsalio.
 */
@Deprecated
@SuppressWarnings("ALL")
public class GeofenceService extends Service implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener {

    // LOG_TAG is used to debugging purposes.
    // Obsalio debug subsystem treats logs accordingly.
    private static final String LOG_TAG = "ObsalioGeofence";
    /**
     * Shared context for the static entry points. setContext must be called before
     * startLocationService or stopLocationService, because both dereference it.
     */
    private static Context context;

    // Stores the current instantiation of the location client in this object
    private GoogleApiClient mLocationClient;
    /**
     * Built once in onCreate from the stored settings. Later changes to the settings reach it only
     * when the service is created again.
     */
    private LocationRequest mLocationRequest;

    /**
     * Entry point that starts the service.
     * The service is started only if Google Play Services is included, the app has location permission
     * and the Google Play Services library version is 8.1.0 or above.
     */
    public static void startLocationService() {
        // Probing one class from the location library lets an app without Google Play Services run
        // on, only without location tracking.
        try {
            Class.forName("com.google.android.gms.location.LocationListener");
        } catch (ClassNotFoundException e) {
            Logging.warn(LOG_TAG, "You did not include Google Play Services library project to your application. Location tracking can not be started.");
            return;
        }

        String PERM_ACCESS_COARSE_LOC = "android.permission.ACCESS_COARSE_LOCATION";
        String PERM_ACCESS_FINE_LOC = "android.permission.ACCESS_FINE_LOCATION";
        // Coarse or fine location permission is enough. The start is refused only when both are
        // missing.
        if (!AppUtils.checkAppHasPermission(GeofenceService.getContext(), PERM_ACCESS_COARSE_LOC) &&
                !AppUtils.checkAppHasPermission(GeofenceService.getContext(), PERM_ACCESS_FINE_LOC)) {
            Logging.warn("Obsalio Geofence", "App does not have location permission, Geofence Service can not be started.");
        } else {
            PackageManager pm = GeofenceService.getContext().getPackageManager();
            // Stays -1 when the package info, its metadata bundle or the version entry is missing,
            // so each of those cases fails the check below.
            int gpsVersion = -1;
            try {
                ApplicationInfo ai = pm.getApplicationInfo(GeofenceService.getContext().getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    Bundle bundle = ai.metaData;
                    if (bundle != null) {
                        gpsVersion = bundle.getInt("com.google.android.gms.version", -1);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                gpsVersion = -1;
            }
            // Any value below 8115000, including the -1 fallback, returns here without starting
            // the service.
            if (gpsVersion < 8115000) {
                Logging.error(LOG_TAG,
                        "Can not start Geofence Service! Google Play Services library version must be 8.1.0 or above!");
                return;
            }

            // If passed validation checks, starts to run in background
            Intent intent = new Intent(GeofenceService.context.getApplicationContext(), GeofenceService.class);
            // The intent carries no extras, and onStartCommand here never reads it.
            GeofenceService.context.getApplicationContext().startService(intent);
        }
    }

    /**
     * Stops GeofenceService.
     */
    public static void stopLocationService() {
        // Needs context to be set. There is no fallback when it is null.
        GeofenceService.context.stopService(new Intent(GeofenceService.context, GeofenceService.class));
    }

    // Binding is not supported
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Interval and fastest interval are passed on as stored, in milliseconds. The default 5 * 60 *
     * 1000 = 300000 ms is five minutes. Displacement is in meters.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        /*
         * Create a new location client, using the enclosing class to
         * handle callbacks.
         */
        mLocationRequest = LocationRequest.create();

        // Set the update interval
        mLocationRequest.setInterval(getIntervalSeconds());

        // Set the minimum displacement in Meters
        mLocationRequest.setSmallestDisplacement(getIntervalMeters());

        // Set the priority
        mLocationRequest.setPriority(getPriority());

        // Set the fastest update interval
        mLocationRequest.setFastestInterval(getFastestInterval());

        mLocationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // Connecting is skipped when already connected. Updates are requested from onConnected,
        // not here.
        if (!mLocationClient.isConnected()) {
            mLocationClient.connect();
        }
        // The base Service return value decides whether the system restarts the service after its
        // process is killed.
        return super.onStartCommand(intent, flags, startID);
    }

    @Override
    public void onDestroy() {
        // Updates are removed before disconnecting, since stopPeriodicUpdates does nothing once
        // the client is disconnected.
        stopPeriodicUpdates();
        mLocationClient.disconnect();
        super.onDestroy();
    }

    /**
     * Start requesting periodic updates of device's location.
     * Before starting to requestLocationUpdates method checks if Google Play Services
     * are under installed/enabled or not.
     * <p/>
     * If the request fails, the service stops itself.
     *
     * @return true if Google Play Services is available on current device, else false.
     */
    @SuppressWarnings({"MissingPermission"})
    private boolean startPeriodicUpdates() {
        // Returns true even when the request throws. The result reports availability, and a failed
        // request is handled by stopping the service.
        if (servicesConnected()) {
            try {
            	LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);            	
            }catch (Exception e) {
            	stopSelf();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops periodic location updates
     */
    private void stopPeriodicUpdates() {
        // Exceptions are swallowed so that onDestroy always goes on to disconnect.
        if (mLocationClient.isConnected()) {
            try { 
            	LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            } catch (Exception e) {
            	
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both static contexts are refreshed from this service, because a restarted process starts
        // with them unset and stopLocationService below dereferences this one.
        GeofenceService.setContext(this.getApplicationContext());
        Obsalio.setContext(this.getApplicationContext());
        try {
            AppConfig.checkServicePermission("RICHPUSH_GEOFENCE");
        } catch (ObsalioException e) {
            Logging.error(LOG_TAG, "Geofence Service is being destroyed... Cause: ", e);
            GeofenceService.stopLocationService();
            return;
        }

        // Example: latitude 41.0 and longitude 29.0 give "41.0,29.0". The same string is used for
        // the event and for the stored app info.
        String locationStr = location.getLatitude() + "," + location.getLongitude();

        Log.i(LOG_TAG, "Location update received: Location is: " + locationStr);

        JSONObject eventData = new JSONObject();
        try {
            eventData.put("uloc", locationStr);
            boolean isForeground = isAppInForeground();
            // Sent as the string "true" or "false". When foreground state cannot be determined,
            // this reads "true".
            eventData.put("bg", !isForeground + "");
            String appInfoStr = ObsalioLocalSession.getInstance(getApplicationContext()).getString("generalSettings", "appInfoStr", null);
            JSONObject appInfo = null;
            try {
                // App info is updated only if one was stored before. A parse failure is logged and
                // the event is still sent.
                if (appInfoStr != null) {
                	appInfo = new JSONObject(appInfoStr);
                	appInfo.putOpt("loc", locationStr);
                	
                    // Saving updated location to app information storage.
                	ObsalioLocalSession.getInstance(getApplicationContext()).put(
                            "generalSettings", "appInfoStr",
                            appInfo.toString());
                }
            } catch (JSONException ex) {
            	Logging.warn(LOG_TAG, "Error when converting application info to JSONObject", ex);
            }

            Obsalio.setContext(getApplicationContext());
            ObsalioEvent.sendEvent("nm:UserLocationChangedEvent",
                    eventData);
        } catch (Exception e) {
            // JSON and send failures are only logged. The service stays registered for the next
            // update.
            Logging.warn(LOG_TAG, "Sending event is failed.", e);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        boolean serviceAvailable = startPeriodicUpdates();
        if (!serviceAvailable) {
            Logging.warn(LOG_TAG, "Google Play Services application is not available on the device.");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Updates are requested again when the client reconnects and onConnected fires.
        stopPeriodicUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
        }
    }

    /**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Every result other than SUCCESS counts as unavailable, including ones the user could
        // resolve.
        if (ConnectionResult.SUCCESS == resultCode) {
            // Continue
            return true;
        }

        return false;
    }

    private boolean isAppInForeground() {
    	// Without GET_TASKS the app is reported as not in foreground. Only the topmost task is
    	// inspected, and its package is compared with this app's package.
    	if (AppUtils.checkAppHasPermission(context, "android.permission.GET_TASKS")) {
	        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	        if (!taskInfo.isEmpty()) {
	            ComponentName topActivity = taskInfo.get(0).topActivity;
	            if (topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
	                return true;
	            } else {
	                return false;
	            }
	        }
    	}
        return false;
    }

    /**
     * Returns the fastest update interval in milliseconds.
     *
     * @return fastest update interval.
     */
    private long getFastestInterval() {
    	ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
        // Milliseconds, default 5 * 1000 = 5000 ms.
        return nls.getLong("geoFenceSettings", "fastestInterval", 5 * 1000L);
    }

    /**
     * Returns the update interval in milliseconds.
     *
     * @return update interval
     */
    private long getIntervalSeconds() {
    	ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
        return nls.getLong("geoFenceSettings", "intervalSeconds", 5 * 60 * 1000L);
    }

    /**
     * Returns minimum displacement between updates. Unit is in meters.
     *
     * @return Interval in meters
     */
    private long getIntervalMeters() {
    	ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
        return nls.getLong("geoFenceSettings", "intervalMeters", 100L);
    }

    /**
     * Returns priority of the Geofence service. Default value is LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY.
     *
     * @return priority value
     */
    private int getPriority() {
    	ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
        return nls.getInteger("geoFenceSettings", "priority", LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    public static void setContext(Context ctx) {
        GeofenceService.context = ctx;
    }

    public static Context getContext() {
        return GeofenceService.context;
    }

    /**
     * Sets settings for geofence service before start
     */
    public static void setGeofenceSettings(ObsalioGeofence setting) {
    	ObsalioLocalSession nls = ObsalioLocalSession.getInstance(GeofenceService.getContext());
    	// Writes the same geoFenceSettings keys that LocationService.setLocationSettings writes.
    	// Values are read in onCreate, so they apply the next time the service is created.
    	nls.put("geoFenceSettings", "intervalSeconds", setting.getIntervalSeconds());
    	nls.put("geoFenceSettings", "intervalMeters", setting.getIntervalMeters());
    	nls.put("geoFenceSettings", "priority", setting.getPriority());
    	nls.put("geoFenceSettings", "fastestInterval", setting.getFastestInterval());
    }
    
}
