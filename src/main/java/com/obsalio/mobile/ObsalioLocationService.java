package com.obsalio.mobile;

import android.content.Context;

/**
 * ObsalioLocationService is a public class which directly deals with
 * initialization and stop&start actions of LocationService.
 */
public class ObsalioLocationService {

    private ObsalioLocationService() {
        // empty private constructor
    }


    /**
     * Method used for initialize Obsalio LocationService
     *
     * @param locationSettings settings related to behaviour of LocationService
     * @param context          android context
     * @throws ObsalioException if LocationService is not enabled in your Obsalio account
     */

    public static void init(ObsalioLocationSettings locationSettings, Context context) throws ObsalioException {
        // Checks the same RICHPUSH_GEOFENCE permission as the geofence service. The check runs
        // before anything is stored, so a failure leaves LocationService unchanged.
        AppConfig.checkServicePermission("RICHPUSH_GEOFENCE");
        LocationService.setContext(context);
        LocationService.setLocationSettings(locationSettings);
    }

    /**
     * Start LocationService with initialized settings.
     */
    public static void startLocationService() {
        // Uses the context and settings stored by the last successful init.
        LocationService.startLocationService();
    }

    /**
     * Stop LocationService.
     */
    public static void stopLocationService() {
        LocationService.stopLocationService();
    }
}
