package com.obsalio.mobile;

import android.content.Context;

/**
 * ObsalioGeofenceService is a static class which provides utility methods to deal with start and stop of GeofenceService.
 */
@SuppressWarnings({"deprecation"})
@Deprecated
public class ObsalioGeofenceService {

    private ObsalioGeofenceService() {
        // empty private constructor
    }

    /**
     * Initialize GeofenceService
     *
     * @param geofenceSettings settings related to behaviour of Geofence
     * @param context          android context
     * @throws ObsalioException if geofence service permission is not enabled in your Obsalio account
     */
    public static void init(ObsalioGeofence geofenceSettings, Context context) throws ObsalioException {
        // The permission check runs first, so a ObsalioException leaves the GeofenceService
        // context and settings untouched.
        AppConfig.checkServicePermission("RICHPUSH_GEOFENCE");

        // startGeofenceService uses whatever context and settings the last successful init stored.
        GeofenceService.setContext(context);
        GeofenceService.setGeofenceSettings(geofenceSettings);
    }

    /**
     * Start GeofenceService with initialized settings.
     */
    public static void startGeofenceService() {
        GeofenceService.startLocationService();
    }

    /**
     * Stop GeofenceService.
     */
    public static void stopGeofenceService() {
        GeofenceService.stopLocationService();
    }
}
