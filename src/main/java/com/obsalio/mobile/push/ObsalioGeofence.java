package com.obsalio.mobile.push;

import android.app.Activity;
import android.location.Criteria;

import com.obsalio.mobile.ObsalioActivity;

/**	A value object class for a Geofence configuration	*/

public class ObsalioGeofence {
	
	/**
	 * The constructor creates this Criteria, and the accuracy, power and similar setters write
	 * into it. setCriteria replaces the object, so values set earlier on the old one are lost.
	 */
	private Criteria criteria;
	private long intervalSeconds;
	private long intervalMeters;
	private String senderId;
	private Class <? extends Activity> activityClass;
	private Class<? extends ObsalioActivity> pushActivityClass;
	private boolean allowGPSForLocationTracking;
	
	public ObsalioGeofence(){
		criteria = new Criteria();
		// Defaults: 900 s (15 minutes), 500 m and GPS off, the same values GeofenceService falls
		// back to when nothing is stored.
		intervalSeconds = 15 * 60;
		intervalMeters = 500;
		allowGPSForLocationTracking = false;
	}
	
	/*
	 * @see android.location.Criteria#setAccuracy(int)
	 */
	public void setAccuracy(int accuracy){
		// After setCriteria(null), this setter and the ones below throw NullPointerException.
		criteria.setAccuracy(accuracy);
	}
	
	/*
	 * @see android.location.Criteria#setPowerRequirement(int)
	 */
	public void setPowerRequirement(int level){
		criteria.setPowerRequirement(level);
	}
	
	/*
	 * @see android.location.Criteria#setAltitudeRequired(boolean)
	 */
	public void setAltitudeRequired(boolean altitudeRequired){
		criteria.setAltitudeRequired(altitudeRequired);
	}
	
	/*
	 * @see android.location.Criteria#setBearingRequired(boolean)
	 */
	public void setBearingRequired(boolean bearingRequired){
		criteria.setBearingRequired(bearingRequired);
	}
	
	/*
	 * @see android.location.Criteria#setSpeedRequired(boolean)
	 */
	public void setSpeedRequired(boolean speedRequired){
		criteria.setSpeedRequired(speedRequired);
	}
	
	/*
	 * @see android.location.Criteria#setCostAllowed(boolean)
	 */
	public void setCostAllowed(boolean costAllowed){
		criteria.setCostAllowed(costAllowed);
	}
	
	/*
	 * Interval in seconds between location retrievals.
	 */
	public long getIntervalSeconds() {
		// Stored in seconds; GeofenceService multiplies it by 1000, e.g. 600 becomes 600000 ms.
		return intervalSeconds;
	}

	/*
	 * Interval in seconds between location info calls.
	 */
	public void setIntervalSeconds(long intervalSeconds) {
		this.intervalSeconds = intervalSeconds;
	}

	/*
	 * Interval Meters parameter defines the minimum distance knob in meters between two location info calls.
	 */
	public long getIntervalMeters() {
		// Passed as the minimum distance to requestLocationUpdates for both the network and GPS
		// providers.
		return intervalMeters;
	}

	/*
	 * Interval Meters parameter defines the minimum distance knob in meters between two location info calls.
	 */
	public void setIntervalMeters(long intervalMeters) {
		this.intervalMeters = intervalMeters;
	}

	/*
	 * Whether the GPS provider is also used for location tracking.
	 */
	public boolean isAllowGPSForLocationTracking() {
		return allowGPSForLocationTracking;
	}

	/*
	 * Whether the GPS provider is also used for location tracking.
	 */
	public void setAllowGPSForLocationTracking(boolean allowGPSForLocationTracking) {
		this.allowGPSForLocationTracking = allowGPSForLocationTracking;
	}

	/*
	 * Google Project Number of your application.
	 */
	public String getSenderId() {
		// Must be non-null when passed to GeofenceService.setGeofence, or that call throws.
		return senderId;
	}

	/*
	 * Google Project Number of your application.
	 */
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	/*
	 * Used as criteria for the requested location data.
	 */
	public Criteria getCriteria() {
		return criteria;
	}

	/*
	 * Used as criteria for the requested location data.
	 */
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	/*
	 * Defines which activity should be opened when push notification is received.
	 * @deprecated 
	 * @see {@link ObsalioActivity}
	 */
	@Deprecated
	public Class<? extends Activity> getACTIVITY_CLASS() {
		return activityClass;
	}

	/*
	 * Defines which activity should be opened when push notification is received.
	 * @deprecated 
	 * @see {@link ObsalioActivity}
	 */
	@Deprecated
	public void setActivityClass(Class<? extends Activity> pActivityClass){
		activityClass = pActivityClass;
	}

	/*
     * Defines which activity should be opened when push notification is received.
     */
	public Class<? extends ObsalioActivity> getPushActivityClass() {
		// Takes precedence over the deprecated activity class when both are set. At least one of
		// the two must be set for setGeofence to succeed.
		return pushActivityClass;
	}

	/*
	 * Defines which activity should be opened when push notification is received.
	 */
	public void setPushActivityClass(Class<? extends ObsalioActivity> pPushActivityClass) {
		this.pushActivityClass = pPushActivityClass;
	}
	
}
