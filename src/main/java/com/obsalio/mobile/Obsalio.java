package com.obsalio.mobile;

import static com.obsalio.mobile.util.ObsalioMobileConstants.*;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.obsalio.mobile.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * The entry point of the SDK. {@link #init(Context, String)} starts it with the API key, the
 * settings of {@link ObsalioProperties} and those of the app's assets/obsalio.properties: the app
 * info, exception reporting, the session with the backend, push registration and location
 * tracking.
 */
public class Obsalio {

	private static final String LOG_TAG = "Obsalio";

	protected static String securityToken;

	protected static Context appContext;

	private static String securityTokenBackup;

	/**
	 * Made by the start; it reads the installation file once and keeps the id.
	 */
	private static AppInfoCreator appInfoCreator;

	private Obsalio() {
	}

	/**
	 * Starts the SDK. A blank apiKey is taken from the apiKey entry of assets/obsalio.properties.
	 * 
	 * @param context
	 *            Application context.
	 * @param apiKey
	 *            API key of the application.
	 */
	public static void init(Context context, String apiKey) {
		setContext(context);
		ObsalioProperties properties = ObsalioProperties.get();
		Properties settings = readSettings();
		if (!StringUtils.isNotBlank(apiKey)) {
			apiKey = settings.getProperty(PROPERTIES_API_KEY);
		}
		applySettings(settings, properties);
		properties.setApiKey(apiKey);
		securityToken = apiKey;
		securityTokenBackup = null;
		ObsalioLocalSession.getInstance(appContext).put("generalSettings", "apiKey", apiKey);
		start(properties);
	}

	/**
	 * Collects the app info, then starts what the settings ask for and the session.
	 */
	private static void start(ObsalioProperties properties) {
		AppInfo appInfo = new AppInfo();
		appInfoCreator = new AppInfoCreator(appContext);
		appInfoCreator.fillAppInfo(appInfo);
		ObsalioLocalSession.getInstance(appContext).put("generalSettings", "appInfoStr", appInfo.toJSON().toString());
		if (properties.isExceptionReportingEnabled()) {
			ObsalioExceptionReporter.register();
		}
		if (properties.isPushInboxEnabled()) {
			ObsalioPushService.enablePushInbox();
		}
		SessionManager.initSession(null);
		if (StringUtils.isNotBlank(properties.getGoogleProjectNumber()) && properties.getPushActivityClass() != null) {
			try {
				ObsalioPushService.register(appContext, properties.getGoogleProjectNumber(), properties.getPushActivityClass());
			} catch (ObsalioException e) {
				Logging.error(LOG_TAG, "The device can not be registered for push notifications.", e);
			}
		}
		if (properties.isLocationTrackingEnabled()) {
			LocationChangeTracker.startLocationTracking(appContext);
		}
	}

	/**
	 * Keeps the application context so no activity is retained; a null context leaves the previous
	 * one in place.
	 */
	public static void setContext(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	public static Context getContext() {
		return appContext;
	}

	/**
	 * The token the requests carry: the API key, or the token of the user a call acts as. Without
	 * init it is read back from what the last init stored.
	 */
	public static String getSecurityToken(Context context) {
		if (securityToken == null && context != null) {
			securityToken = ObsalioLocalSession.getInstance(context).getString("generalSettings", "apiKey", null);
		}
		return securityToken;
	}

	/**
	 * The id that AppInfoCreator keeps for this installation. Before the start, as in a service
	 * that the system restarted, it is read from the installation file.
	 */
	public static String getInstallationID() {
		if (appInfoCreator == null) {
			return new AppInfoCreator(appContext).getIid();
		}
		return appInfoCreator.getIid();
	}

	/**
	 * Throws ObsalioRuntimeException when the SDK has no API key.
	 */
	public static void checkApiKey() {
		if (!StringUtils.isNotBlank(getSecurityToken(appContext))) {
			throw new ObsalioRuntimeException("Obsalio API key is missing. Call Obsalio.init(context, apiKey) first.");
		}
	}

	/**
	 * The id of this device: Android's id, else a random one, kept once made.
	 */
	public static String getUniqueDeviceId() {
		ObsalioLocalSession nls = ObsalioLocalSession.getInstance(appContext);
		String did = nls.getString("generalSettings", "appDIDStr", null);
		if (did == null) {
			did = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!StringUtils.isNotBlank(did)) {
				did = UUID.randomUUID().toString();
			}
			nls.put("generalSettings", "appDIDStr", did);
		}
		return did;
	}

	public static void getUniqueDeviceId(ObsalioCallback<String> callback) {
		callback.onSuccess(getUniqueDeviceId());
	}

	/**
	 * There is a single backup slot, so a second call before finish() loses the root token.
	 */
	static void setLoggedUserSecurityToken(String st) {
		securityTokenBackup = securityToken;
		securityToken = st;
	}

	private static void setRootSecurityToken() {
		if (securityTokenBackup != null) {
			securityToken = securityTokenBackup;
			securityTokenBackup = null;
		}
	}

	/**
	 * Restores the saved root token; does nothing when none is saved.
	 */
	static void finish() {
		setRootSecurityToken();
	}

	private static Properties readSettings() {
		Properties settings = new Properties();
		try {
			InputStream in = appContext.getAssets().open(PROPERTIES_FILE_NAME);
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logging.info(LOG_TAG, "No assets/obsalio.properties; the given settings are used.");
		}
		return settings;
	}

	/**
	 * Entries of the file override what the builder set; absent entries leave it as it is.
	 */
	private static void applySettings(Properties settings, ObsalioProperties properties) {
		String value = settings.getProperty(PROPERTIES_GOOGLE_PROJECT_NUMBER);
		if (value != null) {
			properties.setGoogleProjectNumber(value);
		}
		value = settings.getProperty(PROPERTIES_PUSH_ACTIVITY_CLASS_NAME);
		if (StringUtils.isNotBlank(value)) {
			try {
				properties.setPushActivityClass(Class.forName(value.trim()).asSubclass(Activity.class));
			} catch (ClassNotFoundException e) {
				Logging.error(LOG_TAG, "Push activity class can not be found: " + value, e);
			}
		}
		value = settings.getProperty(PROPERTIES_LOG_LEVEL);
		if (StringUtils.isNotBlank(value)) {
			Logging.setLogLevel(Logging.LogLevel.valueOf(value.trim().toUpperCase()));
		}
		value = settings.getProperty(PROPERTIES_LOCATION_ENABLED);
		if (value != null) {
			properties.setLocationTrackingEnabled(Boolean.parseBoolean(value.trim()));
		}
		value = settings.getProperty(PROPERTIES_EXCEPTION_REPORTING_ENABLED);
		if (value != null) {
			properties.setExceptionReportingEnabled(Boolean.parseBoolean(value.trim()));
		}
		value = settings.getProperty(PROPERTIES_PUSH_INBOX_ENABLED);
		if (value != null) {
			properties.setPushInboxEnabled(Boolean.parseBoolean(value.trim()));
		}
		value = settings.getProperty(PROPERTIES_POPUP_ENABLED);
		if (value != null) {
			properties.setPopupEnabled(Boolean.parseBoolean(value.trim()));
		}
		value = settings.getProperty(PROPERTIES_SUB_DOMAIN);
		if (StringUtils.isNotBlank(value)) {
			URLConstants.setObsalioSubDomain(value.trim());
		}
	}
}
