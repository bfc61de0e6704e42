/*
 * Wraps a JSON object of key-value pairs with checked writes and typed reads, and every method
 * reads or writes the shared data field, which must be non-null before any call. add checks the
 * key and the value's type, then stores it; a location is split into three suffixed string entries
 * that getObsalioGeoLocation reads back. increment collects pending counters in a "$inc"
 * sub-object. The typed getters return null, 0, 0.0 or false when a key is absent or holds another
 * type, and throw ObsalioException only when the JSON lookup fails. getObsalioMedia checks a
 * stored string against URL_PATTERN, then downloads its bytes.
 */
package com.obsalio.mobile;

import static com.obsalio.mobile.ObsalioException.ErrorCode.EC_INVALID_DATA_TYPE;
import static com.obsalio.mobile.ObsalioException.ErrorCode.EC_INVALID_KEY;
import static com.obsalio.mobile.ObsalioException.ErrorCode.EC_INVALID_URL;
import static com.obsalio.mobile.ObsalioException.ErrorCode.EC_IO_EXCEPTION;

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

public abstract class BaseContent {	
	
	JSONObject data;
	JSONObject mediaData;
	private static final String URL_PATTERN = "(http|https):\\/\\/" + "(\\w+:{0,1}\\w*@)?" + "(\\S+)"
	+ "(:[0-9]+)?" + "(\\/|\\/([\\w#!:.?+=&%@!\\-\\/]))?";

