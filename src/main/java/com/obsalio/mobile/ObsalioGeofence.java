package com.obsalio.mobile;

/**
 * ObsalioGeofence is a class which used to set behaviour of GeofenceService
 */
@Deprecated
public class ObsalioGeofence {
    /**
     * Used with setPriority() method to ask for most accurate locations.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /**
     * Used with setPriority() method to ask for most accurate locations that is balanced with low power.
     */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    /**
     * Used with setPriority() method to ask the for locations that limit power use.
     */
    public static final int PRIORITY_LOW_POWER = 104;
    /**
     * Used with setPriority() method to ask for locations passively.
     */
    public static final int PRIORITY_NO_POWER = 105;

    /**
     * Priority starts as balanced power and accuracy until setPriority is called. No check limits
     * it to the four constants.
     */
    private int priority = ObsalioGeofence.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * The three numeric settings start at zero. Their setters store values unchanged, with no unit
     * conversion or range check.
     */
    private long intervalSeconds;
    private long intervalMeters;
    private long fastestInterval;

    public int getPriority() {
        return this.priority;
    }

    /**
     * Should be one of PRIORITY_HIGH_ACCURACY, PRIORITY_BALANCED_POWER_ACCURACY,
     * PRIORITY_LOW_POWER, PRIORITY_NO_POWER
     *
     * @param priority priority of location accuracy
     * @return this object
     */
    public ObsalioGeofence setPriority(int priority) {
        // Any int is accepted, including values that match none of the PRIORITY constants.
        this.priority = priority;
        return this;
    }

    public long getIntervalSeconds() {
        return this.intervalSeconds;
    }

    /**
     * Sets the desired interval for active location updates, in milliseconds.
     *
     * @param intervalSeconds interval between location updates
     * @return this object
     */
    public ObsalioGeofence setIntervalSeconds(long intervalSeconds) {
        // Returns this so that setter calls can be chained.
        this.intervalSeconds = intervalSeconds;
        return this;
    }

    public long getIntervalMeters() {
        return this.intervalMeters;
    }

    /**
     * Sets the desired minimum displacement between location updates in meters.
     *
     * @param intervalMeters minimum displacement in meters
     * @return this object
     */
    public ObsalioGeofence setIntervalMeters(long intervalMeters) {
        this.intervalMeters = intervalMeters;
        return this;
    }

    public long getFastestInterval() {
        return this.fastestInterval;
    }

    /**
     * Explicitly sets the fastest interval for location updates, in milliseconds.
     *
     * @param fastestInterval fastest interval in milliseconds.
     * @return this object
     */
    public ObsalioGeofence setFastestInterval(long fastestInterval) {
        // Nothing ties this value to intervalSeconds. Each is stored exactly as given.
        this.fastestInterval = fastestInterval;
        return this;
    }
}
