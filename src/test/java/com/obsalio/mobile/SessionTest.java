/*
 * Tests how the SDK starts and keeps its session: init sends a session to the backend, stores the
 * app info and the plan, installs the exception handler and registers for push. The later tests
 * cover a second start in the same process, calls the plan leaves out, finding the API key again
 * after the static token is lost, and a failed start retried on a connectivity change. The
 * properties built in init() (sender id "sender-9", exception reporting on) are what the first
 * test's push and handler assertions depend on. Each test reads back what the backend recorded
 * through backend.sessions() and lastParams().
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.obsalio.mobile.ObsalioException.ErrorCode;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J1: the start of the SDK and its session.
 */
public class SessionTest extends ObsalioTestCase {

	@Override
	protected void init() {
		// The sender id set here is the prefix the first test expects on the registration id.
		// Exception reporting must be on for the default uncaught handler check to pass.
		new ObsalioProperties.Builder(API_KEY).googleProjectNumber("sender-9").pushActivityClass(PushTest.PushLandingActivity.class)
				.exceptionReportingEnabled(true).build();
		Obsalio.init(app, API_KEY);
	}

	/**
	 * Gives the most recently recorded session body. backend.sessions() returns deep copies, so
	 * changing the result does not reach the backend. At least one session must be recorded: with
	 * an empty list the index is -1 and get throws.
	 */
	private JsonObject lastSession() {
		return backend.sessions().get(backend.sessions().size() - 1);
	}

	@Test
	public void theStartReportsTheAppAndGetsThePlan() throws Exception {
		// The test fails here unless the start stored the app info string under appInfoStr in
		// generalSettings.
		JSONObject appInfo = new JSONObject(app.getSharedPreferences("generalSettings", 0).getString("appInfoStr", null));
		assertEquals(Obsalio.getInstallationID(), appInfo.getString("iid"));
		assertEquals(Obsalio.getUniqueDeviceId(), appInfo.getString("did"));
		assertEquals("2.9.7", appInfo.getString("appVersion"));
		Result<String> did = new Result<String>();
		Obsalio.getUniqueDeviceId(did);
		assertEquals(Obsalio.getUniqueDeviceId(), did.await());

		JsonObject session = lastSession();
		JsonObject data = session.getAsJsonObject("data");
		assertEquals(Obsalio.getInstallationID(), data.get("iid").getAsString());
		assertEquals("true", data.get("inst").getAsString());
		assertEquals("true", data.get("cfg").getAsString());
		assertEquals(appInfo.getString("packageName"), session.getAsJsonObject("info").get("packageName").getAsString());
		assertNotNull(session.getAsJsonObject("info").get("sid"));
		// The offer name "stub" and the service CRUD are both defaults that BackendServer.reset()
		// sets, so these lines show that the plan from the session reply was applied and saved to
		// the appConfigData preferences.
		assertEquals("stub", AppConfig.appConfig.getOfferName());
		assertTrue(app.getSharedPreferences("appConfigData", 0).getString("appConfigDataJson", "").contains("CRUD"));
		assertTrue(ObsalioLocalSession.getInstance(app).isSessionFileExists(app, "appConfigData"));
		assertFalse(ObsalioLocalSession.getInstance(app).isSessionFileExists(app, "neverWritten"));
		// The handler is matched by a class-name prefix, so a nested or anonymous class of
		// ObsalioExceptionReporter also passes.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(ObsalioExceptionReporter.class.getName()));
		// runStartedServices is repeated on each poll so that any service started in the meantime
		// gets to run before registration is checked again.
		waitUntil("the push registration", () -> {
			runStartedServices();
			return ObsalioPushService.isRegistered(app);
		});
		String regId = ObsalioPushService.getRegistrationId(app);
		assertTrue(regId.startsWith("sender-9:"));

		// BackendServer.initSession copies this flag into its reply, so the next start is told to
		// refresh the push id. That is why the test later waits for a registration id that differs
		// from the first.
		backend.setRefreshGcmRegId(true);
		ObsalioClient.init(app, API_KEY);
		waitUntil("the second session", () -> backend.sessions().size() == 2);
		data = lastSession().getAsJsonObject("data");
		assertEquals("false", data.get("inst").getAsString());
		// On this second start the session is not an install, does not ask for the plan, and sends
		// the current registration id as udid.
		assertEquals("the cached plan is fresh", "false", data.get("cfg").getAsString());
		assertEquals(regId, data.get("udid").getAsString());
		waitUntil("a new registration id", () -> {
			runStartedServices();
			return !ObsalioPushService.getRegistrationId(app).equals(regId);
		});
		assertNotEquals(regId, ObsalioPushService.getRegistrationId(app));
	}

	@Test
	public void aServiceThePlanLeavesOutIsRefused() throws Exception {
		// With only CRUD and QUERY_SEARCH in the plan, a custom event and a login are expected to
		// fail with the account-type limit. Creating and counting a content must still reach the
		// backend, as the count of 1 shows.
		changePlan("CRUD", "QUERY_SEARCH");
		// The block ends with return null so that it yields a value, as expect requires.
		expect(ErrorCode.EC_ACCOUNT_TYPE_LIMIT, () -> {
			ObsalioEvent.sendCustomEvent("bought");
			return null;
		});
		expect(ErrorCode.EC_ACCOUNT_TYPE_LIMIT, () -> ObsalioUser.login("a@example.com", "secret"));
		ObsalioContent allowed = new ObsalioContent("Note");
		allowed.add("text", "fine");
		allowed.create();
		assertEquals(1, new ObsalioService("Note").count());
	}

	@Test
	public void aRestartedProcessFindsTheKeyAgainAndNoKeyIsRefused() throws Exception {
		// Clearing the static token makes the SDK look for the key again. The key must come back
		// from the generalSettings preferences, and the count of 0 shows the call went through.
		resetStatic(Obsalio.class, "securityToken", null);
		assertEquals(API_KEY, Obsalio.getSecurityToken(app));
		assertEquals(0, new ObsalioService("Note").count());

		// With the static token cleared and the stored apiKey removed, the call must throw an
		// ObsalioRuntimeException whose message names Obsalio.init.
		resetStatic(Obsalio.class, "securityToken", null);
		app.getSharedPreferences("generalSettings", 0).edit().remove("apiKey").commit();
		try {
			new ObsalioService("Note").count();
			fail("a call was made without an API key");
		} catch (ObsalioRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Obsalio.init"));
		}
	}

	@Test
	public void aFailedStartIsRetriedWhenTheNetworkReturns() throws Exception {
		// Failing sessions, cleared plan data and a fresh AppConfig leave the new start with no
		// plan at all, so the offer name stays null.
		backend.setSessionFailing(true);
		app.getSharedPreferences("appConfigData", 0).edit().clear().commit();
		AppConfig.appConfig = new AppConfig();
		Obsalio.init(app, API_KEY);
		// The count of 2 is the start made before this test body plus this failed one. initSession
		// records the body before it checks sessionFailing, so a failed session is still counted.
		waitUntil("the failed session", () -> backend.sessions().size() == 2);
		runStartedServices();
		assertEquals(null, AppConfig.appConfig.getOfferName());

		backend.setSessionFailing(false);
		// The connectivity broadcast triggers the retry. The third recorded session is the one
		// that succeeds and sets the offer name.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("the retried session", () -> AppConfig.appConfig.getOfferName() != null);
		assertEquals(3, backend.sessions().size());
	}
}
