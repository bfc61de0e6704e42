/*
 * Registers the device for push delivery with the Obsalio server over GCM, looks up its tags and
 * stored details, unregisters it, and shows rich, URL and interactive push content in a WebView.
 * register(deviceDetail) copies the caller's options into static fields. The private register
 * method later reads those fields when it builds the registration POST, so it only sends what the
 * most recent register call stored. Each REST call sends the same API-key and SDK headers and
 * parses the body as JSON before it checks the HTTP status. Each one then releases its connection
 * in a finally block. The *InBackground variants wrap the blocking calls in BackgroundService and
 * report through an ObsalioCallback. Action button sets are cached in ObsalioLocalSession so that
 * unchanged sets are not posted again.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obsalio.mobile.util.ObsalioMobileConstants;
import com.obsalio.mobile.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>ObsalioPushService</code> is used to handle the push operations.
 * @see ObsalioPushObject
 * @see ObsalioRichPushObject
 */
public class ObsalioPushService {
	/**
	 * Filled by register(deviceDetail). It is passed to GCMRegistrar.register only when a new GCM
	 * registration id has to be requested.
	 */
	static String SENDER_ID;
	/**
	 * Read and written only through getLatestInboxPush and setLatestInboxPush in this class.
	 */
	static ObsalioRichPushObject latestPush;
	/**
	 * Copied from the device detail on each register call. The registration POST sends this static
	 * value as the string "true" or "false".
	 */
	static boolean OVERRIDE_TAGS = false;
	/**
	 * Set only after the manifest checks in register(deviceDetail) pass. Its name is also written
	 * to the local session under section "ObsalioPushActivity", key "class".
	 */
	static Class<? extends Activity> OBSALIO_PUSH_ACTIVITY_CLASS;
	/**
	 * A one-shot cache of a rich push JSON body. getRichPushContent clears it on its first read,
	 * whether or not the notification id matches.
	 */
	static String INCOMING_RICH_PUSH_JSON_STRING = null;
	/**
	 * Replaced on every register call, even with null. The registration POST adds these after the
	 * automatic tags.
	 */
	static List<String> GROUPS;
	/**
	 * Replaced on every register call, even with null. When it is non-null, the POST sends it as
	 * the array [latitude, longitude].
	 */
	static ObsalioGeoLocation GEO_LOCATION;
	/**
	 * Replaced only when the detail carries custom fields, so a later register call without fields
	 * keeps the earlier ones.
	 */
	static JSONObject CUSTOM_FIELDS;
	static boolean isShownOnce = true;

	/**
	 * Property to save last rich push that application received.
	 * @return
	 */
	static ObsalioRichPushObject getLatestInboxPush() {
		return latestPush;
	}

	/**
	 * Property to save last rich push that application received.
	 * @param latestInboxPush
	 */
	static void setLatestInboxPush(ObsalioRichPushObject latestInboxPush) {
		latestPush = latestInboxPush;
	}

