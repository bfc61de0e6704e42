package com.obsalio.mobile.push;

import android.content.Context;

/**	
 * 
 *	Entry point for the geofence service. GeofenceService listens for location updates with a LocationManager. When user location changes current location is transmitted to 
 *	Obsalio server as a custom event. Geofence service registers for a push notification service automatically.
 *	Default interval for location updates is 15 minutes.
 *
 *	Interval Meters parameter defines the minimum distance in meters between two location updates.
 *
 */
public class ObsalioGeofenceService {
	
	private ObsalioGeofenceService(){}
	
	public static void init(ObsalioGeofence pObsalioGeofence,Context pContext){
		// The context must be set first because setGeofence reads it. If setGeofence throws, the
		// criteria are never stored.
		GeofenceService.setContext(pContext);
		GeofenceService.setGeofence(pObsalioGeofence);
		GeofenceService.setCriteria(pObsalioGeofence.getCriteria());
	}
	
	public static void startGeofenceService(){
		
		// Repeated start or stop calls are no-ops. The flag changes only after the call returns,
		// so an exception leaves it unchanged.
		if(!GeofenceService.isEnabled()){
			
			GeofenceService.startGeofenceService();
			GeofenceService.setEnabled(true);
		
		}
	}
	
	public static void stopGeofenceService(){
		
		if(GeofenceService.isEnabled()){
			
			GeofenceService.stopGeofenceService();
			GeofenceService.setEnabled(false);
			
		}
	}
}
