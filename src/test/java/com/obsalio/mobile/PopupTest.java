/*
 * Tests the pop-ups the session hands out once popupEnabled is set, using two pop-ups added to the
 * backend stub before the SDK starts. One is tied to the app-open event and shown ONCE, the other
 * to a custom "bought" event and shown EVERYTIME. Showing a pop-up adds a WebView to the
 * activity's content and reports a shown event, and a custom event hands its pop-ups to the
 * registered listener. The second test stops and restarts the app to check that pop-ups are
 * fetched again without the ONCE one already shown.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J13: pop-ups handed out by the session, shown, and triggered by events.
 */
public class PopupTest extends ObsalioTestCase {

	/**
	 * Built in init and kept started across each test, because the session's pop-ups are handed
	 * out while an activity is started.
	 */
	private Activity activity;
	private String welcome;
	private String deal;

	/** Records what the pop-up service reported. */
	static class Listener implements ObsalioPopupService.PopupStateListener {
		/**
		 * ready counts onReady calls, and events records each event name with the number of
		 * pop-ups handed out for it.
		 */
		int ready;
		final List<String> events = new ArrayList<String>();

		@Override
		public void onReady() {
			ready++;
		}

		@Override
		public void onEvent(List<ObsalioPopup> popups, String eventName) {
			events.add(eventName + ":" + popups.size());
		}
	}

	@Override
	protected void init() {
		// The pop-ups are added before the start so that the session init opens can hand them out.
		welcome = backend.addPopup("Welcome", "<p>Hi</p>", "nm:OpenAppEvent", "ONCE");
		deal = backend.addPopup("Deal", "<p>Half price</p>", "bought", "EVERYTIME");
		activity = Robolectric.buildActivity(EventTest.MainActivity.class).setup().get();
		new ObsalioProperties.Builder(API_KEY).popupEnabled(true).build();
		Obsalio.init(app, API_KEY);
		// The app is open when the session's answer comes.
		ObsalioEvent.onStart(activity);
	}

	@Test
	public void showsTheSessionsPopupsAndThoseOfAnEvent() throws Exception {
		// The session request asks for pop-ups by sending popups as the string "true".
		assertEquals("true", backend.sessions().get(0).getAsJsonObject("data").get("popups").getAsString());
		assertTrue(ObsalioPopupService.isRegistered());
		assertTrue(ObsalioPopupService.appHasPopupToShow());
		assertTrue(ObsalioPopupService.appHasPopupToShow(ObsalioPopup.EventType.APP_OPENED));
		assertFalse(ObsalioPopupService.appHasPopupToShow("bought"));
		Listener listener = new Listener();
		ObsalioPopupService.setPopupStateListener(listener);
		// A listener set after the service has loaded is told it is ready during the setter
		// itself.
		assertEquals("the service is ready at once", 1, listener.ready);

		List<ObsalioPopup> atOpen = ObsalioPopupService.getEventRelatedPopupsToShow(ObsalioPopup.EventType.APP_OPENED);
		assertEquals(1, atOpen.size());
		ObsalioPopup popup = atOpen.get(0);
		assertEquals(welcome, popup.getPopupId());
		popup.show(activity);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The pop-up is the last view added to the content frame. Its HTML is loaded with
		// loadDataWithBaseURL, and a jsEventHandler bridge is attached.
		WebView view = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("<p>Hi</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		assertTrue(shadowOf(view).getJavascriptInterface("jsEventHandler") instanceof JavascriptEventHandler);
		// Showing a pop-up removes it from the very list returned earlier, so the caller's list
		// shrinks too.
		assertTrue("a shown pop-up leaves the list", atOpen.isEmpty());
		assertFalse("nothing is left to show", ObsalioPopupService.appHasPopupToShow(ObsalioPopup.EventType.APP_OPENED)
				|| ObsalioPopupService.appHasPopupToShow());
		assertEquals(welcome, awaitEvent("nm:PopupShownEvent").getAsJsonObject("data").get("pid").getAsString());
		// A pop-up built by the app, with no creation date, can be shown as well, and its shown
		// event then has no pcdt field.
		ObsalioPopup own = new ObsalioPopup();
		own.setPopupId("own");
		own.setPopupContentHtml("<p>Made by the app</p>");
		own.show(activity);
		waitUntil("its shown event", () -> events("nm:PopupShownEvent").size() == 2);
		assertFalse("no creation date is sent", events("nm:PopupShownEvent").get(1).getAsJsonObject("data").has("pcdt"));

		// The custom event hands its one pop-up to the listener before sendCustomEvent returns,
		// since the check comes straight after the send.
		ObsalioEvent.sendCustomEvent("bought");
		assertEquals("[bought:1]", listener.events.toString());
		assertTrue(ObsalioPopupService.appHasPopupToShow("bought"));
		assertEquals(deal, ObsalioPopupService.getAllPopupsToShow().get(0).getPopupId());
	}

	@Test
	public void popupsAreFetchedAgainWhenTheAppReturns() throws Exception {
		ObsalioPopupService.getEventRelatedPopupsToShow(ObsalioPopup.EventType.APP_OPENED).get(0).show(activity);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Stopping the only started activity unregisters the service and drops its pop-ups.
		ObsalioEvent.onStop(activity);
		assertFalse("the service stops with the app", ObsalioPopupService.isRegistered());
		assertFalse(ObsalioPopupService.appHasPopupToShow());

		awaitEvent("nm:PopupShownEvent");
		// Starting again makes the service fetch from the push notification endpoint. The ONCE
		// pop-up already shown is not handed out, while the EVERYTIME one is still there for
		// bought.
		ObsalioEvent.onStart(activity);
		Listener listener = new Listener();
		ObsalioPopupService.setPopupStateListener(listener);
		waitUntil("the fetch", () -> listener.ready == 1);
		assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("GET /push/1.4/notification?")));
		assertFalse("a pop-up shown once is not handed out again", ObsalioPopupService.appHasPopupToShow(ObsalioPopup.EventType.APP_OPENED));
		ObsalioEvent.sendCustomEvent("bought");
		assertTrue(ObsalioPopupService.appHasPopupToShow("bought"));
	}
}
