package com.obsalio.mobile;

import static com.obsalio.mobile.ObsalioException.ErrorCode.EC_INVALID_DATA_TYPE;
import static com.obsalio.mobile.ObsalioException.ErrorCode.EC_INVALID_JSON;
import static com.obsalio.mobile.ObsalioException.ErrorCode.EC_INVALID_KEY;
import static com.obsalio.mobile.ObsalioException.ErrorCode.EC_INVALID_URL;
import static com.obsalio.mobile.ObsalioException.ErrorCode.EC_IO_EXCEPTION;
import static com.obsalio.mobile.ObsalioException.ErrorCode.EC_NULL_EXCEPTION;

import com.obsalio.mobile.util.HttpUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must set data and mediaData before add or any getter is used.
 */
abstract class BaseContent {

	JSONObject data;
	JSONObject mediaData;
	private static final String URL_PATTERN = "(http|https):\\/\\/" + "(\\w+:{0,1}\\w*@)?" + "(\\S+)"
	+ "(:[0-9]+)?" + "(\\/|\\/([\\w#!:.?+=&%@!\\-\\/]))?";

	public void add(String key, Object value) throws ObsalioException {
		if (key == null) {
			throw new ObsalioException(EC_NULL_EXCEPTION, "key");
		}

		if (value == null) {
			throw new ObsalioException(EC_NULL_EXCEPTION, "value");
		}

		// Any other type, including collections and maps, is rejected with EC_INVALID_DATA_TYPE
		// and the class name.
		if (value instanceof JSONObject || value instanceof JSONArray
				|| value instanceof String || value instanceof Number
				|| value instanceof Boolean || value == JSONObject.NULL
				|| value instanceof Date || value instanceof ObsalioMedia 
				|| value instanceof ObsalioGeoLocation || value instanceof ObsalioUser
				|| value instanceof byte[]) {

			try {
				// A location is stored as three string entries and nothing under key itself, e.g.
				// 41.0 and 29.0 give "41.0,29.0", "41.0" and "29.0" under the three suffixed keys.
				if (value instanceof ObsalioGeoLocation) {
					double lattitude = ((ObsalioGeoLocation)value).getLatitude();
					double longitude = ((ObsalioGeoLocation)value).getLongitude();
					String location = String.valueOf(lattitude) + "," + String.valueOf(longitude);
					data.put(key + "" + "_obsalio_mobile_loc", location);
					data.put(key + "" + "_obsalio_mobile_latitude", String.valueOf(lattitude));
					data.put(key + "" + "_obsalio_mobile_longitude", String.valueOf(longitude));
				} else if (value instanceof ObsalioUser) {
					// A user value is not stored; it only swaps the client's security token,
					// keeping the previous one until ObsalioClient.finish().
					ObsalioClient.setLoggedUserSecurityToken(ObsalioUser.securityToken);
				} else if (value instanceof ObsalioMedia) {
					// Media goes to mediaData, so it is invisible to get and the typed getters.
					mediaData.put(key, value);
				} else {
					data.put(key, value);
				}
			} catch (JSONException tx) {
				throw new ObsalioException(EC_INVALID_JSON, "Json" + " with"
						+ " key : [" + key + "], value : [" + value
						+ "] pairs is invalid.");
			}

		} else {
			throw new ObsalioException(EC_INVALID_DATA_TYPE, value.getClass()
					.toString());
		}
	}

