package com.obsalio.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.util.ObsalioMobileConstants;
import com.obsalio.mobile.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All calls are static; failed sends are cached as JSON in local storage and resent as one bulk
 * request when the connectivity handler gets message 0.
 */
public class ObsalioEvent {

	private static final String OBSALIO_EVENT_SETTINGS = "ObsalioEvent";
	private static final String APP_OPEN_TIME = "APP_OPEN_TIME";

	private ObsalioEvent() {
		// no instantiation
	}

	private static String LOG_TAG = "Obsalio Event";

	private static long CONN_MGR_TIMEOUT = 10000;

	private static int CONNECTION_TIMEOUT = 10000;
	private static int SOCKET_TIMEOUT = 30000;

	private static final String OFFLINE_EVENTS_FILE = "UNSENDED_EVENTS";
	private static final String OFFLINE_EVENTS_REMOVED = "UNSENDED_EVENTS_REMOVED";

	private static Handler connectionHandler;

	private static NetworkConnectivityListener networkConnectivityListener;

	/**
	 * Sends an event to server with the given key and null data.
	 * 
	 * @param eventKey
	 *            String key of the event. It can contain any kind of String
	 *            character but dot(.) and $ character.
	 * @throws ObsalioException
	 */
	public static void sendCustomEvent(String eventKey) throws ObsalioException {
		// "nm:" is kept for SDK events; '.' and '$' are refused anywhere in the key.
		if (eventKey != null && eventKey.length() != 0) {
			if (eventKey.startsWith("nm:")) {
				throw new ObsalioException(ErrorCode.EC_INVALID_KEY,
						"Your custom event key can not start with 'nm:', use another prefix.");
			} else if (!eventKey.contains(".") && !eventKey.contains("$")) {
				sendEvent(eventKey, null);
			} else {
				throw new ObsalioException(ErrorCode.EC_INVALID_KEY,
						"Your custom event key can not contain . or $ character");
			}
		} else {
			throw new ObsalioException(ErrorCode.EC_INVALID_KEY,
					"Your custom event key can not be null or empty.");
		}
	}

	/**
	 * Sends an event to server with the given key and data object.
	 * 
	 * @param eventKey
	 *            String key of the event. It can contain any kind of String
	 *            character except dot(.) and $ character.
	 * @param eventData
	 *            Json object which contains a dictionary of the values of the
	 *            event.
	 * @throws ObsalioException
	 */
	public static void sendCustomEventWithData(String eventKey, JSONObject eventData) throws ObsalioException {
		// A null key throws NullPointerException at startsWith; an empty key is left to
		// sendEvent's blank check.
		if (eventKey.startsWith("nm:")) {
			throw new ObsalioException(ErrorCode.EC_INVALID_KEY,
					"Your custom event key can not start with 'nm:', use another prefix.");
		} else if (!eventKey.contains(".") && !eventKey.contains("$")) {
			sendEvent(eventKey, eventData);
		} else {
			throw new ObsalioException(ErrorCode.EC_INVALID_KEY,
					"Your custom event key can not contain . or $ character");
		}
	}

	/**
	 * Sends a "TestGroupEvent" to the server which indicates the test group of
	 * the application user. Use this method in your main activity onCreate()
	 * method.<br>
	 * <br>
	 * The event data is built from the query parameters of the link the
	 * application was opened with. The event is only sent when the link's
	 * scheme starts with "nm" and its host is a Obsalio host.
	 * 
	 * @param activity
	 *            Intented activity to send test group event.
	 * 
	 *            <pre>
	 * 
	 *  ObsalioEvent.onStart(this);
	 *	ObsalioEvent.onStop(this);
	 *
	 *	ObsalioEvent.sendTestGroupEvent(this);
	 *</pre>
	 */
	public static void sendTestGroupEvent(Activity activity) {
		Intent intent = activity.getIntent();

		JSONObject eventData = new JSONObject();

		Uri myURI = intent.getData();
		// Only a link whose scheme starts with "nm" and whose host contains "obsalio.com" yields
		// the event; any other launch only logs.
		if (myURI != null && myURI.getScheme() != null && myURI.getScheme().startsWith("nm") && myURI.getHost() != null
				&& myURI.getHost().contains("obsalio.com")) {
			Set<String> parameters = myURI.getQueryParameterNames();
			for (String parameter : parameters) {
				// A parameter that cannot be added is skipped; the rest are still sent.
				try {
					eventData.put(parameter, myURI.getQueryParameter(parameter));
				} catch (JSONException e) {
					Logging.info(LOG_TAG, "Query parameter is not retrieved. Event is sent without this parameter");
				}
			}

			try {
				ObsalioEvent.sendEvent("nm:AddTestGroupEvent", eventData);
			} catch (ObsalioException e) {
				Logging.warn(LOG_TAG, "Sending event is failed.", e);
			}
		} else {
			Logging.warn(LOG_TAG, "App is not opened through the link, TestGroupEvent can not be sent.");
		}

	}

