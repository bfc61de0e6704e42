/*
 * Collects device and app details as string entries of one JSON object, with each setter writing
 * under its own fixed key. toJSON hands back that same object rather than a copy, so setters
 * called afterwards change what callers already hold.
 */
package com.obsalio.mobile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app details that AppInfoCreator collects; toJSON gives one key per field, the
 * form kept under generalSettings/appInfoStr and sent as an event's "info".
 */
class AppInfo {

	/**
	 * Setting a key a second time keeps only the last value.
	 */
	private final JSONObject json = new JSONObject();

	/**
	 * A JSONException from put is only logged, so a setter never throws and its caller is not told
	 * when a value was not stored.
	 */
	private void set(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logging.warn("AppInfo", "Can not set " + key, e);
		}
	}

	void setIid(String iid) {
		set("iid", iid);
	}

	void setDid(String did) {
		set("did", did);
	}

	void setLocation(String location) {
		set("loc", location);
	}

	void setAppVersion(String appVersion) {
		set("appVersion", appVersion);
	}

	void setResolution(String resolution) {
		set("resolution", resolution);
	}

	void setOperator(String operator) {
		set("operator", operator);
	}

	void setConnType(String connType) {
		set("connType", connType);
	}

	void setClientIp(String clientIp) {
		set("clientIp", clientIp);
	}

	void setOsVersion(String osVersion) {
		set("osVersion", osVersion);
	}

	void setLocale(String locale) {
		set("locale", locale);
	}

	void setTimeZone(String timeZone) {
		set("timeZone", timeZone);
	}

	void setDeviceName(String deviceName) {
		set("deviceName", deviceName);
	}

	void setPackageName(String packageName) {
		set("packageName", packageName);
	}

	void setAppName(String appName) {
		set("appName", appName);
	}

	void setOrientation(String orientation) {
		set("orientation", orientation);
	}

	JSONObject toJSON() {
		return json;
	}
}
