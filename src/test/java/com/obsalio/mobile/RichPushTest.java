/*
 * Tests fetching stored pushes as typed objects, showing rich and URL pushes in WebViews, and
 * using a session's cached rich push. It also covers opening pages from interactive buttons and
 * saving button sets. sendRich sends through the sender and returns the id the backend assigned,
 * while addUrlPush writes a URL push straight into the backend. activity() builds a landing
 * activity to host each WebView. Load and error outcomes come back through ViewCallback and are
 * polled with waitUntil.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.ObsalioPushObject.NotificationType;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J11: rich push display and fetch, interactive pages and button sets.
 */
public class RichPushTest extends ObsalioTestCase {

	/** Records what the web view reported. */
	static class ViewCallback implements ObsalioWebViewCallback {
		/**
		 * Volatile so waitUntil sees writes made from another thread; each field stays null until
		 * its callback fires.
		 */
		volatile WebView loaded;
		volatile ObsalioException error;

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Returning false lets the WebView load every URL itself.
			return false;
		}

		@Override
		public void viewLoaded(WebView webView) {
			loaded = webView;
		}

		@Override
		public void onError(ObsalioException exception) {
			error = exception;
		}
	}

	/** An object a rich push page may call. */
	public static class Bridge {
		/**
		 * On current Android versions only methods with this annotation are visible to page
		 * scripts.
		 */
		@JavascriptInterface
		public String hello() {
			return "hi";
		}
	}

	@Override
	protected void init() {
		super.init();
		storePushActivity();
	}

	private String sendRich(String html) throws Exception {
		// Android must be a target, or the sender refuses the push.
		ObsalioPushSender.setSendToAndroid(true);
		ObsalioRichPushObject rich = new ObsalioRichPushObject().setRichPushHtml(html);
		rich.setTitle("Sale");
		rich.setMessage("Open it");
		ObsalioPushSender.sendPushNotification(rich);
		List<JsonObject> sent = backend.notifications();
		// The id the backend gave the newest recorded push.
		return sent.get(sent.size() - 1).get("notificationId").getAsString();
	}

	private String addUrlPush(String url) {
		JsonObject push = new JsonObject();
		push.addProperty("pushType", "URLPUSH");
		push.addProperty("title", "Page");
		push.addProperty("message", "Read it");
		push.addProperty("urlPushUrl", url);
		return backend.addNotification(push);
	}

	private Activity activity(Intent intent) {
		// setup() runs the lifecycle through resume, so the content view exists for findViewById
		// and for WebViews built on it.
		return Robolectric.buildActivity(PushTest.PushLandingActivity.class, intent).setup().get();
	}

	@Test
	public void fetchesAStoredPushAsItsType() throws Exception {
		String richId = sendRich("<b>Half price</b>");
		Result<ObsalioPushObject> fetched = new Result<ObsalioPushObject>();
		ObsalioPushService.getNotificationInBackground(richId, fetched);
		ObsalioRichPushObject rich = (ObsalioRichPushObject) fetched.await();
		assertEquals(NotificationType.RICH, rich.getPushType());
		assertEquals("<b>Half price</b>", rich.getRichPushHtml());
		assertEquals("Open it", rich.getMessage());

		// A URL push is also returned as ObsalioRichPushObject, with its URL in the rich HTML
		// field.
		ObsalioRichPushObject page = (ObsalioRichPushObject) ObsalioPushService.getNotification(addUrlPush("example.com/page"));
		assertEquals(NotificationType.URLPUSH, page.getPushType());
		assertEquals("example.com/page", page.getRichPushHtml());

		// A pushType the enum lacks still yields a rich object, but an empty one with a null id.
		JsonObject odd = new JsonObject();
		odd.addProperty("pushType", "HOLOGRAM");
		odd.addProperty("title", "?");
		odd.addProperty("message", "?");
		ObsalioPushObject unknown = ObsalioPushService.getNotification(backend.addNotification(odd));
		assertTrue(unknown instanceof ObsalioRichPushObject);
		assertNull("a type the enum lacks gives an empty push", unknown.getNotificationId());
	}

	@Test
	public void showsARichOrUrlPushInAWebView() throws Exception {
		String richId = sendRich("<h1>Sale</h1>");
		WebView view = new WebView(activity(new Intent()));
		// Makes the shadow run the page-finished client callbacks, which is what completes the
		// load and dismisses the progress dialog.
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		ViewCallback callback = new ViewCallback();
		ObsalioPushService.handleRichPushWithId(view, richId, callback);
		// A progress dialog is shown while the push is fetched and is dismissed once the page
		// finishes and the main looper runs.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitUntil("the page", () -> callback.loaded != null);
		assertSame(view, callback.loaded);
		assertEquals("<h1>Sale</h1>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse("the finished page dismisses the progress", progress.isShowing());
		// Showing the page reports a read event.
		awaitEvent("nm:PushReadEvent");

		WebView urlView = new WebView(activity(new Intent()));
		ViewCallback urlCallback = new ViewCallback();
		ObsalioPushService.handleRichPushWithId(urlView, addUrlPush("http://example.com/page"), urlCallback);
		waitUntil("the URL page", () -> urlCallback.loaded != null);
		// A URL push is loaded with loadUrl, not as HTML data.
		assertEquals("http://example.com/page", shadowOf(urlView).getLastLoadedUrl());

		ObsalioRichPushObject rich = (ObsalioRichPushObject) ObsalioPushService.getNotification(richId);
		WebView shown = new WebView(activity(new Intent()));
		rich.show(shown);
		// show() posts its work to the main looper, so idling is needed before the load can be
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("<h1>Sale</h1>", shadowOf(shown).getLastLoadDataWithBaseURL().data);
		((JavascriptEventHandler) shadowOf(shown).getJavascriptInterface("jsEventHandler"))
				.eventOccured("{\"et\":\"nm:RichPushActionEvent\",\"data\":{\"button\":\"buy\"}}");
		// An event the page passes to the handler registered as "jsEventHandler" is reported with
		// the push's id and type added.
		JsonObject action = awaitEvent("nm:RichPushActionEvent");
		assertEquals(richId, action.getAsJsonObject("data").get("pid").getAsString());
		assertEquals("RICH", action.getAsJsonObject("data").get("pt").getAsString());
	}

	@Test
	public void anUnknownPushIsReportedThroughOnError() throws Exception {
		WebView view = new WebView(activity(new Intent()));
		ViewCallback callback = new ViewCallback();
		// An id the backend lacks reaches onError with the HTTP protocol code, and the progress
		// dialog is closed; the callback is kept in ObsalioActivity.callback.
		ObsalioPushService.handleRichPushWithId(view, "n404", callback);
		waitUntil("the error", () -> callback.error != null);
		assertEquals(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION.getValue(), callback.error.getCode());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertSame(callback, ObsalioActivity.callback);
	}

	@Test
	public void thePushActivityShowsTheRichPushThatOpenedIt() throws Exception {
		String richId = sendRich("<p>Inside</p>");
		// Delivering a RICH push records it as the current push, readable through isRichPush and
		// getPushMessage.
		deliver(PushReceiveTest.push(richId, "Open it").putExtra("obsalio_push_type", "RICH"));
		assertTrue(ObsalioPushService.isRichPush());
		assertEquals("Open it", ObsalioPushService.getPushMessage());

		Activity activity = activity(new Intent().putExtra("obsalio_pushId", richId));
		// handleRichPush adds a WebView as the last child of the content view and registers the
		// bridge under the name "bridge".
		assertTrue(ObsalioPushService.handleRichPush(activity, new ObsalioJavascriptInterface(new Bridge(), "bridge")));
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView view = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertTrue(shadowOf(view).getJavascriptInterface("bridge") instanceof Bridge);
		waitUntil("the page", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>Inside</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void theSessionsPendingPushIsUsedOnceAndThenFetched() throws Exception {
		// After registering and delivering, a fresh init stores the pending rich push JSON, and
		// the first display uses it without a GET; the second display fetches from the server.
		String richId = sendRich("<p>From the server</p>");
		register(new ObsalioDeviceDetail(app, "sender-1", PushTest.PushLandingActivity.class));
		deliver(PushReceiveTest.push(richId, "Open it").putExtra("obsalio_push_type", "RICH"));
		Obsalio.init(app, API_KEY);
		waitUntil("the session's push", () -> ObsalioPushService.INCOMING_RICH_PUSH_JSON_STRING != null);
		backend.addNotification(new JsonObject());
		// Only requests made after this mark are checked for a notification GET.
		int fetches = backend.requests().size();

		WebView first = new WebView(activity(new Intent()));
		ViewCallback callback = new ViewCallback();
		ObsalioPushService.handleRichPushWithId(first, richId, callback);
		waitUntil("the page", () -> callback.loaded != null);
		assertEquals("<p>From the server</p>", shadowOf(first).getLastLoadDataWithBaseURL().data);
		assertFalse("the session's push was used", backend.requests().subList(fetches, backend.requests().size()).stream()
				.anyMatch(r -> r.startsWith("GET /push/1.4/notification/")));

		ViewCallback again = new ViewCallback();
		ObsalioPushService.handleRichPushWithId(new WebView(activity(new Intent())), richId, again);
		waitUntil("the page", () -> again.loaded != null);
		assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("GET /push/1.4/notification/" + richId)));
	}

	@Test
	public void anInteractiveButtonOpensItsPage() throws Exception {
		deliver(PushReceiveTest.push("i1", "Read more?").putExtra("obsalio_push_type", "INTERACTIVE"));
		// Button 1 with fb_act WEB_PAGE opens fb_pg in a WebView added to the activity's content
		// view.
		Intent clicked = new Intent().putExtra("clickedButton", "1").putExtra("fb_act", "WEB_PAGE")
				.putExtra("fb_pg", "http://example.com/offer");
		Activity activity = activity(clicked);
		assertTrue(ObsalioPushService.handleInteractivePush(activity));
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView view = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("http://example.com/offer", shadowOf(view).getLastLoadedUrl());

		WebView second = new WebView(activity);
		// This overload takes the intent and a given WebView; button 2 reads the sb_ keys.
		assertTrue(ObsalioPushService.handleInteractivePush(new Intent().putExtra("clickedButton", "2")
				.putExtra("sb_act", "WEB_PAGE").putExtra("sb_pg", "http://example.com/later"), second));
		assertEquals("http://example.com/later", shadowOf(second).getLastLoadedUrl());
		// A PASS_PARAM action returns false and loads nothing.
		assertFalse("a button that passes parameters opens no page", ObsalioPushService.handleInteractivePush(
				new Intent().putExtra("clickedButton", "1").putExtra("fb_act", "PASS_PARAM"), second));
	}

	@Test
	public void buttonSetsAreSavedOnceOnTheServerAndTheDevice() throws Exception {
		ObsalioPushActionButtonSetList sets = new ObsalioPushActionButtonSetList.Builder()
				.addNotificationActionButtonSet(new ObsalioPushActionButtonSet.Builder("rate").actionActivity(Activity.class)
						.addButton(new ObsalioPushActionButton.Builder("Good", "button_accept").build())
						.addButton(new ObsalioPushActionButton.Builder("Bad", "button_decline").build()).build())
				.build();
		Result<Void> saved = new Result<Void>();
		ObsalioPushService.savePushActionButtonSetInBackground(sets, saved);
		saved.await();
		// The server keeps each set under its category, with the first button's title under "f".
		// The device stores the set's JSON in the notificationStyleActions preferences, with that
		// title under "fbt".
		assertEquals("Good", backend.buttonSets().getAsJsonObject("rate").get("f").getAsString());
		assertTrue(app.getSharedPreferences("notificationStyleActions", 0).getString("rate", "").contains("\"fbt\":\"Good\""));

		// Saving an unchanged set again sends no second POST.
		ObsalioPushService.savePushActionButtonSet(sets);
		assertEquals("an unchanged set is not sent again", 1,
				backend.requests().stream().filter(r -> r.startsWith("POST /push/1.4/saveButtonSets")).count());
	}
}
