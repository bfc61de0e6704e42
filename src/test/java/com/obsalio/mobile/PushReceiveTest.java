/*
 * Tests how push intents delivered to the app become notifications, and how their content intents
 * and action buttons behave under Robolectric. Each test builds a receive intent with push(), adds
 * extras, and hands it to deliver() from the base class. It then inspects the shadow notification
 * manager, finding a notification by its text through shown(). A button click is driven in a fixed
 * order: send the action PendingIntent, idle the main looper, then run the services that were
 * started. Only after that are the started activity, the reported events and the notification
 * count checked.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * J10: a push received from GCM is shown as a notification; an interactive push's buttons are
 * clicked.
 */
public class PushReceiveTest extends ObsalioTestCase {

	/** The activity that an interactive push's buttons open. */
	public static class OfferActivity extends Activity {
	}

	/**
	 * Looks the manager up on every call, so the size and contents reflect every delivery made so
	 * far in the test.
	 */
	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Addresses the intent to the app package and sets the push id and message extras that every
	 * test push carries. Callers chain further extras onto the returned intent. It is
	 * package-private and static so RichPushTest can build the same pushes.
	 */
	static Intent push(String id, String message) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.obsalio.mobile")
				.putExtra("obsalio_pushId", id).putExtra("obsalio_push_data", message);
	}

	/** The notification shown with this text; the manager keeps them in no order. */
	private Notification shown(String text) {
		// Returns the first notification whose text matches. String.valueOf turns a missing text
		// into "null", so a notification without text is skipped instead of throwing.
		for (Notification notification : notifications().getAllNotifications()) {
			if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return notification;
			}
		}
		// Throwing instead of returning null makes each lookup also an assertion that the push was
		// shown.
		throw new AssertionError("No notification shows " + text);
	}

	@Override
	protected void init() {
		super.init();
		storePushActivity();
	}

	@Test
	public void showsThePushAsANotificationThatOpensThePushActivity() throws Exception {
		// VIBRATE is granted before delivery; with sound path "default" and vibration "true", the
		// test expects exactly DEFAULT_SOUND | DEFAULT_VIBRATE in defaults, with no lights flag.
		shadowOf(app).grantPermissions("android.permission.VIBRATE");
		deliver(push("p1", "Hello").putExtra("obsalio_push_type", "STANDARD").putExtra("drr", "1")
				.putExtra("obsalio_sound_path", "default").putExtra("obsalio_vibration", "true").putExtra("_cpt", "Greeting"));
		Notification shown = shown("Hello");
		assertEquals("Greeting", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, shown.defaults);
		// getSavedIntent reads the intent wrapped in the notification's PendingIntent, which must
		// target the landing activity and carry the push id and the push_clicked marker.
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(PushTest.PushLandingActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("p1", opens.getStringExtra("obsalio_pushId"));
		assertEquals("push_clicked", opens.getStringExtra("push_clicked"));
		// Receiving the push is also reported as an event whose data holds the push id under
		// "pid".
		JsonObject received = awaitEvent("nm:PushReceivedEvent");
		assertEquals("p1", received.getAsJsonObject("data").get("pid").getAsString());

		// The style extra selects the layout: nm_BT with _btm gives big text, and nm_IS with the
		// JSON array in _ilm gives one text line per element, 2 here.
		deliver(push("p2", "Big").putExtra("_pvt", "nm_BT").putExtra("_btm", "A long story").putExtra("_st", "summary"));
		assertEquals("A long story", shown("Big").extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		deliver(push("p3", "Lines").putExtra("_pvt", "nm_IS").putExtra("_ilm", "[\"one\",\"two\"]"));
		assertEquals(2, shown("Lines").extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

		// Real PNG bytes are served so the big-picture style has an image to decode.
		byte[] picture = Files.readAllBytes(Paths.get("src/test/res/drawable/button_accept.png"));
		// A JVM reads an image/* answer as an AWT image; Android, and the SDK, read a stream.
		String url = backend.putFile("/media/big.png", picture, "application/octet-stream");
		deliver(push("p4", "Picture").putExtra("_pvt", "nm_BT").putExtra("_bpp", url));
		// The picture is fetched asynchronously, so the test polls until four notifications exist:
		// p1 to p4, each with its own id, none replacing another.
		waitUntil("the picture notification", () -> notifications().size() == 4);
		assertEquals(Notification.BigPictureStyle.class.getName(), shown("Picture").extras.getString(Notification.EXTRA_TEMPLATE));

		// A resolver entry makes the VIEW intent for the link resolve to OfferActivity inside this
		// package, and the notification's content intent is then expected to carry the link as its
		// data.
		String link = "example://offers/42";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = app.getPackageName();
		handler.activityInfo.name = OfferActivity.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, handler);
		deliver(push("p5", "Offer").putExtra("_dl", link));
		assertEquals(Uri.parse(link), shadowOf(shown("Offer").contentIntent).getSavedIntent().getData());

		// A deleted_messages message has no push id and is still expected to show a fixed-text
		// notification; shown() is the assertion.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.obsalio.mobile")
				.putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		shown("Received deleted messages notification");
	}

	@Test
	public void aPushWhoseServiceCannotStartReleasesItsWakeLock() throws Exception {
		// startService throws the same IllegalStateException the platform uses for background
		// start limits, so the test checks that the wake lock taken for the push is released when
		// the service cannot start.
		Context background = new ContextWrapper(app) {
			@Override
			public ComponentName startService(Intent service) {
				throw new IllegalStateException("Not allowed to start service: app is in background");
			}
		};
		ObsalioIntentService.runIntentInService(background, push("w1", "Hello"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aRepeatedOrBackgroundPushIsNotShown() throws Exception {
		// A second push with the same id is dropped, so the count stays at 1.
		deliver(push("same", "Once"));
		deliver(push("same", "Once"));
		assertEquals(1, notifications().size());
		// trig "true" bypasses that duplicate check, so the same id shows again.
		deliver(push("same", "Again").putExtra("trig", "true"));
		assertEquals("a triggered push skips the check", 2, notifications().size());

		// A background push (bg "1") shows nothing but still becomes the current push id.
		deliver(push("quiet", "Sync").putExtra("bg", "1"));
		assertEquals(2, notifications().size());
		assertEquals("quiet", ObsalioIntentService.getPushId());
		// An empty id is not shown either.
		deliver(push("", "No id"));
		assertEquals(2, notifications().size());
	}

	@Test
	public void anInteractivePushShowsItsButtonsAndHandlesAClick() throws Exception {
		// The first button opens the set's activity; the second runs in the background and opens
		// nothing.
		ObsalioPushActionButton accept = new ObsalioPushActionButton.Builder("Accept", "button_accept").build();
		ObsalioPushActionButton later = new ObsalioPushActionButton.Builder("Later", "button_decline").performInBackground(true).build();
		// The set is saved under category "offer", which the push's category extra selects, giving
		// two actions in the order added.
		ObsalioPushService.savePushActionButtonSet(new ObsalioPushActionButtonSetList.Builder()
				.addNotificationActionButtonSet(new ObsalioPushActionButtonSet.Builder("offer").actionActivity(OfferActivity.class)
						.addButton(accept).addButton(later).build())
				.build());

		// fb_ extras belong to the first button and sb_ extras to the second; fb_prm_coupon
		// reaches the first button's activity as "coupon", while sb_prm_reason does not.
		deliver(push("i1", "Take the offer?").putExtra("obsalio_push_type", "INTERACTIVE").putExtra("category", "offer")
				.putExtra("fb_prm_coupon", "HALF").putExtra("sb_prm_reason", "busy").putExtra("fb_act", "PASS_PARAM"));
		Notification shown = shown("Take the offer?");
		assertEquals(2, shown.actions.length);
		assertEquals("Accept", shown.actions[0].title.toString());
		assertEquals("Later", shown.actions[1].title.toString());

		// The PendingIntent is delivered only after the looper idles, and the service it starts
		// only runs in runStartedServices, so all three steps are needed before checking results.
		shown.actions[0].actionIntent.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		runStartedServices();
		assertEquals("the click cancels the notification", 0, notifications().size());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(OfferActivity.class.getName(), opened.getComponent().getClassName());
		// clickedButton is one-based and a string: "1" for the first button.
		assertEquals("1", opened.getStringExtra("clickedButton"));
		assertEquals("HALF", opened.getStringExtra("coupon"));
		assertNull(opened.getStringExtra("reason"));

		// Index 1 is the background "Later" button; its click is reported with btn 2, again
		// one-based.
		deliver(push("i2", "Again?").putExtra("obsalio_push_type", "INTERACTIVE").putExtra("category", "offer"));
		shown("Again?").actions[1].actionIntent.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		runStartedServices();
		assertNull("a background button opens nothing", shadowOf(app).getNextStartedActivity());
		JsonObject click = awaitEvent("nm:PushClickedEvent");
		assertEquals(2, click.getAsJsonObject("data").get("btn").getAsInt());
		assertEquals("i2", click.getAsJsonObject("data").get("pid").getAsString());
		assertEquals("INTERACTIVE", click.getAsJsonObject("data").get("pt").getAsString());
		// The background click also cancels its notification, leaving none.
		assertTrue(notifications().size() == 0);
	}
}
