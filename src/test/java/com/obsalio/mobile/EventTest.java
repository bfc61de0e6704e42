/*
 * Drives the event sender through activity lifecycle calls, custom event calls, the offline queue
 * and exception reports, and checks each result as the JSON the backend stub received. Events are
 * read by their "et" type through the base class, whose waitUntil runs the main looper so that
 * background sends and callbacks can complete. The queue test depends on order: one successful
 * send and a connectivity broadcast come before the backend starts failing, and a later broadcast
 * flushes the queue.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.obsalio.mobile.ObsalioException.ErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J12 (app open and close tracking), J14 (events and the offline queue), J17 (exception reports).
 */
public class EventTest extends ObsalioTestCase {

	/** The app's first screen. */
	public static class MainActivity extends Activity {
	}

	/** Another screen of the app. */
	public static class DetailActivity extends Activity {
	}

	/** The offline queue as stored, or null. */
	private String queue() {
		// Reads the offline queue straight from the SDK's shared preferences, where both the file
		// and the key are named UNSENDED_EVENTS, as a JSON array string.
		return app.getSharedPreferences("UNSENDED_EVENTS", 0).getString("UNSENDED_EVENTS", null);
	}

	private int queued() throws Exception {
		String queue = queue();
		// A missing queue counts as zero; otherwise the count is the array's length.
		return queue == null ? 0 : new JSONArray(queue).length();
	}

	@Test
	public void tracksTheAppOpenedFromAPushAndClosed() throws Exception {
		// These extras mark the start as a click on a rich push with id p9, so the open event
		// carries them as pid and pt.
		Intent fromPush = new Intent().putExtra("obsalio_pushId", "p9").putExtra("obsalio_push_type", "RICH")
				.putExtra("push_clicked", "push_clicked");
		Activity main = Robolectric.buildActivity(MainActivity.class, fromPush).create().get();
		ObsalioEvent.onStart(main);
		JsonObject open = awaitEvent("nm:OpenAppEvent");
		assertEquals("p9", open.getAsJsonObject("data").get("pid").getAsString());
		assertEquals("RICH", open.getAsJsonObject("data").get("pt").getAsString());
		assertTrue(open.getAsJsonObject("info").has("sid"));

		// A second screen started from another push click adds a push-clicked event, and its
		// clickedButton extra "2" is sent as the number 2 under btn.
		Activity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("obsalio_pushId", "p10")
				.putExtra("push_clicked", "push_clicked").putExtra("clickedButton", "2")).create().get();
		ObsalioEvent.onStart(detail);
		JsonObject click = awaitEvent("nm:PushClickedEvent");
		assertEquals(2, click.getAsJsonObject("data").get("btn").getAsInt());
		assertEquals("1", click.getAsJsonObject("data").get("as").getAsString());

