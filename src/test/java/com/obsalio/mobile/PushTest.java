/*
 * Tests device registration with the push service, the server record it creates, reading that
 * record back, and removing tags or the whole device. register() from the base class returns the
 * registration id, which keys the fake backend's record, and tags() pulls that record's tags
 * array. A second registration with override tags replaces the earlier tags instead of adding to
 * them. Changes after the first registration are asynchronous, so the tests poll the backend with
 * waitUntil.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obsalio.mobile.ObsalioException.ErrorCode;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * J8: registration, unregistration, tags and device detail.
 */
public class PushTest extends ObsalioTestCase {

	/** The app's push landing activity. */
	public static class PushLandingActivity extends ObsalioActivity {
	}

	private static JsonArray tags(JsonObject registration) {
		return registration.getAsJsonArray("tags");
	}

	@Test
	public void registersTheDeviceWithItsDetails() throws Exception {
		ObsalioDeviceDetail device = new ObsalioDeviceDetail(app, "sender-1", PushLandingActivity.class);
		device.addTag("news");
		device.addCustomField("tier", "gold");
		device.setDeviceLocation(new ObsalioGeoLocation(41.0, 29.0));
		String regId = register(device);
		// The id begins with the sender id and a colon.
		assertTrue(regId, regId.startsWith("sender-1:"));

		JsonObject registration = backend.registration(regId);
		assertTrue(tags(registration).toString(), tags(registration).contains(new JsonPrimitive("news")));
		// Besides the caller's tags, registration adds an app-version tag to the list.
		assertTrue(tags(registration).toString().contains("Android AppVersion:2.9.7"));
		assertEquals("gold", registration.getAsJsonObject("customFields").get("tier").getAsString());
		// "did" holds the SDK's unique device id.
		assertEquals(Obsalio.getUniqueDeviceId(), registration.get("did").getAsString());

		Result<List<String>> tags = new Result<List<String>>();
		ObsalioPushService.getTagsInBackground(tags);
		assertTrue(tags.await().contains("news"));
		Result<ObsalioDeviceDetail> detail = new Result<ObsalioDeviceDetail>();
		ObsalioPushService.getDeviceDetailInBackground(app, detail);
		// Delta 0 makes the latitude check exact: 41.0 must come back unchanged.
		assertEquals(41.0, detail.await().getDeviceLocation().getLatitude(), 0);
		assertEquals("gold", detail.value.getCustomFields().get("tier"));

		// Registering again with setOverrideTags(true) replaces the tag list; the stored
		// registration id is reused, so the same record changes.
		ObsalioDeviceDetail again = new ObsalioDeviceDetail(app, "sender-1", PushLandingActivity.class);
		again.setTags(Arrays.asList("sports"));
		again.setOverrideTags(true);
		ObsalioPushService.register(again);
		waitUntil("the new tags", () -> tags(backend.registration(regId)).toString().contains("sports"));
		assertFalse("the tags were overridden", tags(backend.registration(regId)).toString().contains("news"));
		assertEquals("the stored id was used", regId, ObsalioPushService.getRegistrationId(app));
	}

	@Test
	public void unregistersTagsOrTheWholeDevice() throws Exception {
		ObsalioDeviceDetail device = new ObsalioDeviceDetail(app, "sender-1", PushLandingActivity.class);
		device.setTags(Arrays.asList("news", "sports"));
		String regId = register(device);

		// A detail built from the context and a tag removes only that tag and leaves the
		// registration.
		ObsalioDeviceDetail news = new ObsalioDeviceDetail(app);
		news.addTag("news");
		ObsalioPushService.unregister(news);
		waitUntil("the tag removal", () -> !tags(backend.registration(regId)).toString().contains("news"));
		assertTrue("removing tags keeps the registration", ObsalioPushService.isRegistered(app));
		assertTrue(tags(backend.registration(regId)).toString().contains("sports"));

		ObsalioPushService.unregister(app);
		waitUntil("the unregistration", () -> backend.registration(regId) == null);
		// The server record goes first, then the locally stored id becomes empty; each step is
		// awaited separately.
		waitUntil("GCM's unregistration", () -> ObsalioPushService.getRegistrationId(app).isEmpty());
		assertFalse(ObsalioPushService.isRegistered(app));
	}

	@Test
	public void registrationNeedsTheManifestsReceiverAndAnActivity() throws Exception {
		// A null sender id and a null activity each fail at once with EC_NULL_EXCEPTION.
		expect(ErrorCode.EC_NULL_EXCEPTION, () -> {
			ObsalioPushService.register(app, null, PushLandingActivity.class);
			return null;
		});
		expect(ErrorCode.EC_NULL_EXCEPTION, () -> {
			ObsalioPushService.register(new ObsalioDeviceDetail(app, "sender-1", null));
			return null;
		});
		// With the SDK's broadcast receiver disabled, registration fails with EC_PUSH_ERROR and
		// leaves nothing locally or on the server.
		app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, ObsalioBroadcastReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		expect(ErrorCode.EC_PUSH_ERROR, () -> {
			ObsalioPushService.register(app, "sender-1", PushLandingActivity.class);
			return null;
		});
		assertFalse(ObsalioPushService.isRegistered(app));
		assertNull(backend.registration(ObsalioPushService.getRegistrationId(app)));
	}
}
