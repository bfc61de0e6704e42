/*
 * Checks location tracking and both generations of geofence service under Robolectric, with the
 * test playing Android's part. The SDK asks for a service to start, the test builds and starts it
 * from the recorded intent, and locations are then fed through the shadow location manager. Each
 * reported location should reach the backend as a user-location event and be stored as "lat,lng"
 * in the app info preferences. Plan changes made through changePlan show the services refusing
 * work on a plan that offers only CRUD.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.obsalio.mobile.ObsalioException.ErrorCode;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * J15 (location tracking) and J16 (geofences, both generations).
 */
public class LocationTest extends ObsalioTestCase {

	private ShadowLocationManager locations() {
		return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Stamps the location with both the wall time and the elapsed time read at the moment of the
	 * move, after move has advanced the shadow clock.
	 */
	private static Location at(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	private List<JsonObject> locationEvents() {
		return events("nm:UserLocationChangedEvent");
	}

	private String storedLocation() throws Exception {
		// The last stored location sits under loc in the JSON string kept as appInfoStr in
		// generalSettings.
		return new JSONObject(app.getSharedPreferences("generalSettings", 0).getString("appInfoStr", null)).getString("loc");
	}

	/** Plays Android's part: creates and starts the service that the SDK asked for. */
	private <T extends Service> ServiceController<T> startedService(Class<T> type) {
		// Takes the next start request the SDK made and checks that it names the expected service
		// before creating that service with the intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), started.getComponent().getClassName());
		ServiceController<T> service = Robolectric.buildService(type, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	private void feed(double lat, double lng, int events) throws Exception {
		move(lat, lng);
		// The events argument is the running total of location events to wait for, not the number
		// this call adds.
		waitUntil("the location event", () -> locationEvents().size() == events);
	}

	/** A new location, past the interval of the last one. */
	private void move(double lat, double lng) {
		// Twenty minutes on the shadow clock is longer than the 60 and 120 second intervals set in
		// these tests, so each fix comes after the last one's interval.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(20));
		locations().simulateLocation(at(LocationManager.NETWORK_PROVIDER, lat, lng));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theLocationServiceReportsEachLocation() throws Exception {
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		ObsalioLocationService.init(new ObsalioLocationSettings().setIntervalSeconds(60).setIntervalMeters(10), app);
		ObsalioLocationService.startLocationService();
		ServiceController<LocationService> service = startedService(LocationService.class);

		feed(41.0, 29.0, 1);
		// Initialising again with 120 s and handing the new start intent to the running service
		// must change its update request to 120000 ms.
		ObsalioLocationService.init(new ObsalioLocationSettings().setIntervalSeconds(120).setIntervalMeters(10), app);
		ObsalioLocationService.startLocationService();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals("the running service takes the new settings", 120000L,
				locations().getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());
		JsonObject event = locationEvents().get(0);
		// The fix is sent under uloc in the data as "lat,lng" and stored in the same form.
		assertEquals("41.0,29.0", event.getAsJsonObject("data").get("uloc").getAsString());
		assertEquals("41.0,29.0", storedLocation());
		feed(41.5, 29.5, 2);
		// The second event carries the new location as loc in its info block.
		assertEquals("41.5,29.5", locationEvents().get(1).getAsJsonObject("info").get("loc").getAsString());

		// Stopping asks Android to stop the service. Once it is destroyed, a further fix is not
		// reported and the count stays at 2.
		ObsalioLocationService.stopLocationService();
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		move(42.0, 30.0);
		Thread.sleep(200);
		assertEquals("stop ends the updates", 2, locationEvents().size());
	}

	@Test
	public void aStartIsRefusedWithoutPermissionServiceOrPlan() throws Exception {
		// With default settings and no location permission, the start is skipped without an
		// exception.
		ObsalioLocationService.init(new ObsalioLocationSettings(), app);
		ObsalioLocationService.startLocationService();
		assertNull("no location permission", shadowOf(app).getNextStartedService());

		shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
		// With a permission now granted, the disabled service component is what prevents this
		// start request.
		app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, LocationService.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		ObsalioLocationService.startLocationService();
		assertNull("no service in the manifest", shadowOf(app).getNextStartedService());

		changePlan("CRUD");
		// On a plan that offers only CRUD, both init calls throw the account-limit code.
		expect(ErrorCode.EC_ACCOUNT_TYPE_LIMIT, () -> {
			ObsalioLocationService.init(new ObsalioLocationSettings(), app);
			return null;
		});
		expect(ErrorCode.EC_ACCOUNT_TYPE_LIMIT, () -> {
			ObsalioGeofenceService.init(new ObsalioGeofence(), app);
			return null;
		});
	}

	@Test
	public void theStartTracksLocationsWhenAsked() throws Exception {
		shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
		// Properties built with location tracking on make init itself register one location
		// listener, and its events carry bg "false".
		new ObsalioProperties.Builder(API_KEY).locationTrackingEnabled(true).build();
		Obsalio.init(app, API_KEY);
		assertEquals(1, locations().getLocationUpdateListeners().size());
		feed(40.0, 28.0, 1);
		assertEquals("false", locationEvents().get(0).getAsJsonObject("data").get("bg").getAsString());
		assertEquals("40.0,28.0", storedLocation());
	}

	@Test
	public void theGeofenceServiceReportsLocationsUntilThePlanRefuses() throws Exception {
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		ObsalioGeofenceService.init(new ObsalioGeofence().setIntervalSeconds(60000).setIntervalMeters(10), app);
		ObsalioGeofenceService.startGeofenceService();
		ServiceController<GeofenceService> service = startedService(GeofenceService.class);
		feed(38.4, 27.1, 1);
		assertEquals("38.4,27.1", storedLocation());

		// After the plan drops location, the next fix stops the service instead of being sent, and
		// the stored location keeps its previous value.
		changePlan("CRUD");
		move(39.0, 27.5);
		assertEquals(GeofenceService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Thread.sleep(200);
		assertEquals("a refused location is not sent", 1, locationEvents().size());
		assertEquals("38.4,27.1", storedLocation());
		service.destroy();
	}

	@Test
	public void thePushGeofenceServiceRegistersForPushAndReportsLocations() throws Exception {
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		// The push-generation service is given its context directly. A start and a stop with
		// nothing initialised still leave a start request, which is run and destroyed to show that
		// it registers no push id.
		com.obsalio.mobile.push.GeofenceService.setContext(app);
		com.obsalio.mobile.push.ObsalioGeofenceService.startGeofenceService();
		com.obsalio.mobile.push.ObsalioGeofenceService.stopGeofenceService();
		startedService(com.obsalio.mobile.push.GeofenceService.class).destroy();
		assertTrue("a start with no settings stored registers nothing", ObsalioPushService.getRegistrationId(app).isEmpty());
		com.obsalio.mobile.push.ObsalioGeofence geofence = new com.obsalio.mobile.push.ObsalioGeofence();
		geofence.setSenderId("sender-7");
		geofence.setPushActivityClass(ObsalioActivity.class);
		geofence.setIntervalSeconds(60);
		geofence.setIntervalMeters(10);
		// With a sender id and a push activity set, the start registers for push. The intent
		// services it starts are run until a registration id beginning with the sender id is
		// stored.
		com.obsalio.mobile.push.ObsalioGeofenceService.init(geofence, app);
		com.obsalio.mobile.push.ObsalioGeofenceService.startGeofenceService();
		ServiceController<com.obsalio.mobile.push.GeofenceService> service = startedService(com.obsalio.mobile.push.GeofenceService.class);
		waitUntil("the push registration", () -> {
			runStartedServices();
			return ObsalioPushService.isRegistered(app);
		});
		assertTrue(ObsalioPushService.getRegistrationId(app).startsWith("sender-7:"));

		feed(37.0, 35.3, 1);
		// Locations from this service carry bg "true", unlike the foreground tracking above.
		assertEquals("true", locationEvents().get(0).getAsJsonObject("data").get("bg").getAsString());
		assertEquals("37.0,35.3", storedLocation());

		com.obsalio.mobile.push.ObsalioGeofenceService.stopGeofenceService();
		// The stop is checked by the removal of the location listener on the shadow manager.
		assertTrue("stop ends the updates", locations().getLocationUpdateListeners().isEmpty());
		service.destroy();
	}
}
