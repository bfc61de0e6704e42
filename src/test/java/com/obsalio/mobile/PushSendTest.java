/*
 * Tests that pushes sent from the device reach the fake backend as JSON with the expected type,
 * title, target and payload, and that bad sends are refused before anything is stored.
 * ObsalioPushSender holds its platform and location targeting in static calls, and the platform
 * flags set earlier carry over. The second send only turns iOS off, yet the list still has
 * Android. lastSent reads the newest notification body the backend recorded. The deprecated
 * classes are checked by polling the backend count after each send.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obsalio.mobile.ObsalioException.ErrorCode;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J9: sending a push with ObsalioPushSender, and with the deprecated ObsalioPush classes.
 */
public class PushSendTest extends ObsalioTestCase {

	/**
	 * Expects at least one recorded push; an empty list makes get(-1) throw.
	 */
	private JsonObject lastSent() {
		List<JsonObject> sent = backend.notifications();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void sendsToTargetsWithTheSender() throws Exception {
		ObsalioPushSender.setSendToAndroid(true);
		ObsalioPushSender.setSendToIOS(true);
		ObsalioPushSender.addTag("news");
		ObsalioPushSender.whereCustomFieldEqual("tier", "gold");
		// A circle target around the point with radius 500 is sent as pushLocation with
		// locationType CIRCLE.
		ObsalioPushSender.setCirclePush(new ObsalioGeoLocation(41.0, 29.0), 500);
		ObsalioRichPushObject rich = new ObsalioRichPushObject().setRichPushHtml("<h1>Sale</h1>");
		rich.setMessage("Half price today");
		rich.setCustomData(Collections.singletonMap("coupon", "HALF"));
		Result<Void> sent = new Result<Void>();
		// The background variant reports through the Result callback; await blocks until it
		// arrives.
		ObsalioPushSender.sendPushNotificationInBackground(rich, sent);
		sent.await();

		JsonObject push = lastSent();
		assertEquals("RICH", push.get("pushType").getAsString());
		// No title was set, so the sender fills in its default title.
		assertEquals("Sent from Android SDK", push.get("title").getAsString());
		JsonObject target = push.getAsJsonObject("target");
		// Platforms are compared as a JSON string, so the order ANDROID then IOS is part of the
		// check.
		assertEquals("[\"ANDROID\",\"IOS\"]", target.get("platforms").toString());
		assertEquals("[\"news\"]", target.get("tags").toString());
		assertEquals("gold", target.getAsJsonObject("customFields").get("tier").getAsString());
		assertEquals("CIRCLE", target.getAsJsonObject("pushLocation").get("locationType").getAsString());
		assertEquals("HALF", push.getAsJsonObject("customJson").get("coupon").getAsString());

		ObsalioPushSender.setSendToIOS(false);
		// Setting a box replaces the earlier circle, so locationType becomes BOX.
		ObsalioPushSender.setBoxPush(new ObsalioGeoLocation(40.0, 28.0), new ObsalioGeoLocation(42.0, 30.0));
		ObsalioPushObject quiet = new ObsalioPushObject();
		quiet.setTitle("Sync");
		quiet.setMessage("New data");
		// A background push is still sent as STANDARD, with sendInBackground true.
		quiet.setBackgroundPush(true);
		ObsalioPushSender.sendPushNotification(quiet);
		push = lastSent();
		assertEquals("STANDARD", push.get("pushType").getAsString());
		assertTrue(push.get("sendInBackground").getAsBoolean());
		assertEquals("BOX", push.getAsJsonObject("target").getAsJsonObject("pushLocation").get("locationType").getAsString());
		assertEquals("[\"ANDROID\"]", push.getAsJsonObject("target").get("platforms").toString());
	}

	@Test
	public void theSenderRefusesAPushWithoutMessageOrPlatform() throws Exception {
		// The count is taken first so the final assertion proves none of the three refused sends
		// stored a push.
		int before = backend.notifications().size();
		ObsalioPushSender.setSendToAndroid(false);
		ObsalioPushSender.setSendToIOS(false);
		ObsalioPushObject push = new ObsalioPushObject();
		push.setMessage("Hello");
		// With no platform enabled the send fails with EC_NULL_EXCEPTION; with Android enabled but
		// no message it fails with the same code.
		expect(ErrorCode.EC_NULL_EXCEPTION, () -> {
			ObsalioPushSender.sendPushNotification(push);
			return null;
		});
		ObsalioPushSender.setSendToAndroid(true);
		expect(ErrorCode.EC_NULL_EXCEPTION, () -> {
			ObsalioPushSender.sendPushNotification(new ObsalioPushObject());
			return null;
		});
		// When the gateway fails, even a valid push surfaces as EC_INVALID_JSON on this path.
		backend.setGatewayFailing(true);
		expect(ErrorCode.EC_INVALID_JSON, () -> {
			ObsalioPushSender.sendPushNotification(push);
			return null;
		});
		assertEquals(before, backend.notifications().size());
	}

	@Test
	public void sendsWithTheDeprecatedClasses() throws Exception {
		// ObsalioPush targets both platforms unless told otherwise, and its device group is sent
		// as a tag.
		ObsalioPush push = new ObsalioPush();
		push.setMessage("To everyone");
		push.setDeviceGroup("news");
		push.setParameter(new JSONObject().put("coupon", "ALL"));
		push.setBoxPush(new ObsalioGeoLocation(40.0, 28.0), new ObsalioGeoLocation(42.0, 30.0));
		push.sendNotification();
		waitUntil("the push", () -> backend.notifications().size() == 1);
		JsonObject sent = lastSent();
		assertEquals("To everyone", sent.get("message").getAsString());
		assertEquals("[\"ANDROID\",\"IOS\"]", sent.getAsJsonObject("target").get("platforms").toString());
		assertEquals("[\"news\"]", sent.getAsJsonObject("target").get("tags").toString());

		ObsalioAndroidPush android = new ObsalioAndroidPush();
		android.setMessage("To Android");
		android.sendNotification();
		ObsalioIOSPush ios = new ObsalioIOSPush();
		ios.setMessage("To iOS");
		ios.sendNotification();
		// Three pushes in total: the first plus the Android and iOS ones; the iOS one was recorded
		// last.
		waitUntil("the pushes", () -> backend.notifications().size() == 3);
		assertEquals("[\"IOS\"]", lastSent().getAsJsonObject("target").get("platforms").toString());

		ObsalioPush none = new ObsalioPush();
		none.setSendToAndroid(false);
		none.setSendToIos(false);
		none.setMessage("To nobody");
		// The deprecated class reports a push with no platform as EC_REQUIRED_FIELD, not the
		// sender's null error.
		expect(ErrorCode.EC_REQUIRED_FIELD, () -> {
			none.sendNotification();
			return null;
		});
		backend.setGatewayFailing(true);
		// A failing gateway gives EC_HTTP_PROTOCOL_EXCEPTION here, unlike the sender's
		// EC_INVALID_JSON.
		expect(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, () -> {
			android.sendNotification();
			return null;
		});
		// setMessage checks its input at once: an empty message throws before any send.
		expect(ErrorCode.EC_PUSH_MESSAGE_EMPTY, () -> {
			push.setMessage("");
			return null;
		});
		// A 181-character message is long enough to trip the length check in setMessage.
		StringBuilder longMessage = new StringBuilder();
		for (int i = 0; i < 181; i++) {
			longMessage.append('x');
		}
		expect(ErrorCode.EC_PUSH_MESSAGE_LIMIT, () -> {
			push.setMessage(longMessage.toString());
			return null;
		});
	}
}