	public Object get(String key) throws ObsalioException {
		// A null or missing key yields null rather than an error.
		if (key == null || !data.has(key)) {
			return null;
		}

		try {
			return data.get(key);
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with"
					+ " key [" + key + "] is invalid.");
		}
	}

	/**
	 * Missing keys and values of another type both yield null; no conversion is attempted.
	 */
	public String getString(String key) throws ObsalioException {
		if (!data.has(key)) {
			return null;
		}

		Object obj;

		try {
			obj = data.get(key);
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with" + " key ["
					+ key + "] is invalid.");
		}

		if (!(obj instanceof String)) {
			return null;
		}

		return (String) obj;
	}

	public int getInt(String key) throws ObsalioException {
		if (!data.has(key)) {
			return 0;
		}

		Object obj;

		try {
			obj = data.get(key);
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with" + " key ["
					+ key + "] is invalid.");
		}

		// Only an Integer matches; a Long or Double stored here returns 0, not a converted value.
		if (!(obj instanceof Integer)) {
			return 0;
		}

		return (Integer) obj;
	}

	public long getLong(String key) throws ObsalioException {
		if (!data.has(key)) {
			return 0L;
		}

		Object obj;

		try {
			obj = data.get(key);
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with" + " key ["
					+ key + "] is invalid.");
		}

		// An Integer stored here returns 0L, not its widened value.
		if (!(obj instanceof Long)) {
			return 0L;
		}

		return (Long) obj;
	}

	public boolean getBoolean(String key) throws ObsalioException {
		if (!data.has(key)) {
			return false;
		}
		Object obj;
		try {
			obj = data.get(key);
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with" + " key ["
					+ key + "] is invalid.");
		}
		if (!(obj instanceof Boolean)) {
			return false;
		}
		return (Boolean) obj;
	}

	public double getDouble(String key) throws ObsalioException {
		if (!data.has(key)) {
			return 0d;
		}
		Object obj;
		try {
			obj = data.get(key);
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with"
					+ " key [" + key + "] is invalid.");
		}
		// An Integer or Long stored here returns 0, not its converted value.
		if (!(obj instanceof Double)) {
			return 0d;
		}
		return (Double) obj;
	}

	public JSONObject getJSONObject(String key) throws ObsalioException {
		if (!data.has(key)) {
			return null;
		}

		Object obj;

		try {
			obj = data.get(key);
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with"
					+ " key [" + key + "] is invalid.");
		}

		if (!(obj instanceof JSONObject)) {
			return null;
		}

		return (JSONObject) obj;
	}

	public JSONArray getJSONArray(String key) throws ObsalioException {
		if (!data.has(key)) {
			return null;
		}

		Object obj;

		try {
			obj = data.get(key);
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with"
					+ " key [" + key + "] is invalid.");
		}

		if (!(obj instanceof JSONArray)) {
			return null;
		}

		return (JSONArray) obj;
	}

	// The stored value is a URL; the media bytes are downloaded from it.
	public ObsalioMedia getObsalioMedia(String key) throws ObsalioException {
		if (!data.has(key)) {
			return null;
		}

		Object obj;

		try {
			obj = data.get(key);
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with"
					+ " key [" + key + "] is invalid.");
		}

		if (!(obj instanceof String)) {
			return null;
		}

		// A string that fails the URL pattern throws EC_INVALID_URL before any network access.
		final Pattern pattern = Pattern.compile(URL_PATTERN);
		final Matcher matcher = pattern.matcher((String) obj);

		if (!matcher.matches()) {
			throw new ObsalioException(EC_INVALID_URL, key);
		}

		String url = (String) obj;
		byte[] imageBytes = null;
		try {
			// Downloads synchronously, so call this off the UI thread, e.g. from
			// BackgroundService.run().
			imageBytes = HttpUtils.toByteArray(new URL(url));
		} catch (MalformedURLException e) {
			throw new ObsalioException(EC_INVALID_DATA_TYPE, e.getMessage());
		} catch (IOException e) {
			throw new ObsalioException(EC_IO_EXCEPTION, e.getMessage());
		}
		ObsalioMedia nm = new ObsalioMedia(imageBytes);
		nm.setUrl(url);
		return nm;
	}

	public ObsalioGeoLocation getObsalioGeoLocation(String key) throws ObsalioException {
		String locationKey = key + "" + "_obsalio_mobile_loc";
		String lattitudeKey = key + "" + "_obsalio_mobile_latitude";
		String longitudeKey = key + "" + "_obsalio_mobile_longitude";
		// Presence is judged by the location entry alone; a missing latitude or longitude entry
		// then throws EC_INVALID_KEY naming the location key.
		if (!data.has(locationKey)) {
			return null;
		}

		try {
			String lattitude = data.getString(lattitudeKey);
			String longitude = data.getString(longitudeKey);
			ObsalioGeoLocation geoLocation = new ObsalioGeoLocation(Double.parseDouble(lattitude), Double.parseDouble(longitude));
			return geoLocation;
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with"
					+ " key [" + locationKey + "] is invalid.");
		}
	}
	
	@Deprecated
	public ObsalioUser getObsalioUser(String key) throws ObsalioException {
		// key only gates presence; the fields are read from fixed top-level keys, not from the
		// value under key.
		if (!data.has(key)) {
			return null;
		}
		ObsalioUser user = new ObsalioUser();
		try {
			if(data.has("email")){
				user.setEmail(data.getString("email"));
			}
			if(data.has("password")){
				user.setPassword(data.getString("password"));
			}
			if(data.has("defaultNickname")){
				user.setNickname(data.getString("defaultNickname"));
			}
			if(data.has("name")){
				user.setName(data.getString("name"));
			}
			if(data.has("surname")){
				user.setSurname(data.getString("surname"));
			}
			return user;
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with"
					+ " key [" + key + "] is invalid.");
		}
	}
	
	/**
	 * Fields absent from data are left unset, so empty data yields a user with nothing set.
	 */
	public ObsalioUser getObsalioUser() throws ObsalioException {
		ObsalioUser user = new ObsalioUser();
		try {
			if(data.has("email")){
				user.setEmail(data.getString("email"));
			}
			if(data.has("password")){
				user.setPassword(data.getString("password"));
			}
			if(data.has("defaultNickname")){
				user.setNickname(data.getString("defaultNickname"));
			}
			if(data.has("name")){
				user.setName(data.getString("name"));
			}
			if(data.has("surname")){
				user.setSurname(data.getString("surname"));
			}
			return user;
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_JSON, "Json exception occurred while retrieving user information.");
		}
	}

}