		String sid = open.getAsJsonObject("info").get("sid").getAsString();
		// The 1.1 s sleep lets the session run past a second for the tas check below. Stopping the
		// second screen while the first is still started sends no close; only stopping the last
		// one closes the session.
		Thread.sleep(1100);
		ObsalioEvent.onStop(detail);
		assertTrue(events("nm:CloseAppEvent").isEmpty());
		ObsalioEvent.onStop(main);
		JsonObject close = awaitEvent("nm:CloseAppEvent");
		assertEquals("the close is of the opened session", sid, close.getAsJsonObject("info").get("sid").getAsString());
		assertTrue(close.getAsJsonObject("data").get("tas").getAsLong() >= 1);
		String perScreen = close.getAsJsonObject("data").get("tips").toString();
		assertTrue(perScreen, perScreen.contains("MainActivity") && perScreen.contains("DetailActivity"));
		// The close ends that session id. Starting the same activity again opens a new session,
		// and its push extras are not reported a second time.
		assertFalse("the session ended", Session.getSessionId().equals(sid));
		ObsalioEvent.onStart(main);
		waitUntil("the next open", () -> events("nm:OpenAppEvent").size() == 2);
		assertFalse(events("nm:OpenAppEvent").get(1).getAsJsonObject("data").has("pid"));
		assertFalse(sid.equals(events("nm:OpenAppEvent").get(1).getAsJsonObject("info").get("sid").getAsString()));
	}

	@Test
	public void sendsEventsAndRefusesReservedKeys() throws Exception {
		ObsalioEvent.sendCustomEvent("bought");
		ObsalioEvent.sendCustomEventWithData("rated", new JSONObject().put("stars", 5));
		ObsalioEvent.sendEvent("shared", null);
		assertEquals(5, awaitEvent("rated").getAsJsonObject("data").get("stars").getAsInt());
		// Every event carries the installation id at the top level under iid.
		assertEquals(Obsalio.getInstallationID(), awaitEvent("bought").get("iid").getAsString());
		awaitEvent("shared");

		// The group query parameter of the deep link's data URI is sent as the test group.
		Activity linked = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("nmapp://go.obsalio.com/start?group=B"))).create().get();
		ObsalioEvent.sendTestGroupEvent(linked);
		assertEquals("B", awaitEvent("nm:AddTestGroupEvent").getAsJsonObject("data").get("group").getAsString());

		// A name with the reserved nm: prefix, a dot or a dollar sign, or an empty name, is
		// refused with the invalid-key code. A blank name passed to sendEvent counts instead as a
		// missing required field.
		for (String key : new String[] { "nm:mine", "a.b", "a$b", "" }) {
			expect(ErrorCode.EC_INVALID_KEY, () -> {
				ObsalioEvent.sendCustomEvent(key);
				return null;
			});
		}
		expect(ErrorCode.EC_INVALID_KEY, () -> {
			ObsalioEvent.sendCustomEventWithData("x.y", new JSONObject());
			return null;
		});
		expect(ErrorCode.EC_REQUIRED_FIELD, () -> {
			ObsalioEvent.sendEvent(" ", null);
			return null;
		});

		// On a plan that offers only CRUD, custom events are refused, yet sendEvent with a
		// reserved nm: name still goes through.
		changePlan("CRUD");
		expect(ErrorCode.EC_ACCOUNT_TYPE_LIMIT, () -> {
			ObsalioEvent.sendCustomEvent("bought");
			return null;
		});
		ObsalioEvent.sendEvent("nm:PushReadEvent", null);
		awaitEvent("nm:PushReadEvent");
	}

	@Test
	public void failedEventsAreQueuedCappedAndFlushedOnceTheNetworkReturns() throws Exception {
		ObsalioEvent.sendCustomEvent("first");
		awaitEvent("first");
		// Android hands the current connectivity to a new listener: the one-time clean-up runs.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowIdle();

		backend.setEventsFailing(true);
		// The 52 failing sends plus the earlier successful one make 53 fireEvent requests. The
		// queue keeps only 50 of the 52 failures, and the newest, offline51, is among them.
		for (int i = 0; i < 52; i++) {
			ObsalioEvent.sendCustomEvent("offline" + i);
		}
		waitUntil("the failed sends", () -> backend.requests().stream().filter(r -> r.equals("POST /event/1.0/fireEvent")).count() == 53);
		// The server counts a request before the SDK queues its failure: wait for the last one.
		waitUntil("the queue", () -> queue() != null && queue().contains("offline51"));
		assertEquals(50, queued());

		backend.setEventsFailing(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("the bulk send", () -> queued() == 0);
		// The bulk send adds the 50 queued events to the one sent earlier, so 1 + 50 = 51 reach
		// the backend.
		assertEquals("the queue keeps 50", 51, backend.events().size());
		assertEquals("the last failed event is kept", 1, events("offline51").size());
		// A further broadcast with an empty queue must send nothing. The looper is run, given 200
		// ms, and run again, so that any late send would show in the count.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowIdle();
		Thread.sleep(200);
		shadowIdle();
		assertEquals("flushed once", 51, backend.events().size());

		backend.setEventsFailing(true);
		ObsalioEvent.sendCustomEvent("lost");
		waitUntil("the queue", () -> queued() == 1);
		// removeOfflineEvents empties the stored queue at once, without sending it.
		ObsalioEvent.removeOfflineEvents();
		assertEquals(0, queued());
	}

	@Test
	public void reportsExceptions() throws Exception {
		// exn holds the cause's class name while em holds the outer message. ih is true for this
		// direct call and false for the uncaught crash below.
		ObsalioExceptionReporter.sendExceptionReport(Thread.currentThread(), new IllegalStateException("broken", new ArithmeticException()));
		JsonObject report = awaitEvent("nm:AppExceptionEvent").getAsJsonObject("data");
		assertEquals(ArithmeticException.class.getName(), report.get("exn").getAsString());
		assertEquals("broken", report.get("em").getAsString());
		assertTrue(report.get("ih").getAsBoolean());
		assertTrue(report.get("st").getAsString().contains("IllegalStateException"));

		Throwable[] passedOn = new Throwable[1];
		// A default handler installed before init lets the test see the SDK's handler pass the
		// crash on after reporting it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
		new ObsalioProperties.Builder(API_KEY).exceptionReportingEnabled(true).build();
		Obsalio.init(app, API_KEY);
		RuntimeException crash = new RuntimeException();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame("the app's own handler still runs", crash, passedOn[0]);
		waitUntil("the crash report", () -> events("nm:AppExceptionEvent").size() == 2);
		JsonObject uncaught = events("nm:AppExceptionEvent").get(1).getAsJsonObject("data");
		assertFalse(uncaught.get("ih").getAsBoolean());
		// The crash has no message, so em holds the exception's class name.
		assertEquals(RuntimeException.class.getName(), uncaught.get("em").getAsString());
		// Clears the process-wide handler so that it does not reach later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private static void shadowIdle() {
		// Runs the main looper's pending tasks, which is where the broadcast receivers run.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