	/**
	 * Sends an event to server with the given key and data object in
	 * background.
	 * 
	 * @param eventKey
	 *            String key of the event.
	 * @param eventData
	 *            Json object which contains a dictionary of the values of the
	 *            event.
	 * @throws ObsalioException
	 */
	public static void sendEvent(String eventKey, JSONObject eventData) throws ObsalioException {
		if (!StringUtils.isNotBlank(eventKey)) {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "Event key is required!");
		}

		// Keys without the "nm:" prefix count as custom and need the CUSTOM_EVENT permission.
		if (isCustomEvent(eventKey)) {
			AppConfig.checkServicePermission("CUSTOM_EVENT");
		}

		if (eventData == null) {
			eventData = new JSONObject();
		}

		// Lifecycle, popup-shown and location events skip the popup lookup; every other key,
		// custom or "nm:", may queue related popups.
		if(!eventKey.equals("nm:CloseAppEvent") && !eventKey.equals("nm:OpenAppEvent") &&
				!eventKey.equals("nm:PopupShownEvent") && !eventKey.equals("nm:UserLocationChangedEvent")){
			ObsalioPopupService.getInstance().addEventRelatedPopupsToMapIfAny(eventKey);

		}

		// The send runs in the background, so network failures are logged and cached, never
		// thrown; only the key and permission checks can throw to the caller.
		sendEventInBackground(eventKey, eventData, Session.getSessionId());
		setConnectionHandler();
	}

	private static boolean isCustomEvent(String eventKey) {
		if (eventKey.startsWith("nm:")) {
			return false;
		} else {
			return true;
		}
	}

	private static void sendEventInBackground(final String eventKey, final JSONObject eventData,
			final String sessionId) {
		BackgroundService<Void> eventService = new BackgroundService<Void>(null) {
			@Override
			public Void run() throws ObsalioException {
				try {
					sendEventToServer(eventKey, eventData, sessionId);
				} catch (Exception e) {
					Logging.warn(LOG_TAG, "Sending event is failed.", e);
				}

				return null;
			}
		};

		BackgroundService.execute(eventService);
	}

	/**
	 * The body is {"et": key, "data": data, "info": stored app info plus "cts" (now, ms) and
	 * "sid" (read when the event was sent), "iid": installation id}. "info" is left out when
	 * nothing is stored or it cannot be parsed. No response, a non-200 status or an exception
	 * caches the whole body.
	 */
	private static void sendEventToServer(String eventKey, JSONObject eventData, String sessionId)
			throws ObsalioException {
		Map<String, Object> jsonValues = new HashMap<String, Object>();
		jsonValues.put("et", eventKey);
		jsonValues.put("data", eventData);

		String appInfoStr = ObsalioLocalSession.getInstance(getContext()).getString("generalSettings", "appInfoStr",
				null);
		JSONObject appInfo = null;
		try {
			if (appInfoStr != null) {
				appInfo = new JSONObject(appInfoStr);
				appInfo.putOpt("cts", new Date().getTime());
				appInfo.put("sid", sessionId);
			}
		} catch (JSONException ex) {
			Logging.warn(LOG_TAG, "Error when converting application info to JSONObject", ex);
		}

		if (appInfo != null) {
			jsonValues.put("info", appInfo);
		}
		jsonValues.put("iid", Obsalio.getInstallationID());

		JSONObject json = new JSONObject(jsonValues);
		Logging.info(LOG_TAG, json.toString());

		String url = URLConstants.API_OBSALIO_URL + "/event/1.0/fireEvent";
		HttpClient client = new DefaultHttpClient(getHttpParams());
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "application/json;charset=UTF-8");

		AbstractHttpEntity entity = null;
		try {
			entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			post.setEntity(entity);
			post.setHeader("X-obsalio-api-key", Obsalio.getSecurityToken(Obsalio.getContext()));
			post.addHeader("X-obsalio-sdk", "android");
			post.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);
			HttpResponse response = client.execute(post);
			if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if (response != null) {
					Logging.warn(LOG_TAG, "" + response.getStatusLine().getStatusCode());
				}

				onSendingEventFail(eventKey, json);
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Logging.info(LOG_TAG, eventKey + " sent!" + " Data :" + eventData.toString());
			}

		} catch (Exception e) {
			Logging.error(LOG_TAG, "Sending event failed!", e);
			onSendingEventFail(eventKey, json);

		} finally {
			if (post != null) {
				post.abort();
			}
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Waits at most 10 s to connect, 30 s between socket reads and 10 s for a pooled connection.
	 */
	private static HttpParams getHttpParams() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		ConnManagerParams.setTimeout(httpParams, CONN_MGR_TIMEOUT);

		return httpParams;
	}

	/**
	 * The cache is cleared only after a 200; on any failure it is kept for the next connectivity
	 * message.
	 */
	private static void sendBulkEvents(final JSONArray array) {
		BackgroundService<Void> eventService = new BackgroundService<Void>(null) {
			@Override
			public Void run() throws ObsalioException {
				String url = URLConstants.API_OBSALIO_URL + "/event/1.0/fireEvent/bulk";
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				AbstractHttpEntity entity = null;
				try {
					entity = new ByteArrayEntity(array.toString().getBytes("UTF-8"));
					entity.setContentType(new BasicHeader("Content-Type", "application/json"));
					post.setEntity(entity);
					post.setHeader("X-obsalio-api-key", Obsalio.getSecurityToken(Obsalio.getContext()));
					post.addHeader("X-obsalio-sdk", "android");
					post.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);

					HttpResponse response = client.execute(post);
					if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						if (response != null) {
							Logging.warn(LOG_TAG, "" + response.getStatusLine().getStatusCode());
						}
					} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Logging.info(LOG_TAG, "Bulk event sent!" + " Data :" + array.toString());
						removeOfflineEvents();
					}

				} catch (Exception e) {
					Logging.error(LOG_TAG, "Sending bulk event failed!", e);

				} finally {
					if (post != null) {
						post.abort();
					}
					client.getConnectionManager().shutdown();
				}

				return null;
			}
		};

		BackgroundService.execute(eventService);
	}

	@Deprecated
	public static void sendPushClickedEvent(Intent intent) {
		if (intent != null) {

			intent.removeExtra("obsalio_push_type");
			intent.removeExtra("sip");
			intent.removeExtra("obsalio_vibration");
			intent.removeExtra("obsalio_sound_path");

			String eventPushMessage = intent.getStringExtra("push_clicked");
			// Removing the marker means a second call with the same intent sends nothing.
			if (eventPushMessage != null && eventPushMessage.equals("push_clicked")) {
				intent.removeExtra("push_clicked");
				sendPushClickedEventInternal(intent);
			}
		}
	}

	protected static void sendPushClickedEventInternal(Intent intent) {

		JSONObject eventData = new JSONObject();
		try {
			if (AppUtils.isAppOpen()) {
				eventData.put("as", "1");
			}

			// A pressed button sets "as" to "1" even if the app is not open. clickedButton must be
			// an integer string, or parseInt throws and no event is sent.
			if (intent.hasExtra("clickedButton")) {
				eventData.put("btn", Integer.parseInt(intent.getStringExtra("clickedButton")));
				eventData.put("as", "1");
			}

			eventData.put("pid", intent.getStringExtra("obsalio_pushId"));
			eventData.put("pt", intent.getStringExtra("obsalio_push_type"));

			ObsalioEvent.sendEvent("nm:PushClickedEvent", eventData);
		} catch (Exception e) {
			Logging.warn(LOG_TAG, "Error when sending app open analytic for push click.", e);
		}

	}

	private static void sendAppOpenedEventInternal(boolean comesFromPush, Intent intent) {
		JSONObject eventData = new JSONObject();
		try {
			if (comesFromPush) {
				if (intent.hasExtra("clickedButton")) {
					eventData.put("btn", Integer.parseInt(intent.getStringExtra("clickedButton")));
				}
				eventData.put("pid", intent.getStringExtra("obsalio_pushId"));
				eventData.put("pt", intent.getStringExtra("obsalio_push_type"));
			}
			sendEvent("nm:OpenAppEvent", eventData);
		} catch (Exception e) {
			Logging.warn(LOG_TAG, "Sending app open event is failed.", e);
		}
	}

	/**
	 * Call this method from onStart() of your main activity. It tracks the
	 * application life cycle information and send it to Obsalio server in
	 * background.
	 * 
	 * <pre>
	 * protected void onStart() {
	 * 	super.onStart();
	 * 	ObsalioEvent.onStart(this);
	 * }
	 * </pre>
	 * 
	 * @param context
	 *            Activity which starts first for the current instance of the
	 *            application.
	 */
	public static void onStart(Activity context) {
		checkActivity(context);

		AppLifeCycleTracker.getInstance().onStart(context);
	}

	/**
	 * Call this method from onStop() of your main activity. It tracks the
	 * application life cycle information and send it to Obsalio server in
	 * background.
	 * 
	 * <pre>
	 * protected void onStop() {
	 * 	super.onStop();
	 * 	ObsalioEvent.onStop(this);
	 * }
	 * </pre>
	 * 
	 * @param context
	 *            Activity which starts first for the current instance of the
	 *            application.
	 */
	public static void onStop(Activity context) {
		checkActivity(context);

		AppLifeCycleTracker.getInstance().onStop(context);
	}

	/**
	 * A null activity throws the unchecked ObsalioRuntimeException, not ObsalioException.
	 */
	private static void checkActivity(Activity activity) {
		if (activity == null) {
			throw new ObsalioRuntimeException("Activity can not be null in onStart and onStop methods of ObsalioEvent!");
		}
	}

	protected static void sendAppOpenedEvent(boolean comesFromPush, Intent intent) {
		sendAppOpenedEventInternal(comesFromPush, intent);
	}

	protected static void sendAppClosedEventInternal(long appOpenTime, long appCloseTime,
			Map<String, AppLifeCycleTracker.ActivityStats> timeInActivityMap) {
		JSONObject eventData = new JSONObject();

		// An open time of 0 means unknown. Duration is whole seconds: opened at 1000 ms, closed at
		// 62500 ms gives 61. Sessions under a second still send the event, without fields.
		if (appOpenTime != 0l) {
			Long timeInApp = (appCloseTime - appOpenTime) / 1000l;
			if (timeInApp > 0l) {
				try {
					eventData.put("tas", timeInApp);
					eventData.put("tips", convertActivityStatsIntoJson(timeInActivityMap));
				} catch (JSONException e) {
					Logging.warn(LOG_TAG, "Sending event is failed. Invalid JSON.", e);
				}
			}
		}

		try {
			ObsalioEvent.sendEvent("nm:CloseAppEvent", eventData);
		} catch (ObsalioException e) {
			Logging.warn(LOG_TAG, "Sending event is failed.", e);
		}
	}

	private static JSONArray convertActivityStatsIntoJson(Map<String, AppLifeCycleTracker.ActivityStats> activityStats) {
		Set<String> keys = activityStats.keySet();
		JSONArray activityInfo = new JSONArray();
		for (String key : keys) {
			try {
				JSONObject object = new JSONObject();
				// Each entry is a one-key object, activity name to whole seconds; 1999 ms
				// truncates to 1.
				object.put(key, activityStats.get(key).totalTimeInActivity / 1000l);
				activityInfo.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return activityInfo;
	}

	private static void onSendingEventFail(String eventKey, JSONObject json) {
		Logging.error(LOG_TAG, eventKey + " can not be sent!");
		saveEventToCache(json);
	}

	/**
	 * The handler and listener are created once and linked under what code 0, which handleMessage
	 * checks; startListening still runs on every sendEvent. The no-argument Handler binds to the
	 * calling thread's Looper, so the first sendEvent must run on a thread that has one.
	 */
	private static void setConnectionHandler() {
		if (connectionHandler == null) {
			connectionHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The first message ever handled discards the cache and records that in
					// OFFLINE_EVENTS_REMOVED without sending it; only later messages resend the
					// cache, and only when it is non-empty.
					if (msg.what == 0) {
						ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(getContext());
						boolean eventsRemoved = localSession.getBoolean(OFFLINE_EVENTS_REMOVED,
								OFFLINE_EVENTS_REMOVED, false);
						if (!eventsRemoved) {
							removeOfflineEvents();
							localSession.put(OFFLINE_EVENTS_REMOVED, OFFLINE_EVENTS_REMOVED, true);
						} else {
							JSONArray array = getOfflineEvents();
							if (array.length() > 0) {
								sendBulkEvents(array);
							}
						}
					}
				}
			};
		}

		if (networkConnectivityListener == null) {
			networkConnectivityListener = new NetworkConnectivityListener();
			networkConnectivityListener.registerHandler(connectionHandler, 0);
		}

		networkConnectivityListener.startListening(getContext());
	}

	/**
	 * A blank or unparsable stored value yields an empty array, never null.
	 */
	private static JSONArray getOfflineEvents() {
		JSONArray events = new JSONArray();
		String eventArrayStr = ObsalioLocalSession.getInstance(getContext()).getString(OFFLINE_EVENTS_FILE,
				OFFLINE_EVENTS_FILE, null);
		if (StringUtils.isNotBlank(eventArrayStr)) {
			try {
				events = new JSONArray(eventArrayStr);
			} catch (JSONException e) {
				events = new JSONArray();
			}
		}

		return events;
	}

	/**
	 * Clear the events which can not be send due to offline connectivity or
	 * some failures.
	 */
	public static void removeOfflineEvents() {
		ObsalioLocalSession.getInstance(getContext()).clearAttributes(OFFLINE_EVENTS_FILE);
	}

	@Deprecated
	public static void clearUnSendedEvents() {
		removeOfflineEvents();
	}

	private static void saveEventToCache(JSONObject json) {
		try {
			String eventArrayStr = ObsalioLocalSession.getInstance(getContext()).getString(OFFLINE_EVENTS_FILE,
					OFFLINE_EVENTS_FILE, null);
			JSONArray eventArray = new JSONArray();
			if (StringUtils.isNotBlank(eventArrayStr)) {
				eventArray = new JSONArray(eventArrayStr);
			}
			eventArray.put(json);
			// The newest event is appended before the size check, so the cache holds at most 50:
			// 50 stored plus 1 new makes 51, trimmed back to 50 by dropping the oldest.
			if (eventArray.length() > 50) {
				eventArray = removeExpiredEventFromCache(eventArray);
			}

			ObsalioLocalSession.getInstance(getContext()).put(OFFLINE_EVENTS_FILE, OFFLINE_EVENTS_FILE,
					eventArray.toString());

		} catch (JSONException e) {
			Logging.error(LOG_TAG, "Event cannot be saved to cache!", e);
		}
	}

	/**
	 * Only index 0 is dropped, which is the oldest because saveEventToCache appends at the end; no
	 * event time is looked at.
	 */
	private static JSONArray removeExpiredEventFromCache(JSONArray eventArray) throws JSONException {
		JSONArray newArray = new JSONArray();
		for (int i = 1; i < eventArray.length(); i++) {
			newArray.put(eventArray.get(i));
		}

		Logging.info(LOG_TAG, "New array size: " + newArray.length());

		return newArray;
	}

	private static Context getContext() {
		return Obsalio.getContext();
	}

	/**
	 * Returns 0 when nothing is stored, which sendAppClosedEventInternal treats as an unknown open
	 * time.
	 */
	protected static long getAppOpenTime() {
		return ObsalioLocalSession.getInstance(getContext()).getLong(OBSALIO_EVENT_SETTINGS, APP_OPEN_TIME,
				0l);
	}

}