	public void add( String key, Object value ) throws ObsalioException {
		if( key == null ){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "key");
		}
		// An explicit JSON null must be passed as JSONObject.NULL, since a Java null is rejected
		// here.
		if( value == null ) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "value");
		} else if (!(value instanceof JSONObject) &&
				!(value instanceof JSONArray) &&
				!(value instanceof String) && 
				!(value instanceof Number) &&
				!(value instanceof Boolean) &&
				!(value == JSONObject.NULL) &&
				!(value instanceof Date) && 
				!(value instanceof ObsalioGeoLocation) && 
				!(value instanceof ObsalioUser) &&
				!(value instanceof byte[]) &&
				!(value instanceof Character) ) {
			// The message is the rejected value's class string, such as "class java.lang.Object".
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_DATA_TYPE, value.getClass().toString());
		} 
		try {
			// A location is stored as three string entries and nothing under the key itself: key
			// "home" with 41.0, 29.0 gives "home_obsalio_mobile_loc" = "41.0,29.0", plus latitude
			// "41.0" and longitude "29.0".
			if( value instanceof ObsalioGeoLocation ) {
				// The permission is checked before any of the three location entries is written.
				AppConfig.checkServicePermission("LOCATION_CONTENT");
				double lattitude = ((ObsalioGeoLocation)value).getLatitude();
				double longitude = ((ObsalioGeoLocation)value).getLongitude();
				String location = lattitude + "," + longitude;
				data.put(key + "_obsalio_mobile_loc", location);
				data.put( key + "_obsalio_mobile_latitude", String.valueOf(lattitude));
				data.put( key + "_obsalio_mobile_longitude", String.valueOf(longitude));
			} else if( value instanceof ObsalioUser ) {
				// A user value writes nothing into data and ignores the key; it only sets the
				// logged user's token from ObsalioUser.securityToken.
				Obsalio.setLoggedUserSecurityToken(ObsalioUser.securityToken);
			} else {
				// An existing entry under the same key is replaced; a non-finite number such as
				// Double.NaN makes org.json throw JSONException, which becomes EC_INVALID_JSON
				// below.
				data.put( key, value );
			}
		} catch (JSONException ex) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, 
					"Json with key : [" + key + "], value : [" + value + "] pairs is invalid.");
		}
	}	
	
	/**
	 * Records a pending increment rather than changing the stored value, and only Number values
	 * are accepted. Repeating a key overwrites the earlier amount instead of summing it:
	 * increment("score", 1) then increment("score", 2) leaves {"$inc":{"score":2}}.
	 */
	public void increment( String key, Object value ) throws ObsalioException {
		if( key == null ) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "key");	
		}else if( value == null ) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "value");	
		} else if (!(value instanceof Number )) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_DATA_TYPE, value.getClass().toString());	
		} 
		try {
			// If "$inc" already holds a non-object, for example after add("$inc", "x"),
			// getJSONObject throws and the call ends with EC_INVALID_JSON.
			if( data.has("$inc") ) {
				data.getJSONObject("$inc").put( key, value );
			} else {
				data.put( "$inc", new JSONObject().put(key, value));
			}
		} catch (JSONException ex) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, 
					"Json with key : [" + key + "], value : [" + value + "] pairs is invalid.");
		}
	}
	
	/**
	 * A null or missing key gives null; otherwise the raw stored object is returned, which may be
	 * JSONObject.NULL.
	 */
	public Object get( String key ) throws ObsalioException {
		if(key != null ) {
			if (data.has( key )) {
				try{
					return data.get( key );
				} catch (JSONException ex) {
					throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_KEY, 
							"Json with key [" + key + "] is invalid.");
				}
			}			
		}
		return null;
	}
	
	/**
	 * No conversion is done, so after add("age", 30), getString("age") returns null.
	 */
	public String getString( String key ) throws ObsalioException {
		if(data.has( key )) {	
			Object value = null;
			try {
				value =  data.get( key );
			} catch (JSONException ex) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_KEY, 
						"Json with key [" + key + "] is invalid.");
			}
			if(!(value instanceof String)) {
				return null;
			}else {
				return (String)value;
			}
		}
		return null;
	}
	
	/**
	 * Only an Integer instance counts, so a stored 5L or 5.0 returns 0, the same result as a
	 * missing key.
	 */
	public int getInt( String key ) throws ObsalioException {
		if(data.has( key )) {
			
			Object value = null;
			try {
				value = data.get( key );
			} catch (JSONException ex) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_KEY, 
						"Json with key [" + key + "] is invalid.");
			}
			if(!(value instanceof Integer)) {
					return 0;
			}else {
				return (Integer)value;
			}
		}
		return 0;
	}
	
	/**
	 * An Integer is widened, so a stored 7 returns 7L; a stored 2.0 returns 0.
	 */
	public long getLong( String key ) throws ObsalioException {
		if(data.has( key )) {
			Object value = null;
			try {
				value = data.get( key );
			} catch (JSONException ex) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_KEY, 
						"Json with key [" + key + "] is invalid.");
			}
			if( value instanceof Long ) {
				return (Long)value;
			} else if( value instanceof Integer ) {
				return ((Integer)value).longValue();
			} else {
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * A stored string "true" is not a Boolean and returns false.
	 */
	public boolean getBoolean( String key ) throws ObsalioException {
		if(data.has( key )) {			
			Object value = null;
			try {
				value = data.get( key );
			} catch (JSONException ex) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_KEY, 
						"Json with key [" + key + "] is invalid.");
			}
			if(!(value instanceof Boolean)) {
				return false;
			}else {
				return (Boolean)value;
			}
		}
		return false;
	}
	
	/**
	 * Only a Double instance counts, so a stored Integer 3 returns 0.0 rather than 3.0.
	 */
	public double getDouble( String key ) throws ObsalioException {
		if(data.has( key )) {
			Object value = null ;
			try {
				value = data.get( key );
			} catch (JSONException ex) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_KEY, 
						"Json with key [" + key + "] is invalid.");
			}
			if(!(value instanceof Double)) {
				return 0.0;
			}else {
				return (Double)value;
			}
		}
		return 0.0d;
	}
	
	public JSONObject getJSONObject( String key ) throws ObsalioException {
		if(data.has( key )) {
			Object value = null;
			try {
				value = data.get( key );
			} catch (JSONException ex) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_KEY, 
						"Json with key [" + key + "] is invalid.");
			}
			if(!(value instanceof JSONObject)) {
				return null;
			}else {
				return (JSONObject)value;
			}
		}
		return null;
	}
	
	public JSONArray getJSONArray( String key ) throws ObsalioException {
		if(data.has( key )) {
			Object value = null;
			try {
				value = data.get( key );
			} catch (JSONException ex) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_KEY, 
						"Json with key [" + key + "] is invalid.");
			}
			if(!(value instanceof JSONArray)) {
				return null;
			}else {
				return (JSONArray)value;
			}
		}
		return null;
	}
	
	// The stored value is a URL; the media bytes are downloaded from it.
	public ObsalioMedia getObsalioMedia(String key) throws ObsalioException {
		// A missing key or a non-string value returns null without any network access.
		if (!data.has(key)) {
			return null;
		}

		Object value;

		try {
			value = data.get(key);
		} catch (JSONException e) {
			throw new ObsalioException(EC_INVALID_KEY, "Json" + " with"
					+ " key [" + key + "] is invalid.");
		}

		if (!(value instanceof String)) {
			return null;
		}

		// The pattern is compiled anew on each call.
		final Pattern pattern = Pattern.compile(URL_PATTERN);
		final Matcher matcher = pattern.matcher((String) value);

		if (!matcher.matches()) {
			// The exception message is the key, not the URL.
			throw new ObsalioException(EC_INVALID_URL, key);
		}

		String url = (String) value;
		byte[] imageBytes = null;
		try {
			// A malformed URL becomes EC_INVALID_DATA_TYPE and a failed download becomes
			// EC_IO_EXCEPTION.
			imageBytes = HttpUtils.toByteArray(new URL(url));
		} catch (MalformedURLException e) {
			throw new ObsalioException(EC_INVALID_DATA_TYPE, e.getMessage());
		} catch (IOException e) {
			throw new ObsalioException(EC_IO_EXCEPTION, e.getMessage());
		}
		// The returned media holds both the downloaded bytes and the URL they came from.
		ObsalioMedia nm = new ObsalioMedia(imageBytes);
		nm.setUrl(url);
		return nm;
	}
	
	public ObsalioGeoLocation getObsalioGeoLocation( String key ) throws ObsalioException {
		String locKey  = key + "_obsalio_mobile_loc";
		String latKey = key + "_obsalio_mobile_latitude";
		String longKey = key + "_obsalio_mobile_longitude";
		
		// Presence is judged only by the "_obsalio_mobile_loc" entry, but the coordinates come
		// from the latitude and longitude entries. If either of those is missing, the error names
		// the loc key.
		if( data.has(locKey) ) {
			try {
				String lattitude = data.getString(latKey);
				String longitude = data.getString(longKey);
				return new ObsalioGeoLocation(Double.parseDouble(lattitude), Double.parseDouble(longitude));
			} catch (JSONException ex) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_KEY,
						"Json with key [" + locKey + "] is invalid.");
			}
		}
		return null;
	}
	
	/**
	 * The key only decides whether a user is built; its fields come from the fixed top-level keys
	 * "email", "password", "defaultNickname", "name" and "surname". Each field is set only when
	 * its key is present.
	 */
	@Deprecated
	public ObsalioUser getObsalioUser(String key) throws ObsalioException {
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
	 * Always returns a user, with no fields set when none of the five keys exist. Lookup failures
	 * map to EC_INVALID_JSON here, where the keyed version uses EC_INVALID_KEY.
	 */
	public ObsalioUser getObsalioUser() throws ObsalioException {
		ObsalioUser user = new ObsalioUser();
		try {
			if(data.has("email")) {
				user.setEmail(data.getString("email"));
			}
			if(data.has("password")) {
				user.setPassword(data.getString("password"));
			}
			if(data.has("defaultNickname")) {
				user.setNickname(data.getString("defaultNickname"));
			}
			if(data.has("name")) {
				user.setName(data.getString("name"));
			}
			if(data.has("surname")) {
				user.setSurname(data.getString("surname"));
			}
		} catch (JSONException ex) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, 
					"Json exception occurred while retrieving user information.");
		}
		return user;
	}
}
