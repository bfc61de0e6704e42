package com.obsalio.mobile;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
 * Obsalio location service is an internal service runs under Obsalio SDK hood.
 * This service is based on Google Play Services Location libraries. The service requires Google Play Services library to run.
 * The service, when started, periodically receives the latest locations available on the device and creates locationchanged events.
 * These events are then sent to Obsalio.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener {

    // LOG_TAG is used to debugging purposes.
    // Obsalio debug subsystem treats logs accordingly.
    private static final String LOG_TAG = "Obsalio LocationService";
    /**
     * Shared context for the static entry points. startLocationService dereferences it without a
     * fallback, so setContext must come first.
     */
    private static Context context;

    // Stores the current instantiation of the location client in this object
    private GoogleApiClient mLocationClient;
    /**
     * Built in onCreate. onStartCommand may overwrite its settings before connecting.
     */
    private LocationRequest mLocationRequest;

    /**
     * Entry point that starts whole Location tracking process.
     * LocationService starts to track location of the device with active requests.
     */
    public static void startLocationService() {
        // No extra is attached, so onStartCommand takes the branch that reloads the stored
        // settings.
        startLocationService(null);
    }

    /**
     * Entry point that starts whole Location tracking process.
     * LocationService starts to track location of the device with active requests.
     *
     * @param setting value passed to the service as the "nm_comes_from" extra, may be null
     */
    protected static void startLocationService(String setting) {
        try {
            // Probing one class from the location library lets an app without Google Play Services
            // run on, only without location tracking.
            Class.forName("com.google.android.gms.location.LocationListener");
        } catch (ClassNotFoundException e) {
            Logging.warn(LOG_TAG, "You did not include Google Play Services library project to your application. Location tracking can not be started.");
            return;
        }

        String PERM_ACCESS_COARSE_LOC = "android.permission.ACCESS_COARSE_LOCATION";
        String PERM_ACCESS_FINE_LOC = "android.permission.ACCESS_FINE_LOCATION";
        // Coarse or fine location permission is enough. The start is refused only when both are
        // missing.
        if (!AppUtils.checkAppHasPermission(LocationService.getContext(), PERM_ACCESS_COARSE_LOC) &&
                !AppUtils.checkAppHasPermission(LocationService.getContext(), PERM_ACCESS_FINE_LOC)) {
            Logging.warn("Obsalio Location", "App does not have location permission, Location Service can not be started.");
        } else {
            PackageManager pm = LocationService.getContext().getPackageManager();
            // Stays -1 when the package info, its metadata bundle or the version entry is missing,
            // so each of those cases fails the check below.
            int gpsVersion = -1;
            try {
                ApplicationInfo ai = pm.getApplicationInfo(LocationService.getContext().getPackageName(), PackageManager.GET_META_DATA);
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
                        "Can not start location tracking! Google Play Services library version must be 8.1.0 or above!");
                return;
            }

            // If passed validation checks, starts to run in background
            Intent intent = new Intent(LocationService.context.getApplicationContext(), LocationService.class);
            // Only a non-null setting is attached. onStartCommand compares it with "Obsalio".
            if (setting != null) {
                intent.putExtra("nm_comes_from", setting);
            }

            PackageManager packageManager = context.getPackageManager();
            // Confirms the manifest declares this service. If it does not, a warning is logged and
            // nothing is started.
            List<ResolveInfo> services = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (services.size() > 0) {
                LocationService.context.getApplicationContext().startService(intent);
            } else {
                String msg = "You did not include LocationService definition in your application. Location tracking can not be started." +
                        "add this line to Manifest.xml file: <service android:name=\"com.obsalio.mobile.LocationService\" />";
                Logging.warn(LOG_TAG, msg);
            }

        }
    }
    /**
     * Stops LocationService under the hood.
     */
    public static void stopLocationService() {
        // Falls back to the Obsalio context when setContext was never called.
        if (LocationService.context == null) {
            LocationService.context = Obsalio.getContext();
        }
        LocationService.context.stopService(new Intent(LocationService.context, LocationService.class));
    }

    // Binding is not supported
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The stored interval is in seconds and converted here: the default 15 * 60 = 900 s becomes
     * 900000 ms. The fastest interval is stored in milliseconds, default 10000.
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
        mLocationRequest.setInterval(getIntervalSeconds() * 1000);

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
        // A null intent arrives when the system restarts the service on its own. In that case it
        // only reconnects, with the settings from onCreate.
        if (intent != null) {
            String fromObsalio = intent.getStringExtra("nm_comes_from");
            // A "Obsalio" origin keeps the request as built and connects only if not connected.
            // Any other origin, including no extra, reloads the stored settings first.
            if (fromObsalio != null && fromObsalio.equals("Obsalio")) {
                if (!mLocationClient.isConnected()) {
                    mLocationClient.connect();
                }
            } else {
                // The long multiplier keeps the seconds-to-milliseconds product in long
                // arithmetic.
                mLocationRequest.setInterval(getIntervalSeconds() * 1000L);

                // Set the minimum displacement in Meters
                mLocationRequest.setSmallestDisplacement(getIntervalMeters());

                // Set the priority
                mLocationRequest.setPriority(getPriority());

                // Set the fastest update interval
                mLocationRequest.setFastestInterval(getFastestInterval());
                // A connected client calls onConnected no more, so the new request is made here.
                if (mLocationClient.isConnected()) {
                    startPeriodicUpdates();
                } else {
                    mLocationClient.connect();
                }
            }
        } else {
            if (!mLocationClient.isConnected()) {
                mLocationClient.connect();
            }
        }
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
            } catch (Exception e) {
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
        // with them unset.
        LocationService.setContext(this.getApplicationContext());
        Obsalio.setContext(this.getApplicationContext());
        try {
            AppConfig.checkServicePermission("RICHPUSH_GEOFENCE");
        } catch (ObsalioException e) {
            Logging.error(LOG_TAG, "Location Service is being destroyed... Cause: ", e);
            LocationService.stopLocationService();
            return;
        }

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
        // compared with this app's package.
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
        return nls.getLong("geoFenceSettings", "fastestInterval", 10 * 1000L);
    }

    /**
     * Returns the update interval in seconds.
     *
     * @return Interval in seconds
     */
    private long getIntervalSeconds() {
        ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
        // Seconds, default 15 * 60 = 900. onCreate and onStartCommand multiply it by 1000.
        return nls.getLong("geoFenceSettings", "intervalSeconds", 15 * 60L);
    }

    /**
     * Returns minimum displacement between updates. Unit is in meters.
     *
     * @return Interval in meters
     */
    private long getIntervalMeters() {
        ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
        // Meters, default 150.
        return nls.getLong("geoFenceSettings", "intervalMeters", 150L);
    }

    /**
     * Returns priority of the LocationService. Default value is LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY.
     *
     * @return priority value
     */
    private int getPriority() {
        ObsalioLocalSession nls = ObsalioLocalSession.getInstance(getApplicationContext());
        return nls.getInteger("geoFenceSettings", "priority", LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    public static void setContext(Context ctx) {
        LocationService.context = ctx;
    }

    public static Context getContext() {
        return LocationService.context;
    }

    /**
     * Sets settings for location service before start
     */
    public static void setLocationSettings(ObsalioLocationSettings locationSettings) {
        ObsalioLocalSession nls = ObsalioLocalSession.getInstance(LocationService.getContext());
        // Writes the same geoFenceSettings keys as GeofenceService.setGeofenceSettings. A running
        // service picks them up on a start without the "Obsalio" origin, or on its next creation.
        nls.put("geoFenceSettings", "intervalSeconds", locationSettings.getIntervalSeconds());
        nls.put("geoFenceSettings", "intervalMeters", locationSettings.getIntervalMeters());
        nls.put("geoFenceSettings", "priority", locationSettings.getPriority());
        nls.put("geoFenceSettings", "fastestInterval", locationSettings.getFastestInterval());
    }

}
