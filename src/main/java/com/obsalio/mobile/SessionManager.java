/*
 * Starts a session with the backend and applies what the server sends back. initSession first gets
 * the unique device id, then on a background service posts installation, device, push and app info
 * to the session URL. It then parses the JSON reply to refresh the app config, register pop-ups,
 * store an incoming rich push and register push again when the server asks. Any failure is logged
 * and reported to the caller's callback, and it also sets up a connectivity handler that calls
 * initSession again when the network changes.
 */
package com.obsalio.mobile;

import android.os.Handler;
import android.os.Message;

import com.obsalio.mobile.util.ObsalioMobileConstants;
import com.obsalio.mobile.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for session initialization.
 * 
 */
class SessionManager {

	private static final String LOG_TAG = "Obsalio SessionManager";
	/**
	 * A single connectivity listener is shared by all retries.
	 */
	private static NetworkConnectivityListener ncl = new NetworkConnectivityListener();
	/**
	 * Created once and then reused, so it keeps the callback passed on the first failure.
	 */
	private static Handler connectionHandler;

	static void initSession(final ObsalioCallback<Void> callback) {
		initSessionInternal(new ObsalioCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// A blank reply is ignored, and the caller's callback then gets neither onSuccess
				// nor onFail.
				if (StringUtils.isNotBlank(result)) {
					try {
						Logging.info(LOG_TAG,
								"Session initialized successfully. Response is: "
										+ result);
						JSONObject resultJson = new JSONObject(result);
						// When an update is needed and cfg is present, the config is applied and
						// cached. In every other case fillAppConfig(null) runs.
						if (AppConfig.isUpdateNeeded()) {
							if (resultJson.has("cfg")) {
								JSONObject appConfig = resultJson.getJSONObject("cfg");
								AppConfig.fillAppConfig(appConfig.toString());
								AppConfig.addAppConfigToCache(appConfig.toString());
							} else {
								AppConfig.fillAppConfig(null);
							}
						} else {
							AppConfig.fillAppConfig(null);
						}

						// Pop-ups are handled only when they are enabled and the app is open. A
						// registration failure is logged and does not stop the remaining steps.
						if (ObsalioProperties.get().isPopupEnabled()
								&& AppLifeCycleTracker.isAppOpen()) {
							try {
								ObsalioPopupService.register();
							} catch (ObsalioException e) {
								Logging.error("Obsalio Popup",
										"Can not register pop-up. Details: ", e);
							}
							if (resultJson.has("popups")) {
								JSONObject popups = resultJson.getJSONObject("popups");
								if(popups != null) {
									ObsalioPopupService.handleResponse(
											popups.toString());
									if (ObsalioPopupService.mListener != null) {
										ObsalioPopupService.mListener.onReady();
									}
								}
							}
						}

						if (resultJson.has("push")) {
							JSONObject push = resultJson.getJSONObject("push");
							// The push object is kept as a string in a static field of
							// ObsalioPushService.
							ObsalioPushService.INCOMING_RICH_PUSH_JSON_STRING = push
									.toString();
						}

						if (resultJson.has("refreshGcmRegId")) {
							boolean refreshGcmId = resultJson
									.getBoolean("refreshGcmRegId");
							// Only a true flag triggers registering push again, and any exception
							// from it is logged and swallowed.
							if (refreshGcmId) {
								ObsalioProperties.get().setRefreshGcmId(
										refreshGcmId);
								try {
									ObsalioPushService.register(Obsalio
											.getContext(), ObsalioProperties
											.get().getGoogleProjectNumber(),
											ObsalioProperties.get()
													.getPushActivityClass());
								} catch (Exception e) {
									Logging.error(LOG_TAG,
											"Can not register push!", e);
								}
							}
						}

						// delegate the result to callback
						if (callback != null) {
							// This call is inside the try, so an exception thrown by the caller's
							// onSuccess is routed to onException.
							callback.onSuccess(null);
						}
					} catch (Exception e) {
						onException(e);
					}

				}
			}

			// Shared failure path for parse errors and failed requests. It logs the error, sets up
			// the connectivity retry, then reports onFail.
			private void onException(Exception e) {
				Logging.error(LOG_TAG,
						"Session initialization error! Obsalio will retry initializing once more.. ",
						e);
				// retry once the network connectivity changes
				setConnectionHandler(callback);
				if (callback != null) {
					callback.onFail(new ObsalioException(
							"Session initialization error! Obsalio will retry initializing once more.. ",
							e));
				}
			}

			@Override
			public void onFail(ObsalioException exception) {
				onException(exception);
			}
		});
	}

	private static void initSessionInternal(final ObsalioCallback<String> callback) {
		Obsalio.getUniqueDeviceId(new ObsalioCallback<String>() {
			
			@Override
			public void onSuccess(String id) {
				doInitSession(callback, id);				
			}
			
			@Override
			public void onFail(ObsalioException exception) {
				// A device-id failure skips the request and goes straight to the failure path of
				// the wrapping callback.
				callback.onFail(exception);
			}
		});
	}

	private static void doInitSession(final ObsalioCallback<String> callback,
			final String id) {
		BackgroundService<String> appConfigRetriever = new BackgroundService<String>(
				callback) {

			@Override
			public String run() throws ObsalioException {
				// The blocking HTTP request runs here, off the caller's thread, and its string
				// result or exception goes to the wrapping callback.
				return getSessionParams(id);
			}
		};
		BackgroundService.execute(appConfigRetriever);
	}

	private static String getSessionParams(String deviceId)
			throws ObsalioException {
		Map<String, Object> jsonValues = new HashMap<String, Object>();

		// Stored app info is optional. If it is absent or cannot be parsed, the body has no info
		// part.
		String appInfoStr = ObsalioLocalSession
				.getInstance(Obsalio.getContext()).getString(
						"generalSettings",
						"appInfoStr", null);

		JSONObject appInfo = null;
		try {
			if (appInfoStr != null) {
				appInfo = new JSONObject(appInfoStr);
				// cts is the current time in milliseconds, and sid comes from Session, which may
				// create a new id.
				appInfo.putOpt("cts", new Date().getTime()); 
				appInfo.put("sid", Session.getSessionId()); 
			}
		} catch (JSONException ex) {
			Logging.warn(LOG_TAG,
					"Error when converting application info to JSONObject", ex);
		}

		if (appInfo != null) {
			jsonValues.put("info", appInfo);
		}

		JSONObject data = new JSONObject();
		try {
			data.putOpt("iid", Obsalio.getInstallationID());
			data.putOpt("did", deviceId);
			// Push fields are sent only when the device is registered on the server. pid and pt
			// are added only when a push id is known.
			if (GCMRegistrar.isRegisteredOnServer(Obsalio.getContext())) {
				data.putOpt("udid", ObsalioPushService
						.getRegistrationId(Obsalio.getContext()));
				if (ObsalioIntentService.getPushId() != null) {
					data.putOpt("pid", ObsalioIntentService.getPushId());
					data.putOpt("pt", ObsalioIntentService.getPushType());
				}
				/* ADDING SOUND SUPPORT FOR PUSHES */
				data.putOpt("sounds", new JSONArray(SessionUtils.getPushSounds()));
			}
			
			// Flags are sent as strings, so true becomes "true".
			data.putOpt("inst", SessionUtils.isFirstOpen() + "");
			
			data.putOpt("cfg",
					AppConfig.isUpdateNeeded() + "");
			
			data.putOpt("popups", ObsalioProperties.get().isPopupEnabled()
					+ "");
		} catch (Exception e) {
			// A failure while filling data is logged, and the request still goes out with whatever
			// fields were already set.
			Logging.warn(LOG_TAG,
					"Invalid JSON creation while" + " initializing session..",
					e);
		}
		jsonValues.put("data", data);

		JSONObject json = new JSONObject(jsonValues);
		Logging.info(LOG_TAG, json.toString());

		String url = URLConstants.INIT_SESSION_URL;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "application/json;charset=UTF-8");
		AbstractHttpEntity entity = null;

		try {
			entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json;charset=UTF-8"));
			post.setEntity(entity);
			post.setHeader("X-obsalio-api-key",
					Obsalio.getSecurityToken(Obsalio.getContext()));
			post.addHeader("X-obsalio-sdk",
					"android");
			post.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);

			HttpResponse response = client.execute(post);
			// Only HTTP 200 returns the response body. Any other status, or any exception in this
			// block, becomes EC_HTTP_PROTOCOL_EXCEPTION with a generic message.
			if (response != null
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return ObsalioConnectionUtils.getResponseContent(response);
			} else {
				Logging.error(LOG_TAG,
						"Error! Code is="
								+ response.getStatusLine().getStatusCode());
				throw new ObsalioException(new Exception());
			}
		} catch (Exception e) {
			Logging.error(LOG_TAG, "Session can not be initialized!", e);
			throw new ObsalioException(
					ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
					"Http error occurred and session"
							+ " initialization failed. Response is invalid!");
		} finally {
			// Releases the request and shuts down the client on every path, since each call
			// creates its own DefaultHttpClient.
			if (post != null) {
				post.abort();
			}
			client.getConnectionManager().shutdown();
		}
	}

	protected static void setConnectionHandler(final ObsalioCallback<Void> callback) {
		if (connectionHandler == null) {
			connectionHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Message code 0 is the code registered with the listener below, and receiving
					// it starts initialization again.
					if (msg.what == 0) {
						initSession(callback);
					}
				}

			};
		}
		// Registered with code 0 so that the check in handleMessage matches, and listening then
		// starts on Obsalio's context.
		ncl.registerHandler(connectionHandler,
				0);
		ncl.startListening(Obsalio.getContext());
	}
}
