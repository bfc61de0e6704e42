package com.obsalio.mobile;

/**
 * ObsalioLocationSettings is a class which used to set behaviour of LocationService
 */

public class ObsalioLocationSettings {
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
     * Priority starts as balanced power and accuracy. setPriority does not validate it against the
     * four constants.
     */
    private int priority = ObsalioLocationSettings.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * intervalSeconds, intervalMeters and fastestInterval stay zero unless set.
     */
    private long intervalSeconds;
    private long intervalMeters;
    private long fastestInterval;

    /**
     * Method to get set priority of location accuracy
     *
     * @return priority number
     */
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
    public ObsalioLocationSettings setPriority(int priority) {
        // Stores any int unchanged. The value is not limited to the PRIORITY constants.
        this.priority = priority;
        return this;
    }

    /**
     * Method to get set interval of location updates
     *
     * @return interval between updates
     */
    public long getIntervalSeconds() {
        return this.intervalSeconds;
    }

    /**
     * Sets the desired interval for active location updates, in milliseconds.
     *
     * @param intervalSeconds milliseconds between updates
     * @return Location preferences
     */
    public ObsalioLocationSettings setIntervalSeconds(long intervalSeconds) {
        // Stored unchanged, with no conversion between seconds and milliseconds. Callers pass the
        // unit the consumer of these settings expects.
        this.intervalSeconds = intervalSeconds;
        return this;
    }

    /**
     * Method to get set interval meters of location updates
     *
     * @return meters between updates
     */
    public long getIntervalMeters() {
        return this.intervalMeters;
    }


    /**
     * Sets the desired minimum displacement between location updates in meters.
     *
     * @param intervalMeters minimum displacement in meters
     * @return this object
     */
    public ObsalioLocationSettings setIntervalMeters(long intervalMeters) {
        // Any long is accepted, including zero and negative values.
        this.intervalMeters = intervalMeters;
        return this;
    }

    /**
     * Method to get set fastest location updates interval
     *
     * @return milliseconds between updates
     */
    public long getFastestInterval() {
        return this.fastestInterval;
    }

    /**
     * Explicitly sets the fastest interval for location updates, in milliseconds.
     *
     * @param fastestInterval fastest interval in milliseconds.
     * @return this object
     */
    public ObsalioLocationSettings setFastestInterval(long fastestInterval) {
        // Stored independently of intervalSeconds. Nothing enforces an order between the two.
        this.fastestInterval = fastestInterval;
        return this;
    }
}
