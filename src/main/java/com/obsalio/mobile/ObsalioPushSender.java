/*
 * Builds and posts push notifications to the push REST endpoint, using targeting options kept in
 * static fields. Callers first set platforms, an optional circle or box location, tags and
 * custom-field filters through the static setters, then call sendPushNotification directly or
 * through the background variants. sendPushNotification checks the API key and permissions, builds
 * a JSON body with target, notification and session id parts, posts it, and turns non-200 replies
 * and transport or JSON errors into ObsalioException. Because the settings are private and static,
 * all callers share them, and they stay in effect for later sends until these setters change them.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.util.ObsalioMobileConstants;
import com.obsalio.mobile.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsalioPushSender {
	
	/**
	 * Each true flag adds one platform name to the request, and sendPushNotification fails if both
	 * flags are false.
	 */
	private static boolean sendToAndroid = false;
	private static boolean sendToIOS = false;
	private static ObsalioGeoLocation centerPoint;
	private static ObsalioGeoLocation firstPoint;
	private static ObsalioGeoLocation secondPoint;
	private static double distance;
	/**
	 * Location mode: null means no location targeting, false means circle (centerPoint and
	 * distance) and true means box (firstPoint and secondPoint). Only the points of the current
	 * mode are read when sending.
	 */
	private static Boolean type = null;
	/**
	 * Custom-field filters, sent as the target's customFields object when the map is not empty.
	 */
	private static Map<String, Object> customFields = new HashMap<String, Object>();
	/**
	 * Tags are sent as target tags when the list is not empty. setTags can set it to null, and
	 * then addTag ignores new tags and no tags are sent.
	 */
	private static List<String> tags = new ArrayList<String>();

	/**
	 * Sets locations for circle push.
	 * 
	 * @param startLocation
	 *            for center point.
	 * 
	 * @param distance
	 *            to calculate radius of circle in meters.
	 */
	public static void setCirclePush(ObsalioGeoLocation startLocation,	double distance) {
		ObsalioPushSender.centerPoint = startLocation;
		ObsalioPushSender.distance = distance;
		// Switches to circle mode. Any stored box points remain but are no longer sent.
		type = false;
	}

	/**
	 * Sets locations for box push.
	 * 
	 * @param firstPoint
	 *            is startingpoint.
	 * 
	 * @param secondPoint
	 *            is ending point.
	 */
	public static void setBoxPush(ObsalioGeoLocation firstPoint,
			ObsalioGeoLocation secondPoint) {
		ObsalioPushSender.firstPoint = firstPoint;
		ObsalioPushSender.secondPoint = secondPoint;
		// Switches to box mode. Any stored center point and distance remain but are no longer
		// sent.
		type = true;
	}
	
	/**
	 * Specifies the custom field name and value to target the push to particular people.
	 * 
	 * @param key
	 *            is custom field name.
	 * @param value
	 *            is request value corresponding to key.
	 */
	public static void whereCustomFieldEqual(String key,Object value) {
		// This is a HashMap put, so calling again with the same key replaces the earlier value.
		customFields.put(key, value);
	}
	
	public static void setSendToAndroid(boolean sendToAndroid) {
		ObsalioPushSender.sendToAndroid = sendToAndroid;
	}

	public static void setSendToIOS(boolean sendToIOS) {
		ObsalioPushSender.sendToIOS = sendToIOS;
	}

	public static void setTags(List<String> tags) {
		// Stores a reference to the caller's list, so later changes the caller makes to that list
		// show up in the next send.
		ObsalioPushSender.tags = tags;
	}
	
	public static void addTag(String tag){
		// Blank tags are dropped, and nothing is added while the list is null.
		if(StringUtils.isNotBlank(tag) && tags != null) {
			tags.add(tag);
		}
	}
	
	public List<String> getTags(){
		return tags;
	}

	public static void sendPushNotificationInBackground(
			final ObsalioPushObject push, final ObsalioCallback<Void> callback) {
		// Runs the blocking send off the caller's thread and hands the callback, which may be
		// null, to BackgroundService.
		BackgroundService<Void> pushService = new BackgroundService<Void>(
				callback) {

			@Override
			public Void run() throws ObsalioException {
				sendPushNotification(push);
				return null;
			}
		};
		BackgroundService.execute(pushService);
	}

	public static void sendPushNotificationInBackground(
			final ObsalioPushObject push) {
		// Variant that runs in the background without a callback.
		sendPushNotificationInBackground(push, null);
	}

	public static void sendPushNotification(final ObsalioPushObject push)
			throws ObsalioException {
		// The API key and the broadcast permission are checked before the push itself is
		// validated.
		Obsalio.checkApiKey();
		AppConfig.checkServicePermission("PUSH_BROADCAST");
		if (push == null) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION,
					"Push notification cannot be null!");
		}

		// Because isNotBlank is negated, a blank message is rejected as well as a null one.
		if (!StringUtils.isNotBlank(push.getMessage())) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION,
					"Push message cannot be null!");
		}
		List<String> pushChannels = new ArrayList<String>();
		if (sendToAndroid) {
			pushChannels.add("ANDROID");
		}
		if (sendToIOS) {
			pushChannels.add("IOS");
		}
		// Example: with only setSendToAndroid(true), platforms becomes ["ANDROID"]. With neither
		// flag set, the send stops here.
		if (pushChannels.size() == 0) {
			throw new ObsalioException(
					ObsalioException.ErrorCode.EC_NULL_EXCEPTION,
					"You should define at least one push channel. Use setSendToAndroid(boolean) and setSendToIOS(boolean) methods.");
		}
		JSONArray array  = new JSONArray(pushChannels);
		
		JSONObject target = new JSONObject();
		JSONObject notification = new JSONObject();
		JSONObject params = new JSONObject();
		
		try {			
			// A blank title is replaced by a fixed default title.
			notification.put("title",
					(StringUtils.isNotBlank(push.getTitle()) ? push.getTitle()
							: "Sent from Android SDK"));
			notification.put("notificationMsg", push.getMessage());

			if (push.getCustomData() != null) {
				JSONObject customJson = new JSONObject(push.getCustomData());
				notification.put("customJson", customJson);
			}

			// Only rich push objects carry HTML, so a plain push has no richPushHtml field.
			if (push instanceof ObsalioRichPushObject) {
				String html = ((ObsalioRichPushObject) push).getRichPushHtml();
				notification.put("richPushHtml", html);
			}
			
			if (push.isBackgroundPush()) {
				notification.put("sendInBackground", true);
			}
			
			// Location targeting needs its own permission. Coordinates are sent as strings, so a
			// latitude of 41.5 becomes "41.5".
			if(type != null){
				AppConfig.checkServicePermission("RICHPUSH_LOCATION");
				JSONObject loc = new JSONObject();
				if(type){
					loc.put("locationType", "BOX");
					loc.put("lat1", Double.toString(firstPoint.getLatitude()));
					loc.put("lng1", Double.toString(firstPoint.getLongitude()));
					loc.put("lat2", Double.toString(secondPoint.getLatitude()));
					loc.put("lng2", Double.toString(secondPoint.getLongitude()));
				}else{
					loc.put("locationType", "CIRCLE");
					loc.put("lat1", Double.toString(centerPoint.getLatitude()));
					loc.put("lng1", Double.toString(centerPoint.getLongitude()));
					// distance is the circle radius in meters and is also sent as a string.
					loc.put("distance", Double.toString(distance));
				}
				target.put("pushLocation", loc);
			}
			
			target.put("platforms", array);
			
			// Tags and custom fields each check the segmentation permission, once for each of
			// these parts that is present.
			if(tags != null && !tags.isEmpty()){
				AppConfig.checkServicePermission("PUSH_SEGMENTATION");
				array = new JSONArray(tags);
				target.put("tags", array);
			}
			
			if(!customFields.isEmpty()) {
				AppConfig.checkServicePermission("PUSH_SEGMENTATION");
				JSONObject customFieldsJson = new JSONObject(customFields);
				target.put("customFields", customFieldsJson);
			}
			params.put("target", target);
			params.put("notification", notification);
			// The session id comes from Session, which reuses a recent id or creates a new one.
			params.put("sid", Session.getSessionId());
		
			HttpClient client = new DefaultHttpClient();
			HttpPost post = null;
			String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
			// The endpoint is the push base URL, then its version segment, then "notification".
			String url = URLConstants.PUSH_REST_URL + URLConstants.PUSH_REST_VERSION_1_4 + "notification";
			post = new HttpPost(url);
			post.setHeader("X-obsalio-api-key", apiKey);
			post.addHeader("X-obsalio-sdk", "android");
			post.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);
			post.addHeader("Content-Type", "application/json;charset=UTF-8");

			// The body is encoded as UTF-8 to match the charset in the Content-Type header.
			post.setEntity(new StringEntity(params.toString(), "UTF-8"));
			HttpResponse response = client.execute(post);

			if (response == null) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION,
						"Response of sending push is null");
			}
			int statusCode = response.getStatusLine().getStatusCode();

			HttpEntity responseEntity = response.getEntity();
			// If the response has no entity, the status code is not checked and the method returns
			// normally.
			if (responseEntity != null) {
				String responseStr = StringUtils
						.convertInputStreamToString(responseEntity.getContent());
				
				JSONObject json = new JSONObject(responseStr);
				// For 400 and 500, the server's message field is used as the error text when
				// present. Any other non-200 status gets a generic message that includes the code.
				if (statusCode == HttpStatus.SC_BAD_REQUEST || statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					if (json.has("message")) {
						throw new ObsalioException(
								ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
								json.getString("message"));
					}
					throw new ObsalioException(
							ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
							"Http exception occurred while sending push"
									+ " with HTTP Code : " + statusCode);
				}
				if(statusCode == HttpStatus.SC_OK){
					return;
				} else {
					throw new ObsalioException(
							ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
							"Http exception occurred while sending push"
									+ " with HTTP Code : " + statusCode);
				}

			}

		} catch (UnsupportedEncodingException e) {
			// Each checked transport exception is mapped to its own error code, and the cause is
			// not attached.
			throw new ObsalioException(ObsalioException.ErrorCode.EC_UNSUPPORTED_ENCODING,
					"Entity encoding is not supported!");
		} catch (ClientProtocolException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
					"Protocol exception occurred while sending notification to devices!");
		} catch (IOException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION,
					"IO Exception occurred while sending notification to devices!");
		} catch (JSONException e) {
			// A JSON failure can come from building the body or from parsing the reply, so it is
			// logged with its cause before being reported as invalid JSON.
			Logging.warn("ObsalioPushSender",
					"JSON Convert Error!", e);
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON,
					"JSON of the push or of the response to sending it is invalid!");
		}
	}

}