	/**
	 * Registers the device to Obsalio by using the {@link ObsalioDeviceDetail} parameter object.
	 * @param senderId is the Google Cloud Message (GCM) sender id.
	 * @param pushActivityClass activity class which is handles push notifications
	 * @throws ObsalioException
	 */
	public static void register(Context context, String senderId, Class<? extends Activity> pushActivityClass) throws ObsalioException{
		// This fails before a device detail is built. The overload below checks the id again,
		// because callers can also reach that overload directly.
		if(senderId == null){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION,"Sender Id cannot be null!");
		}
		// The overload below reads the context, sender id and activity class from this detail.
		ObsalioDeviceDetail device = new ObsalioDeviceDetail(context ,senderId, pushActivityClass);
		register(device);
	}

	/**
	 * This method is used for registering the device to the obsalio push server.
	 * By this registration, it is possible to send push notification to devices. Google Cloud Message(GCM) server is used in the background.
    * The <code>ObsalioDeviceDetail</code> parameter includes detailed information about device. It is possible to set name-value pair of custom fields,
    * tags, location and identification information by using the detail object.
	 * @param deviceDetail is detailed information about device.
	 * @throws ObsalioException
	 */
	public static void register(ObsalioDeviceDetail deviceDetail) throws ObsalioException {
		/** Error check **/
		if(deviceDetail.getPushActivityClass() == null) {
			// The class is required because its name is persisted below through
			// OBSALIO_PUSH_ACTIVITY_CLASS.getName().
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Activity Class cannot be null");
		}
		if(deviceDetail.getSenderId() == null){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION,"Sender Id cannot be null");
		}
		// The segmentation permission is checked only when tags are supplied. A null or empty tag
		// list registers without that permission.
		if(deviceDetail.tags != null && deviceDetail.tags.isEmpty() == false){
		    AppConfig.checkServicePermission("PUSH_SEGMENTATION");
		}

		Context context = deviceDetail.context;
		PackageManager packageManager = context.getPackageManager();
		// The manifest checks run before any static field is assigned, so a failed check leaves
		// the settings of an earlier register call in place. With MATCH_DEFAULT_ONLY, an empty
		// result means the component is not declared for this package.
		if (packageManager != null) {
			Intent intent = new Intent(context, ObsalioIntentService.class);
			List<ResolveInfo> resolveInfo =
					packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfo.size() == 0) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_ERROR,
						"You did not include ObsalioIntentService definition in your application. " +
								"The device is not registered, please add this line to Manifest.xml file: " +
								"<service android:name=\"com.obsalio.mobile.ObsalioIntentService\" />");
			}
			// The broadcast receiver is checked the same way as the service. Both must be present,
			// or registration stops with EC_PUSH_ERROR.
			Intent receiver = new Intent(context, ObsalioBroadcastReceiver.class);
			resolveInfo = packageManager.queryBroadcastReceivers(
			receiver, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfo.size() == 0) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_ERROR,
				"You did not include ObsalioBroadcastReceiver definition in your application." +
				" The device is not registered, please add this definition to Manifest.xml file.");
			}

		}
		// From here on, the static fields are overwritten. The private register method later
		// builds its request body from them.
		SENDER_ID = deviceDetail.senderId;
		OVERRIDE_TAGS = deviceDetail.overrideTags;
		OBSALIO_PUSH_ACTIVITY_CLASS = deviceDetail.pushActivityClass;
		// new JSONObject(map) takes the field names and values as JSON. For example, {"age": 30}
		// is sent as customFields {"age":30}.
		if (deviceDetail.customFields != null) {
			CUSTOM_FIELDS = new JSONObject(deviceDetail.customFields);
		}

	    GROUPS = deviceDetail.tags;

	    GEO_LOCATION = deviceDetail.deviceLocation;

		/** Get device id **/
		try{
			// Any exception from the GCM device check becomes EC_PUSH_DEVICE_NOT_REGISTERED, so
			// the caller only ever sees ObsalioException.
			GCMRegistrar.checkDevice(context);
		} catch(Exception e){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_DEVICE_NOT_REGISTERED, "Device does not have package: com.google.android.gsf");
		}
		try{
			// A manifest problem detected by GCMRegistrar is reported as a permissions error with
			// the same error code.
			GCMRegistrar.checkManifest(context);
		} catch(Exception e){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_DEVICE_NOT_REGISTERED, "Device does not have necessary permissions!");
		}
		// This is blank when GCM has not yet issued an id for this app.
		String regId = GCMRegistrar.getRegistrationId(context);

		/** Save activity class to file **/
		String activityClassString = OBSALIO_PUSH_ACTIVITY_CLASS.getName();
		// The class name is stored in the local session as well as in the static field, under
		// section "ObsalioPushActivity", key "class".
		ObsalioLocalSession.getInstance(context).put("ObsalioPushActivity", "class", activityClassString);

		// With a stored GCM id and no refresh requested, the device is posted to the Obsalio
		// server on a background thread. Otherwise GCMRegistrar.register requests a new GCM id,
		// and this method returns without contacting the Obsalio server.
		if (StringUtils.isNotBlank(regId) && !ObsalioProperties.get().isRefreshGcmId()) {
			registerInBackground(context, regId, GROUPS, OVERRIDE_TAGS);
		}
		else {
			GCMRegistrar.register(context, SENDER_ID);
		}

	}

	/**
	 * Checks this device is registered or not.
	 * @param context
	 * @return true if device registered to the server, otherwise it returns false.
	 */
	public static boolean isRegistered(Context context) {
		// This reflects the flag that the private register method sets on a code of 1000 and that
		// a full unregister clears.
		return GCMRegistrar.isRegisteredOnServer(context);
	}

	/**
	 * Returns the GCM registration id of the application from <code>GCMRegistrar</code>.
	 * @return the GCM registration id of the application.
	 */
	public static String getRegistrationId(Context context){
		// This may be blank if GCM has not issued an id yet.
		return GCMRegistrar.getRegistrationId(context);
	}

	/**
	 * Gets the groups of the device in background.
	 * @param callback is the callback of the method.
	 * @throws ObsalioException
	 * @deprecated use {@link #getTagsInBackground(ObsalioCallback)}
	 */
	@Deprecated
	public static void getDeviceGroupsInBackground(ObsalioCallback<List<String>> callback) throws ObsalioException {
		// Kept for old callers; it forwards to getTagsInBackground with the fixed first page of
		// 10.
		getTagsInBackground(callback);
	}

	/**
	 * Gets the tags of the device in background.
	 *
	 * Note: List of tags' length limited to 10.
	 * @param callback is the callback of the method.
	 */
	public static void getTagsInBackground(ObsalioCallback<List<String>> callback){
		// The page size (10) and the page (0) are fixed here. Results and ObsalioExceptions thrown
		// by run are delivered through BackgroundService to the callback.
		BackgroundService<List<String>> deviceGroupsService = new BackgroundService<List<String>>(callback) {
			@Override
			public List<String> run() throws ObsalioException {
				return getTags(10, 0);
			}
		};

		BackgroundService.execute(deviceGroupsService);
	}

	/**
	 * Gets n tags with page value starts from m.
	 * @param max
	 * @param page
	 * @param callback
	 * @throws ObsalioException
	 * @deprecated use {@link #getTagsInBackground(int, int, ObsalioCallback)}
	 */
	@Deprecated
	public static void getDeviceGroupsInBackground(final int max, final int page, ObsalioCallback<List<String>> callback) throws ObsalioException {
		// Kept for old callers; it forwards max and page unchanged.
		getTagsInBackground(max, page, callback);
	}

	/**
	 * Gets n tags with page value starts from m.
	 * @param max
	 * @param page
	 * @param callback
	 */
	public static void getTagsInBackground(final int max, final int page, ObsalioCallback<List<String>> callback){
		// Values are passed through as given. getTags replaces out-of-range values before it
		// builds the query.
		BackgroundService<List<String>> deviceGroupsService = new BackgroundService<List<String>>(callback) {
			@Override
			public List<String> run() throws ObsalioException {
				return getTags(max, page);
			}
		};

		BackgroundService.execute(deviceGroupsService);
	}

	/**
	 * Sends a GET to /1.4/tag and returns the "name" of each element of result.tag. The list is
	 * empty when the entity is null, the code is not 1000, or there is no "result" key.
	 */
	private static List<String> getTags(int max, int page) throws ObsalioException{
		Obsalio.checkApiKey();
		AppConfig.checkServicePermission("PUSH_SEGMENTATION");
		HttpClient client = new DefaultHttpClient();
		HttpGet get = null;
		List<String> result = new ArrayList<String>();
		try {
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			// Negative pages become 0, and a zero or negative max becomes 10. For example, max 0
			// and page -2 request page=0&max=10.
			if (page < 0) {
				page = 0;
			}
			if (max <= 0) {
				max = 10;
			}
			nvp.add(new BasicNameValuePair("page", String.valueOf(page)));
			nvp.add(new BasicNameValuePair("max", String.valueOf(max)));
			nvp.add(new BasicNameValuePair("sid", Session.getSessionId()));
			// URLEncodedUtils joins the pairs in insertion order, so the query reads
			// ?page=0&max=10&sid=<session id>.
			String paramString = "?" + URLEncodedUtils.format(nvp, "UTF-8");

			String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
			String url = URLConstants.PUSH_REST_URL + "/1.4/" + "tag" + paramString;
			get = new HttpGet(url);
			// setHeader starts the header set, and addHeader appends the others. Every request in
			// this class sends the same API-key, SDK and content-type headers.
			get.setHeader("X-obsalio-api-key", apiKey);
			get.addHeader("X-obsalio-sdk", "android");
			get.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);
			get.addHeader("Content-Type", "application/json;charset=UTF-8");
			// DefaultHttpClient.execute blocks, which is why the public entry points run this
			// through BackgroundService.
			HttpResponse response = client.execute(get);
			if (response == null) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response of get device groups is null");
			} else{
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					// The body is parsed before the status check so that a server "message" can
					// become the exception text. A non-JSON error body therefore surfaces as
					// EC_INVALID_JSON rather than as an HTTP error.
					String responseStr = StringUtils.convertInputStreamToString(responseEntity.getContent());
					JSONObject json = new JSONObject(responseStr);
					if (statusCode != HttpStatus.SC_OK) {
						if (json.has("message")) {
							throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, json.getString("message"));
						} else{
							throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred while getting tags with HTTP Code : " + statusCode);
						}
					}
					// getInt throws JSONException when "code" is absent, which the catch below
					// turns into EC_INVALID_JSON. Any other code value leaves the list empty.
					if (json.getInt("code") == 1000){
						if (json.has("result")) {
							json = json.getJSONObject("result");
							// Each array element must be an object with a "name" string. A missing
							// key aborts the whole call as invalid JSON.
							JSONArray jsonArray = json.getJSONArray("tag");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject childJSONObject = jsonArray.getJSONObject(i);
								String deviceGroup = childJSONObject.getString("name");
								result.add(deviceGroup);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while getting device groups");
		} catch (JSONException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Json in the response of get device groups is invalid.");
		} finally {
			// The request is aborted and the connection manager shut down on every path. On
			// success the entity has already been read into a string, so nothing is lost.
			if (get != null) {
				get.abort();
			}
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Gets the device details of the device in background.
	 * @param context is the application context.
	 * @param callback is the callback of the method.
	 */
	public static void getDeviceDetailInBackground(final Context context, ObsalioCallback<ObsalioDeviceDetail> callback) {
		BackgroundService<ObsalioDeviceDetail> deviceDetailService = new BackgroundService<ObsalioDeviceDetail>(callback) {
			@Override
			public ObsalioDeviceDetail run() throws ObsalioException {
				// The server lookup uses the GCM id that is current at run time, not one captured
				// when the task was queued.
				ObsalioDeviceDetail deviceDetail = new ObsalioDeviceDetail(context ,getRegistrationId(context));
				if (context == null)
					throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION,
							"Context cannot be null");
				// The local registration flag is checked before any network call. An unregistered
				// device fails through the callback with EC_PUSH_DEVICE_NOT_REGISTERED.
				if (!isRegistered(context)) {
					throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_DEVICE_NOT_REGISTERED,
							"This device is not registered");
				}
				return getDeviceDetail(deviceDetail);
			}
		};

		BackgroundService.execute(deviceDetailService);
	}

	/**
	 * Sends a GET to /1.4/registration/<regId> and writes the location, tags and custom fields
	 * from result.registration into the given detail. It returns that same instance.
	 */
	private static ObsalioDeviceDetail getDeviceDetail(ObsalioDeviceDetail deviceDetail)
			throws ObsalioException {
		Obsalio.checkApiKey();
		// This lookup checks PUSH_BROADCAST, while the tag query above checks PUSH_SEGMENTATION.
		AppConfig.checkServicePermission("PUSH_BROADCAST");

		HttpClient client = new DefaultHttpClient();
		HttpGet get = null;
		List<String> result = new ArrayList<String>();
		try {

			String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
			// The registration id is appended to the path without encoding.
			String url = URLConstants.PUSH_REST_URL + "/1.4/" + "registration" + "/" + deviceDetail.regId;
			get = new HttpGet(url);
			get.setHeader("X-obsalio-api-key", apiKey);
			get.addHeader("Content-Type", "application/json;charset=UTF-8");
			get.addHeader("X-obsalio-sdk", "android");
			get.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);
			HttpResponse response = client.execute(get);
			if (response == null) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response of get device info is null");
			} else{
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					String responseStr = StringUtils.convertInputStreamToString(responseEntity.getContent());
					JSONObject json = new JSONObject(responseStr);
					if (statusCode != HttpStatus.SC_OK) {
						if (json.has("message")) {
							throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, json.getString("message"));
						} else{
							throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred while getting device detail with HTTP Code : " + statusCode);
						}
					}
					if (json.getInt("code") == 1000){
						if(json.has("result")){
							json = json.getJSONObject("result");
							json = json.getJSONObject("registration");
							// A missing or JSON-null latestLocation leaves the detail's location
							// as it was. Otherwise latitude and longitude are read as strings and
							// parsed, so "41.5" becomes 41.5.
							if(json.has("latestLocation") && !json.isNull("latestLocation")){
							JSONObject loc = json.getJSONObject("latestLocation");
							Double lat = Double.valueOf(loc.getString("latitude"));
							Double lng = Double.valueOf(loc.getString("longitude"));
							deviceDetail.setDeviceLocation(new ObsalioGeoLocation(lat, lng));
							}
							// "tags" must be present inside the registration object. Its string
							// elements replace the detail's tags, and an empty array sets an empty
							// list.
							JSONArray jsonArray = json.getJSONArray("tags");
							for (int i = 0; i < jsonArray.length(); i++) {
								String tag = jsonArray.getString(i);
							    result.add(tag);
							}
							deviceDetail.setTags(result);
							// Values keep their JSON types: a number stays an Integer or Double,
							// and a nested object stays a JSONObject.
							if(json.has("customFields")){
								JSONObject fields = json.getJSONObject("customFields");
								Iterator<String> nameItr = fields.keys();
								Map<String, Object> customFields = new HashMap<String, Object>();
								while(nameItr.hasNext()) {
									String key = nameItr.next();
									customFields.put(key, fields.get(key));
								}
								deviceDetail.setCustomFields(customFields);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while getting device details");
		} catch (JSONException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Json in the response of get device info is invalid.");
		} finally {
			if (get != null) {
				get.abort();
			}
			client.getConnectionManager().shutdown();
		}
		// When the code is not 1000 or there is no "result", the detail comes back holding only
		// what the caller built.
		return deviceDetail;

	}

	/**
	 * POSTs the device to /1.4/registration. It returns true only when the body's code is 1000,
	 * and only then does it mark the device registered and reset the "unregister_called" flag.
	 */
	private static boolean register(Context context, String regId, List<String> tags, boolean overrideTags) throws ObsalioException{
        // The context is set first, because checkApiKey and getSecurityToken below work from
        // Obsalio's stored context.
        Obsalio.setContext(context);
		Obsalio.checkApiKey();
		AppConfig.checkServicePermission("PUSH_BROADCAST");
		boolean result = false;

		HttpClient client = new DefaultHttpClient();
		HttpPost post = null;
		JSONObject params = new JSONObject();
		try {
            params.put("sid", Session.getSessionId());
            params.put("registrationId", regId);
			params.put("iid", Obsalio.getInstallationID());
			// The zone offset and the DST offset, both in milliseconds, are divided by 3,600,000
			// as a float and sent as a string. For example, 10,800,000 ms gives "3.0", and
			// 19,800,000 ms gives "5.5".
			params.put("timeZoneHourOffset", (Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / (1000f * 60 * 60) + "");
			params.put("platform", "ANDROID");
			params.put("did", Obsalio.getUniqueDeviceId());
			// The body carries the static OVERRIDE_TAGS set by register(deviceDetail), as the
			// string "true" or "false".
			params.put("overrideTags", OVERRIDE_TAGS ? "true" : "false");
			// The value is "true" only on API levels above ICE_CREAM_SANDWICH_MR1 (15), that is,
			// 16 and later.
			params.put("isInteractive", android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1  ? "true" : "false");
			// The location is sent as a two-element array with latitude first, for example [41.0,
			// 29.0].
			if(GEO_LOCATION != null){
				List<Double> loc = new ArrayList<Double>();
				loc.add(GEO_LOCATION.getLatitude());
				loc.add(GEO_LOCATION.getLongitude());
				params.put("latestLocation", new JSONArray(loc));
			}
			if(CUSTOM_FIELDS != null){
				params.put("customFields", CUSTOM_FIELDS);
			}
			List<String> tagsAddList = new ArrayList<String>();
			// Automatic tags are added only with the segmentation permission. For version 2.1 on a
			// phone, the list starts with "Android AppVersion:2.1" and "Android Phone", followed
			// by the caller's tags.
			if (AppConfig.hasServicePermission("PUSH_SEGMENTATION")) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                    tagsAddList.add("Android AppVersion:" + packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed package lookup only drops the version tag. The device tag and the
                    // registration still go ahead.
                    Logging.warn("ObsalioPushService", "Error when reading package name, device is not registered to app version automatically");
                }
				if (AppUtils.isTablet(context)) {
					tagsAddList.add("Android Tablet");
				} else{
					tagsAddList.add("Android Phone");
				}
			}
			// Null and blank caller tags are skipped. Duplicates are kept as given.
			if (tags != null && tags.size() > 0) {
				for (String group : tags) {
					if(StringUtils.isNotBlank(group)) {
						tagsAddList.add(group);
					}
				}
			}
			// The "tags" key is left out entirely when no tag was collected.
			if (tagsAddList.size() > 0) {
				JSONArray tagsJsonArray = new JSONArray(tagsAddList);
				params.put("tags", tagsJsonArray);
			}
			String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
			String url = URLConstants.PUSH_REST_URL + "/1.4/" + "registration";
			post = new HttpPost(url);
			post.setHeader("X-obsalio-api-key", apiKey);
			post.addHeader("X-obsalio-sdk", "android");
			post.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);
			post.addHeader("Content-Type", "application/json;charset=UTF-8");
			post.setEntity(new StringEntity(params.toString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response == null) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response of register push notification method is null");
			} else{
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					String responseStr = StringUtils.convertInputStreamToString(responseEntity.getContent());
					JSONObject json = new JSONObject(responseStr);
					if (statusCode != HttpStatus.SC_OK) {
						if (json.has("message")) {
							throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, json.getString("message"));
						} else{
							throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred while registering device with HTTP Code : " + statusCode);
						}
					}
					// This marks the device registered for isRegistered and clears
					// "unregister_called", the flag that a full unregister sets to true.
					if (json.getInt("code") == 1000){
						GCMRegistrar.setRegisteredOnServer(context, true);
						result = true;
						ObsalioLocalSession.getInstance(context).put("pushSettings","unregister_called", false);
					}
				}
			}
		} catch (IOException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while registering device to get push notification");
		} catch (JSONException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Json in the response of registering device is invalid.");
		} finally {
			if (post != null) {
				post.abort();
			}
			client.getConnectionManager().shutdown();
		}
		return result;
	}


	/**
	 * There is no callback. An exception from register stays inside BackgroundService, and a false
	 * result drops the local GCM registration through GCMRegistrar.unregister.
	 */
	static void registerInBackground(final Context context, final String regId, final List<String> groups, final boolean overrideTags) {
		final BackgroundService<Void> registerService = new BackgroundService<Void>(null) {
			@Override
			public Void run() throws ObsalioException {
				// A false result comes from a null entity or a code other than 1000. A thrown
				// exception skips the GCM unregister below.
				boolean registered = register(context, regId, groups, overrideTags);
                if (!registered) {
                    GCMRegistrar.unregister(context);
                }
				return null;
			}
		};

		BackgroundService.execute(registerService);
	}

	/**
	 * Unregisters from Obsalio server and Google push server. After calling this method, the device won't be able to receive any push notification.
	 * @param context is the application context.
	 */
	public static void unregister(Context context) {
		// A detail without tags leads to a full unregister, not to tag removal.
		String registerId = getRegistrationId(context);
		ObsalioDeviceDetail device = new ObsalioDeviceDetail(context ,registerId);
		unregister(device);
	}

	/**
	 * Unregisters from Obsalio server and Google push server. After calling this method, the device won't be able to receive any push notification.
	 * If the device detail has tags, only those tags are removed from the device.
	 * @param pushDeviceDetail is the device detail of the device.
	 */
	public static void unregister(ObsalioDeviceDetail pushDeviceDetail) {
		final Context finalContext = pushDeviceDetail.getContext();
		// The id is read again from GCMRegistrar for the detail's context. Any id held by the
		// detail itself is not used.
		final String finalRegId = getRegistrationId(finalContext);
		// Tags on the detail decide the mode: with tags, only those tags are removed; without
		// tags, the whole registration is deleted.
		final List<String> groups = pushDeviceDetail.tags;
		final BackgroundService<Void> unregisterService = new BackgroundService<Void>(null) {
			@Override
			public Void run() throws ObsalioException {
				unregisterDevice(finalContext, finalRegId, groups);
				return null;
			}
		};

		BackgroundService.execute(unregisterService);
	}

	/**
	 * Sends a DELETE to /1.4/registration/<id>. With tags, it adds the query tags=<JSON
	 * array>&sid=<session id>, so ["a","b"] is sent as tags=%5B%22a%22%2C%22b%22%5D.
	 */
	private static void unregisterDevice(Context context, String registerId, List<String> groups) throws ObsalioException {
        Obsalio.setContext(context);
		Obsalio.checkApiKey();

		HttpClient client = new DefaultHttpClient();
		HttpDelete delete = null;
		String groupString = null;
		try {
			String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
			String url = URLConstants.PUSH_REST_URL + "/1.4/" + "registration" + "/" + registerId;
			// The session id is sent only in the tag-removal case. A full unregister has no query
			// string.
			if (groups != null && !groups.isEmpty()) {
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				JSONArray jsonArray = new JSONArray(groups);
				groupString = jsonArray.toString();
				nvp.add(new BasicNameValuePair("tags", groupString));
				nvp.add(new BasicNameValuePair("sid", Session.getSessionId()));
				String paramString = "?" + URLEncodedUtils.format(nvp, "UTF-8");
				url += paramString;
			}
			delete = new HttpDelete(url);
			delete.setHeader("X-obsalio-api-key", apiKey);
			delete.addHeader("X-obsalio-sdk", "android");
			delete.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);
			delete.addHeader("Content-Type", "application/json;charset=UTF-8");
			HttpResponse response = client.execute(delete);
			if (response == null) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response of unregister push notification method is null");
			} else{
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					String responseStr = StringUtils.convertInputStreamToString(responseEntity.getContent());
					JSONObject json = new JSONObject(responseStr);
					if (statusCode != HttpStatus.SC_OK) {
						if (json.has("message")) {
							throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, json.getString("message"));
						} else{
							throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred while unregistering device with HTTP Code : " + statusCode);
						}
					}
					if (json.getInt("code") == 1000){
						// Only a full unregister (no tags) clears the server flag, removes the GCM
						// registration and sets "unregister_called". Removing tags keeps the
						// device registered.
						if (groupString == null) {
							GCMRegistrar.setRegisteredOnServer(context, false);
							GCMRegistrar.unregister(context);
							ObsalioLocalSession.getInstance(context).put("pushSettings", "unregister_called", true);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while unregistering device from getting push notification");
		} catch (JSONException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Json in the response of unregistering device is invalid.");
		} finally {
			if (delete != null) {
				delete.abort();
			}
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * The result of getRichPushContent, or its exception, is delivered to the callback through
	 * BackgroundService.
	 */
	private static void getRichPushContentInBackground(final String richMessageId, ObsalioCallback<JSONObject> callback) {
		final BackgroundService<JSONObject> getContentService = new BackgroundService<JSONObject>(callback) {
			@Override
			public JSONObject run() throws ObsalioException {
				return getRichPushContent(richMessageId);
			}
		};

		BackgroundService.execute(getContentService);
	}

    /**
     * Makes a GET request through ObsalioConnectionUtils and converts the "result" object. A blank
     * response returns null, and any exception while parsing becomes EC_INVALID_JSON.
     */
    public static ObsalioPushObject getNotification(String pushId) throws ObsalioException {
        String url = URLConstants.API_OBSALIO_URL + "/push/1.4/notification" + "/" + pushId;

        Map<String, String> params = new HashMap<String, String>();

        String respContent = ObsalioConnectionUtils.makeGetRequest(url, params);
        // The double negative means the response is blank.
        if(! StringUtils.isNotBlank(respContent)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(respContent);
             return convertPushObject(obj.getJSONObject("result"));
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "JSON is invalid.");
        }
    }

    /**
     * The pushId is captured when the task is created. The callback receives null when the server
     * response was blank.
     */
    public static void getNotificationInBackground(final String pushId, ObsalioCallback<ObsalioPushObject> callback) {
        final BackgroundService<ObsalioPushObject> task = new BackgroundService<ObsalioPushObject>(callback) {
            @Override
            public ObsalioPushObject run() throws ObsalioException {
                return getNotification(pushId);
            }
        };

        BackgroundService.execute(task);
    }

    /**
     * Uses the cached incoming JSON first and falls back to the server. The cache is cleared
     * before it is parsed, so each cached body is used at most once.
     */
    private static JSONObject getRichPushContent(String richMessageId) throws ObsalioException {
        JSONObject json = null;
        String respContent = null;
        if (INCOMING_RICH_PUSH_JSON_STRING != null) {
            respContent = INCOMING_RICH_PUSH_JSON_STRING;
            INCOMING_RICH_PUSH_JSON_STRING = null;
            try {
                json = new JSONObject(respContent);
                json = json.getJSONObject("result");
                // The same "result" as the server call returns, so callers read one shape.
                if (richMessageId.equals(json.getJSONObject("notification").getString("notificationId"))) {
                    return json;
                }
                // If rich message ids are not matched use server method.
                respContent = null;
            }
            catch (JSONException e) {
                respContent = null;
            }
        }

        // The server request passes null parameters, where getNotification passes an empty map.
        if(respContent == null) {
            String url = URLConstants.API_OBSALIO_URL + "/push/1.4/notification" + "/" + richMessageId;
            respContent = ObsalioConnectionUtils.makeGetRequest(url, null);
        }

        // When the server body is not blank, its "result" object is returned. A missing "result"
        // becomes EC_INVALID_JSON.
        if(StringUtils.isNotBlank(respContent)){
            try {
                JSONObject object = new JSONObject(respContent);
                object = object.getJSONObject("result");
                return object;
            } catch(JSONException e){
                throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "JSON is invalid.");
            }
        }
        // A blank server body yields an empty object rather than an exception.
        // handleRichPushWithId then fails on "notification" and reports EC_INVALID_JSON through
        // onError.
        json = new JSONObject();
        return json;
    }

	/**
	 * Shows the rich push content on specific WebView without opening another activity.
	 * @param richPushWebView is the WebView to show the content.
	 * @param messageId is the id of the rich message.
	 * @throws ObsalioException
	 */
    public static void handleRichPushWithId(WebView richPushWebView, String messageId) throws ObsalioException{
        // Passes no callback, so errors only close the progress dialog.
        handleRichPushWithId(richPushWebView, messageId, null);
    }

	/**
	 * Shows the rich push content on specific WebView without opening another activity.
	 * @param richPushWebView is the WebView to show the content.
	 * @param messageId is the id of the rich message.
     * @param callback is the callback which will be invoked with the Obsalio web view once the content is loaded. (Optional)
	 * @throws ObsalioException
	 */
	public static void handleRichPushWithId(WebView richPushWebView, String messageId, ObsalioWebViewCallback callback)
			throws ObsalioException {

        // The read event {"pushIdList":[messageId]} is sent before the WebView check. A failed
        // send is only logged and does not stop the display.
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray(Arrays.asList(messageId));
            object.put("pushIdList", array);
            ObsalioEvent.sendEvent("nm:PushReadEvent", object);
        } catch (Exception e) {
            Logging.warn("ObsalioPushService", "Error when sending push read event.", e);
        }

        /** Error Check **/
		if (richPushWebView == null) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Push WebView cannot be null!");
		}
		// The WebView is stored in the ObsalioActivity static field before the content is fetched.
		ObsalioActivity.webView = richPushWebView;
        // The dialog is created on the WebView's context. It is handed to ObsalioWebViewClient on
        // success and dismissed by onError on failure.
        final ProgressDialog progressDialog = new ProgressDialog(richPushWebView.getContext());
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

		getRichPushContentInBackground(messageId, new ObsalioCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
                    try {
                        // When the notification carries a "body" object, it is treated as a URL
                        // push and body.url is loaded. Otherwise "richPushHtml" is required.
                        JSONObject richPushObject = result.getJSONObject("notification");
                        JSONObject richPushBodyObject = richPushObject.optJSONObject("body");
                        final String body;
                        if (richPushBodyObject != null) {
                            // Which mean, this is a URLPush
                            body = richPushBodyObject.optString("url");
                        } else {
                            // This is a rich push
                            body = richPushObject.getString("richPushHtml");
                        }
                        ObsalioWebViewClient wvClient = new ObsalioWebViewClient(progressDialog);
                        richPushWebView.setWebViewClient(wvClient);
                        // JavaScript is enabled before either load call.
                        richPushWebView.getSettings().setJavaScriptEnabled(true);
                        if (richPushBodyObject != null) {
                            richPushWebView.loadUrl(body);
                        } else {
                            // HTML is loaded with a null base URL and UTF-8 encoding.
                            richPushWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
                        }

                        if (callback != null) {
                            // viewLoaded is called right after the load call returns, not when the
                            // page finishes.
                            callback.viewLoaded(richPushWebView);
                        }
                    } catch (JSONException e) {
                        ObsalioException exp = new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, e);
                        // A malformed notification takes the same path as a fetch failure.
                        onError(exp);
                    }
			}
			@Override
			public void onFail(ObsalioException exception) {
                    onError(exception);
			}
            // Dismisses the dialog if it is showing. When a callback exists, the callback receives
            // the error and is also stored in ObsalioActivity.callback; without one, the error
            // only closes the dialog.
            private void onError(ObsalioException exp) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (callback != null) {
                    callback.onError(exp);
                    ObsalioActivity.callback = callback;
                }
            }
		});
	}

	/**
	 * pushType selects the object. RICH gives a rich object holding the HTML and an optional
	 * expiry. URLPUSH gives a rich object holding the URL in richPushHtml plus the inject script.
	 * Any other value gives a plain push object. Any failure is logged and returns an empty
	 * ObsalioRichPushObject, never null.
	 */
	static ObsalioPushObject convertPushObject(JSONObject object) {
		ObsalioPushObject push = null;
		try {
			// An unknown pushType string makes valueOf throw. The outer catch then returns the
			// empty rich object.
			ObsalioPushObject.NotificationType type = ObsalioPushObject.NotificationType.valueOf(object.getString("pushType"));
			if (type == ObsalioPushObject.NotificationType.RICH) {
				push = new ObsalioRichPushObject();
				if (object.has("expirationDate")) {
					((ObsalioRichPushObject)push).setExpirationDate(new Date(object.getLong("expirationDate")));
				}
                ((ObsalioRichPushObject)push).setRichPushHtml(object.getString("richPushHtml"));
			} else if (type == ObsalioPushObject.NotificationType.URLPUSH) {
				push = new ObsalioRichPushObject();
				((ObsalioRichPushObject)push).setRichPushHtml(object.getString("urlPushUrl"));
				((ObsalioRichPushObject)push).setInjectScript(object.getString("injectRichPushScript"));
			} else {
				push = new ObsalioPushObject();
			}

			// Message details //
			if (object.has("createDate")) {
				// Dates are read as epoch milliseconds. Without createDate, the current time is
				// used.
				push.setCreateDate(new Date(object.getLong("createDate")));
			}
			else {
				push.setCreateDate(new Date());
			}
			// In case of exceptional cases, assign create date as send date.
			if (object.has("sendDate")) {
				push.setSendDate(new Date(object.getLong("sendDate")));
			}
			else {
				// Without sendDate, it equals createDate, so when both are missing both hold the
				// same current time.
				push.setSendDate(push.getCreateDate());
			}
			push.setNotificationId(object.getString("notificationId"));
			push.setMessage(object.getString("message"));
			// Every converted push is marked READ, whatever the server holds.
			push.setPushStatus(ObsalioPushObject.PushStatus.READ);
			push.setTitle(object.getString("title"));
			push.setPushType(ObsalioPushObject.NotificationType.valueOf(object.getString("pushType")));
            // A failure in the custom data is logged on its own, so the category and logo below
            // are still read.
            try {
                if(object.has("customJson")) {
                    JSONObject customDataJson = object.getJSONObject("customJson");
                    Iterator<String> keys = customDataJson.keys();
                    Map<String, String> customData = new HashMap<String, String>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // customJson values must be strings for getString. A value it cannot read
                        // abandons the whole map.
                        customData.put(key, customDataJson.getString(key));
                    }
                    push.setCustomData(customData);
                }
                if(object.has("eventCustomJson")) {
                    JSONObject customDataJson = object.getJSONObject("eventCustomJson");
                    Iterator<String> keys = customDataJson.keys();
                    Map<String, String> customData = new HashMap<String, String>();
                    while (keys.hasNext()) {
                        try {
                            String key = keys.next();
                            // eventCustomJson values go through String.valueOf, so 5 becomes "5"
                            // and a nested object becomes its JSON text. A failing key is logged
                            // and skipped.
                            customData.put(key, String.valueOf(customDataJson.get(key)));
                        }
                        catch (Exception e) {
                            Logging.error("ObsalioPushService", "Custom event data can not be read.", e);
                        }
                    }
                    push.setEventCustomData(customData);
                }
            }
            catch (Exception e) {
                Logging.error("ObsalioPushService", "Cannot read custom json for push!", e);
            }

			// category and pushLogoUrl are optional and are set only when present.
			if (object.has("category")) {
				push.setCategory(object.getString("category"));
			}
			if (object.has("pushLogoUrl")) {
				push.setLogoUrl(object.getString("pushLogoUrl"));
			}
			// Return the message
			return push;
		} catch (Exception e) {
			Logging.error("ObsalioPushService", "convertPushObject method failed", e);
		}
		return new ObsalioRichPushObject();
	}

	public static boolean isRichPush() {
		// The push type comes from ObsalioIntentService. Both "URLPUSH" and "RICH" count as rich.
		String pushType = ObsalioIntentService.getPushType();
		if (pushType != null && (pushType.equals("URLPUSH") || pushType.equals("RICH"))) {
			return true;
		}
		return false;
	}

	static boolean isURLPush() {
		String pushType = ObsalioIntentService.getPushType();
		// Only "URLPUSH" matches, so a RICH push returns false here.
		if (pushType != null && pushType.equals("URLPUSH")) {
			return true;
		}
		return false;
	}

	public static String getPushMessage() {
		return ObsalioIntentService.getMessage();
	}

	/**
	 * Handles rich push notification. If this is a rich push, it creates a new content view fills and present.
	 * @param pushActivity is the activity which will present rich push content.
	 * @return true if this push is a rich push. Otherwise false.
	 * @throws ObsalioException
	 */
    public static boolean handleRichPush(Activity pushActivity) throws ObsalioException {
        // An empty list means the WebView gets no JavaScript interfaces.
        ArrayList<ObsalioJavascriptInterface> javascriptInterfaces = new ArrayList<ObsalioJavascriptInterface>();
        return handleRichPush(pushActivity, javascriptInterfaces);
    }

	/**
	 * Handles rich push notification. If this is a rich push, it creates a new content view with the given javascript interface fills and present.
	 * @param pushActivity is the activity will present rich push content.
	 * @param javascriptInterface is a javascript interface which will be added to the new view.
	 * @return true if this push is a rich push. Otherwise false.
	 * @throws ObsalioException 
	 */
	public static boolean handleRichPush(Activity pushActivity, ObsalioJavascriptInterface javascriptInterface) throws ObsalioException {
        ArrayList<ObsalioJavascriptInterface> javascriptInterfaces = new ArrayList<ObsalioJavascriptInterface>();
        // A null interface is added to the list as given.
        javascriptInterfaces.add(javascriptInterface);
        return handleRichPush(pushActivity, javascriptInterfaces);
	}

	/**
	 * Handles rich push notification. If this is a rich push, it creates a new content view with the given javascript interface fills and present.
	 * @param pushActivity is the activity will present rich push content.
	 * @param javascriptInterfaces is a list of javascript interfaces which will be added to the new view.
	 * @return true if this push is a rich push. Otherwise false.
	 * @throws ObsalioException 
	 */
	public static boolean handleRichPush(Activity pushActivity, List<ObsalioJavascriptInterface> javascriptInterfaces) throws ObsalioException {
		// The method returns true for any rich push, even when the intent has no "obsalio_pushId"
		// extra, in which case nothing is shown.
		if (isRichPush()) {
			Bundle extras = pushActivity.getIntent().getExtras();
			if (extras != null && extras.containsKey("obsalio_pushId")) {
				String pushId = extras.getString("obsalio_pushId");
				WebView webView = new WebView(pushActivity);
				// Interfaces are attached only on API 17 (JELLY_BEAN_MR1) and later. On earlier
				// levels the list is ignored.
				if (javascriptInterfaces != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

					for(ObsalioJavascriptInterface jInterface : javascriptInterfaces){
						webView.addJavascriptInterface(jInterface.getObject(), jInterface.getName());
					}
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// The soft keyboard is kept hidden, and the WebView fills the activity's content
				// root on top of any existing views.
				pushActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				ViewGroup lay = (ViewGroup) pushActivity.findViewById(android.R.id.content);
				lay.addView(webView, params);

				// Errors from loading the content propagate to the caller after the WebView has
				// already been added.
				handleRichPushWithId(webView, pushId);
			}
			return true;
		}
		return false;
	}

	/**
	 * This method enables push message inbox over the SDK.
	 */
	public static void enablePushInbox() {
		// The API key is checked before the inbox flag is written to the local session.
		Obsalio.checkApiKey();
		ObsalioLocalSession.getInstance(Obsalio.getContext()).put("pushInboxEnabled", "pushInboxEnabled", true);
	}

	/**
	 * This method disables push message inbox over the SDK.
	 */
	public static void disablePushInbox() {
		// This writes false to the same section and key that enablePushInbox sets to true.
		Obsalio.checkApiKey();
		ObsalioLocalSession.getInstance(Obsalio.getContext()).put("pushInboxEnabled", "pushInboxEnabled", false);
	}

    public static boolean handleInteractivePush(Activity activity) {
        // A WebView is added only for an INTERACTIVE push whose clicked button has the action
        // WEB_PAGE. The value "1" reads the first button's fb_act, and any other value reads
        // sb_act.
        if ("INTERACTIVE".equals(ObsalioIntentService.getPushType())) {
            WebView webView = new WebView(activity);
            // check if it has a webpage button which is clicked
            Intent intent = activity.getIntent();
            boolean addView = false;
            if (intent.hasExtra("clickedButton")) {
                String buttonNumber = intent.getStringExtra("clickedButton");
                if (buttonNumber.equals("1")) {
                    String action = intent.getStringExtra("fb_act");
                    if ("WEB_PAGE".equals(action)) {
                        addView = true;
                    }
                }
                else {
                    String action = intent.getStringExtra("sb_act");
                    if ("WEB_PAGE".equals(action)) {
                        addView = true;
                    }
                }
            }
            // Without a clicked button or a WEB_PAGE action, the method returns false before the
            // WebView is attached.
            if (! addView) {
                return false;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            ViewGroup lay = (ViewGroup) activity.findViewById(android.R.id.content);
            lay.addView(webView, params);
            // The overload re-checks the push type and reads the page URL from the same intent.
            return handleInteractivePush(activity.getIntent(), webView);
        }
        return false;
    }

	/**
	 * Loads the clicked button's page (fb_pg or sb_pg) into the given WebView. It returns false
	 * for non-interactive pushes, non-WEB_PAGE actions, or a missing or blank URL.
	 */
	public static boolean handleInteractivePush(Intent intent, WebView webView) {
		if ("INTERACTIVE".equals(ObsalioIntentService.getPushType())) {
			String url = null;
			if (intent.hasExtra("clickedButton")) {
				String buttonNumber = intent.getStringExtra("clickedButton");
				if (buttonNumber.equals("1")) {
					String action = intent.getStringExtra("fb_act");
					if (!"WEB_PAGE".equals(action)) {
						return false;
					}
					url = intent.getStringExtra("fb_pg");
				} else {
					String action = intent.getStringExtra("sb_act");
					if (!"WEB_PAGE".equals(action)) {
						return false;
					}
					url = intent.getStringExtra("sb_pg");
				}
			}
			// With no "clickedButton" extra, url stays null and the method returns false here.
			if (!StringUtils.isNotBlank(url)) {
				return false;
			}
			// The dialog is dismissed in onPageFinished.
			final ProgressDialog progressDialog = new ProgressDialog(webView.getContext());
			progressDialog.setMessage("Loading..");
			progressDialog.show();
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					// market: links are handed to another app through ACTION_VIEW, and true stops
					// the WebView from loading them. If no app handles the link, false lets the
					// WebView try to load it. Every other scheme also returns false, so the
					// WebView loads the link itself.
					if (Uri.parse(url).getScheme().equals("market")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							// startActivity is called on the WebView's context cast to Activity,
							// so the view must be created with an Activity.
							Activity host = (Activity) view.getContext();
							host.startActivity(intent);
							return true;
						} catch (ActivityNotFoundException anfe) {
							return false;
						}
					}
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					try {
						// The isShowing check and the catch allow for a dialog that is already
						// gone when the page finishes.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			// File access is turned off. Content access is turned off on API levels above
			// GINGERBREAD_MR1 (10).
			webView.getSettings().setAllowFileAccess(false);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				webView.getSettings().setAllowContentAccess(false);
			}
			// Overview mode and a wide viewport fit the page to the screen width, and built-in
			// zoom lets the user enlarge it.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setScrollbarFadingEnabled(false);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.loadUrl(url);
			return true;
		}
		return false;
	}

	/**
	 * Saves push actions to the Obsalio server. Saves all of the actions in the {@link ObsalioPushActionButtonSetList}.
	 * @param buttonSetList includes name, button informations and activity class (contains the business logic of button).
	 * @param callback is the callback of the method.
	 */
	public static void savePushActionButtonSetInBackground(final ObsalioPushActionButtonSetList buttonSetList, ObsalioCallback<Void> callback){
		// Completion or the wrapped ObsalioException is reported to the callback through
		// BackgroundService.
		final BackgroundService<Void> service = new BackgroundService<Void>(callback) {
			@Override
			public Void run() throws ObsalioException {
				savePushActionButtonSet(buttonSetList);
				return null;
			}
		};
		BackgroundService.execute(service);
	}

	/**
	 * Saves push actions to the Obsalio server. Saves all of the actions in the {@link ObsalioPushActionButtonSetList}.
	 * @param buttonSetList includes name, button informations and activity class (contains the business logic of button).
	 * @throws ObsalioException
	 */
	public static void savePushActionButtonSet(ObsalioPushActionButtonSetList buttonSetList) throws ObsalioException {
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_ERROR, "Actions can be used over API level 15.");
		}
		AppConfig.checkServicePermission("INTERACTIVE_PUSH");

		// When the sets are unchanged, the method returns without a network call.
		if(isActionSaved(buttonSetList)){
			return;
		}
		HttpClient client = new DefaultHttpClient();
		HttpPost post = null;
		JSONObject params = new JSONObject();
		try {
			List<ObsalioPushActionButtonSet> buttonSets = buttonSetList.getButtonSets();
			JSONArray array = new JSONArray();
			// Only the first two buttons of each set are sent. A set with fewer than two buttons
			// throws, which fails the whole save.
			for(ObsalioPushActionButtonSet buttonSet : buttonSets){
				List<ObsalioPushActionButton> buttons = buttonSet.getButtons();
				ObsalioPushActionButton firstButton  = buttons.get(0);
				ObsalioPushActionButton secondButton  = buttons.get(1);
				JSONObject obj = new JSONObject();
				// putOpt skips null values, so a null name or label leaves its key out of that
				// set's object.
				obj.putOpt("n",buttonSet.getName());
				obj.putOpt("f",firstButton.getLabel());
				obj.putOpt("s",secondButton.getLabel());
				array.put(obj);
			}
			// The body has the form {"bs":[{"n":name,"f":first label,"s":second label},...]}.
			params.putOpt("bs",array);
			String url = URLConstants.PUSH_REST_URL + "/1.4/" + "saveButtonSets";
			post = new HttpPost(url);
			post.setHeader("X-obsalio-api-key", Obsalio.getSecurityToken(Obsalio.getContext()));
			post.addHeader("X-obsalio-sdk", "android");
			post.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);
			post.addHeader("Content-Type", "application/json;charset=UTF-8");
			post.setEntity(new StringEntity(params.toString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response == null) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response is null!");
			} else{
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity responseEntity = response.getEntity();
				// Unlike the other requests in this class, a null entity is an error here.
				if(responseEntity == null) {
					throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response entity is null!");
				}
				String responseStr = StringUtils.convertInputStreamToString(responseEntity.getContent());
				JSONObject json = new JSONObject(responseStr);
				if (statusCode != HttpStatus.SC_OK) {
					if (json.has("message")) {
						throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, json.getString("message"));
					} else{
						throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred while saving set. HTTP Code : " + statusCode);
					}
				}
				if (json.getInt("code") == 1000){
					// The cache is written only after the server accepts the sets, so a failed
					// save is retried on the next call.
					saveActionButtonSetsToSharedPref(buttonSetList);
				}
			}
		} catch(Exception e){
			// Every exception, including the ObsalioExceptions thrown above, is wrapped in a new
			// ObsalioException.
			throw new ObsalioException(e);
		}
	}

	/**
	 * Returns true only when every set has a cached entry that matches its activity name, both
	 * labels, both icon names and both background flags. A missing entry, a mismatch or a read
	 * error returns false at once. An empty set list returns true.
	 */
	private static boolean isActionSaved(ObsalioPushActionButtonSetList buttonSetList){
		ObsalioLocalSession nls = ObsalioLocalSession.getInstance(Obsalio.getContext());
		List<ObsalioPushActionButtonSet> buttonSets = buttonSetList.getButtonSets();
		for(ObsalioPushActionButtonSet buttonSet : buttonSets){
			try {
				String bs = nls.getString("notificationStyleActions", buttonSet.getName(), null);
				if (StringUtils.isNotBlank(bs)) {
					JSONObject obj = new JSONObject(bs);
					String fbt = obj.getString("fbt");
					String sbt = obj.getString("sbt");
					String fin = obj.getString("fbi");
					String sin = obj.getString("sbi");
					String paa = obj.getString("aa"); // previous action activity
					// The "fb_dismiss" and "sb_dismiss" keys hold the isPerformInBackground values
					// written by saveActionButtonSetsToSharedPref. They are unboxed for the ==
					// comparisons below.
					Boolean fbd = obj.getBoolean("fb_dismiss");
					Boolean sbd = obj.getBoolean("sb_dismiss");
					ObsalioPushActionButton firstButton = buttonSet.getButtons().get(0);
					ObsalioPushActionButton secondButton = buttonSet.getButtons().get(1);
					// Any single difference counts as a change. For example, renaming the second
					// label from "No" to "Later" makes the save go ahead.
					if (!((buttonSet.getActionActivity().getName().equals(paa)) && (firstButton.getLabel().equals(fbt))
							&& (secondButton.getLabel().equals(sbt)) && (firstButton.getIconName().equals(fin))
							&& (secondButton.getIconName().equals(sin))
							&& firstButton.isPerformInBackground() == fbd && secondButton.isPerformInBackground() == sbd)) {
						Logging.info("ObsalioPushService", "Action check successful! Changes detected. Creating action..");
						return false;
					}
				} else {
					Logging.info("ObsalioPushService", "Action check successful! No action found. Creating action..");
					return false;
				}
			} catch (Exception e) {
				Logging.error("ObsalioPushService", "Action check failed! Recreating action..", e);
				return false;
			}
		}
		Logging.info("ObsalioPushService", "Action check successful! No changes detected.");
		return true;
	}

	/**
	 * Stores one JSON string per set, keyed by set name under "notificationStyleActions". An
	 * example is
	 * {"fbt":"Yes","sbt":"No","fbi":"ic_yes","sbi":"ic_no","aa":"com.example.ActionActivity","fb_dismiss":false,"sb_dismiss":true}.
	 */
	private static void saveActionButtonSetsToSharedPref(ObsalioPushActionButtonSetList buttonSetList){
		ObsalioLocalSession nls = ObsalioLocalSession.getInstance(Obsalio.getContext());
		List<ObsalioPushActionButtonSet> buttonSets = buttonSetList.getButtonSets();
		for(ObsalioPushActionButtonSet buttonSet : buttonSets){
			try {
				// A set with fewer than two buttons throws here and is skipped. Because it has no
				// cached entry, isActionSaved returns false on the next call and the sets are
				// posted again.
				ObsalioPushActionButton firstButton = buttonSet.getButtons().get(0);
				ObsalioPushActionButton secondButton = buttonSet.getButtons().get(1);
				JSONObject obj = new JSONObject();
				obj.putOpt("fbt", firstButton.getLabel());
				obj.putOpt("sbt", secondButton.getLabel());
				obj.putOpt("fbi", firstButton.getIconName());
				obj.putOpt("sbi", secondButton.getIconName());
				obj.putOpt("aa", buttonSet.getActionActivity().getName());
				obj.putOpt("fb_dismiss", firstButton.isPerformInBackground());
				obj.putOpt("sb_dismiss", secondButton.isPerformInBackground());
				// Each set is written separately, so one failing set does not stop the others from
				// being saved.
				nls.put("notificationStyleActions", buttonSet.getName(), obj.toString());
			} catch(Exception e){
				Logging.error("ObsalioPushService", "Saving action failed!", e);
			}
		}
	}
}
