package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.obsalio.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in once, on the port that the test assets' obsalio.properties names,
 * and gives every test a fresh SDK started with Obsalio.init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ObsalioTestCase {

	static final String API_KEY = "test-api-key";
	static final int PORT = 18089;

	private static BackendServer server;

	protected BackendServer backend;
	protected Application app;

	@Before
	public void startSdk() throws Exception {
		synchronized (ObsalioTestCase.class) {
			if (server == null) {
				server = BackendServer.start(PORT);
			}
		}
		backend = server;
		backend.reset();
		app = RuntimeEnvironment.getApplication();
		// The SDK keeps process-wide state; a new test is a new process.
		resetStatic(ObsalioLocalSession.class, "localSession", null);
		resetStatic(ObsalioUser.class, "currentUser", null);
		resetStatic(ObsalioUser.class, "securityToken", null);
		resetStatic(AppConfig.class, "appConfig", newInstance(AppConfig.class));
		resetStatic(ObsalioPushSender.class, "type", null);
		resetStatic(ObsalioPushSender.class, "customFields", new java.util.HashMap<String, Object>());
		resetStatic(ObsalioPushSender.class, "tags", new java.util.ArrayList<String>());
		resetStatic(ObsalioPushService.class, "INCOMING_RICH_PUSH_JSON_STRING", null);
		resetStatic(ObsalioIntentService.class, "pushId", null);
		resetStatic(ObsalioIntentService.class, "sWakeLock", null);
		resetStatic(com.obsalio.mobile.push.GeofenceService.class, "locationManager", null);
		resetStatic(ObsalioEvent.class, "connectionHandler", null);
		resetStatic(ObsalioEvent.class, "networkConnectivityListener", null);
		resetStatic(SessionManager.class, "connectionHandler", null);
		resetStatic(SessionManager.class, "ncl", new NetworkConnectivityListener());
		resetStatic(AppLifeCycleTracker.class, "TRACKER", null);
		resetStatic(ObsalioPopupService.class, "SERVICE", null);
		resetStatic(ObsalioPopupService.class, "SERVICE_USED", false);
		resetStatic(ObsalioPopupService.class, "appMovedToBackground", false);
		resetStatic(ObsalioPopupService.class, "serviceCallInProgress", true);
		resetStatic(ObsalioPopupService.class, "DESERVED_EVENT_POPUPS", new java.util.HashMap<String, java.util.List<ObsalioPopup>>());
		resetStatic(ObsalioPopupService.class, "mListener", null);
		new ObsalioProperties.Builder(API_KEY).build();
		init();
		awaitStart();
	}

	/**
	 * Waits until the session that the start began has given the SDK its plan.
	 */
	protected void awaitStart() throws Exception {
		waitUntil("the session", () -> AppConfig.appConfig.getOfferName() != null);
	}

	/**
	 * The start of the SDK, as an app does it; tests that start it otherwise override this.
	 */
	protected void init() {
		Obsalio.init(app, API_KEY);
	}

	static void resetStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static Object newInstance(Class<?> type) throws Exception {
		java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/**
	 * Runs the main looper until the condition holds, as the app's main thread would.
	 */
	static void waitUntil(String what, Condition condition) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (!condition.holds()) {
			if (System.nanoTime() > end) {
				fail("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** The events of this type that reached the backend, in the order they arrived. */
	List<JsonObject> events(String type) {
		return backend.events().stream().filter(e -> e.get("et").getAsString().equals(type)).collect(Collectors.toList());
	}

	JsonObject awaitEvent(String type) throws Exception {
		waitUntil(type, () -> !events(type).isEmpty());
		return events(type).get(0);
	}

	/**
	 * The backend's plan changes to the "basic" offer with these services, and the app, started
	 * again, takes it.
	 */
	void changePlan(String... services) throws Exception {
		backend.setPlan("basic", services);
		app.getSharedPreferences("appConfigData", 0).edit().clear().commit();
		Obsalio.init(app, API_KEY);
		waitUntil("the new plan", () -> "basic".equals(AppConfig.appConfig.getOfferName()));
	}

	/**
	 * The push activity that a register call stores, for tests that receive pushes without one.
	 */
	void storePushActivity() {
		app.getSharedPreferences("ObsalioPushActivity", android.content.Context.MODE_PRIVATE).edit()
				.putString("class", PushTest.PushLandingActivity.class.getName()).commit();
	}

	/**
	 * Plays Android's part for the services the SDK started: an IntentService handles its intent.
	 */
	void runStartedServices() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(ObsalioIntentService.class.getName())) {
				Robolectric.buildIntentService(ObsalioIntentService.class, started).create().handleIntent();
			}
		}
	}

	/** Registers the device for push and waits until the backend has it. */
	String register(ObsalioDeviceDetail device) throws Exception {
		ObsalioPushService.register(device);
		waitUntil("the registration", () -> {
			runStartedServices();
			return ObsalioPushService.isRegistered(app);
		});
		return ObsalioPushService.getRegistrationId(app);
	}

	/**
	 * Delivers a broadcast as GCM did (ordered) and runs what it started.
	 */
	void deliver(Intent intent) {
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	interface Call {
		Object run() throws Exception;
	}

	/** The call fails with this code. */
	static void expect(ObsalioException.ErrorCode code, Call call) throws Exception {
		try {
			call.run();
			fail("expected " + code);
		} catch (ObsalioException e) {
			assertEquals(e.getMessage(), code.getValue(), e.getCode());
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * A callback that keeps what it is given.
	 */
	static class Result<T> implements ObsalioCallback<T> {
		volatile boolean done;
		volatile T value;
		volatile ObsalioException error;

		@Override
		public void onSuccess(T obj) {
			value = obj;
			done = true;
		}

		@Override
		public void onFail(ObsalioException ex) {
			error = ex;
			done = true;
		}

		T await() throws Exception {
			waitUntil("a callback", () -> done);
			if (error != null) {
				throw error;
			}
			return value;
		}

		ObsalioException awaitError() throws Exception {
			waitUntil("a callback", () -> done);
			assertTrue("expected a failure, got " + value, error != null);
			return error;
		}
	}
}
