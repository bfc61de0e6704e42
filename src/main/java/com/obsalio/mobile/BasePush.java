package com.obsalio.mobile;

import com.obsalio.mobile.util.URLConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Base class for all push types
 */
@Deprecated
public abstract class BasePush {
	protected String message;
	
	protected List<String> deviceGroups;		
	
	protected ObsalioGeoLocation centerPoint;

	protected ObsalioGeoLocation firstPoint;
	
	protected ObsalioGeoLocation secondPoint;
		
	protected double distance;
	
	/**
	 * Three states: null sends no location, false a circle, true a box. The last of setCirclePush
	 * or setBoxPush wins, and the other's points are ignored.
	 */
	protected Boolean type = null;
	
	protected JSONObject parameter;
	
	/**
	 * Send notification to devices
	 */
	
	public abstract void sendNotification() throws ObsalioException;
	 
	/**
	 * Set the push message. Only 180 chars are allowed per message.
	 * 
	 * @param message String message to be sent which should not exceeded 180 characters
	 */
	public void setMessage(String message) throws ObsalioException {	
		// Exactly 180 characters is still accepted; length counts UTF-16 chars.
		if (message.equals("")){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_MESSAGE_EMPTY, "Message cannot be empty");
		} else if(message.length() > 180) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_PUSH_MESSAGE_LIMIT, "Message limit cannot exceed 180 characters");
		}
		this.message = message;
	}
	
	/**
	 * Set devices that will receive the push notification.
	 * 
	 * @param deviceGroups List of device group names
	 */
	public void setDeviceGroups(List<String> deviceGroups) {
		// Keeps the caller's list itself, so later addDeviceGroup calls also add to that list, and
		// getDeviceGroups returns it.
		this.deviceGroups = deviceGroups;
	}

	/**
	 * Set a device group that will receive the push notification.
	 * 
	 * @param deviceGroup Name of a device group
	 */
	public void setDeviceGroup(String deviceGroup) {
		// Replaces any existing groups with this single one.
		this.deviceGroups = new ArrayList<String>();
		this.deviceGroups.add(deviceGroup);
	}

	/**
	 * Add a device group to the list of push-receiving device groups.
	 * 
	 * @param deviceGroup A device group name
	 */
	public void addDeviceGroup(String deviceGroup) {
		if(this.deviceGroups == null){
			this.deviceGroups = new ArrayList<String>();
		}
		this.deviceGroups.add(deviceGroup);
	}
	
	/**
	 * Get message string that was set for push message 
	 */
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Get the device group list 
	 */
	public List<String> getDeviceGroups() {
		return this.deviceGroups;
	}
	
	/**
	 * Get JSONObject pair for push message
	 */
	public JSONObject getParameter() {
		return parameter;
	}
	
	/**
	 * Set JSONObject for push message
	 */
	public void setParameter(JSONObject parameter) {
		this.parameter = parameter;	
	}
	
	/**
	 * Send push notification to given proximity defined with ObsalioGeoLocation and distance
	 * 
	 * @param startLocation Location of startPoint
	 * @param distance Radius of Circle defined on the Map
	 */
	public void setCirclePush(ObsalioGeoLocation startLocation, double distance){
		this.centerPoint = startLocation;
		this.distance = distance;
		this.type = false;
	}
	
	/**
	 * Send push notification to given proximity defined with firstPoint and secondPoint
	 * 
	 * @param firstPoint First corner point that defines a Rectangle on the Map
	 * @param secondPoint Second corner point that defines a Rectangle on the Map
	 */
	public void setBoxPush(ObsalioGeoLocation firstPoint, ObsalioGeoLocation secondPoint){
		this.firstPoint = firstPoint;
		this.secondPoint = secondPoint;
		this.type = true;
	}
	 
	/**
	 * The API key, broadcast permission and message are checked before the request is built;
	 * location and segmentation permissions are checked only when those features are used.
	 */
	protected void sendPushMessage(List<String> channelList) throws ObsalioException {

		Obsalio.checkApiKey();
		
		AppConfig.checkServicePermission("PUSH_BROADCAST");
		
		if (this.message == null){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Push message cannot be null");
		}
		
        // Reassigning channels later for tags does not change "platforms", which already holds
        // this array.
        JSONArray channels = new JSONArray(channelList);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = null;

		JSONObject pushMessage = new JSONObject();
		try {
			pushMessage.put("title", "Sent from Android SDK");
			pushMessage.put("notificationMsg", this.message);
			pushMessage.put("platforms", channels);
			pushMessage.put("sid", Session.getSessionId());
			
			// If <type> is not null that means push location is set.
			if( this.type != null ) {
				AppConfig.checkServicePermission("RICHPUSH_LOCATION");
				JSONObject pushLocation = new JSONObject();
				if(type) {
					pushLocation.put("locationType", "BOX");
					// Coordinates and distance are sent as strings.
					pushLocation.put("lat1", Double.toString(firstPoint.getLatitude()));
					pushLocation.put("lng1", Double.toString(firstPoint.getLongitude()));
					pushLocation.put("lat2", Double.toString(secondPoint.getLatitude()));
					pushLocation.put("lng2", Double.toString(secondPoint.getLongitude()));
				} else {
					pushLocation.put("locationType", "CIRCLE");
					pushLocation.put("lat1", Double.toString(centerPoint.getLatitude()));
					pushLocation.put("lng1", Double.toString(centerPoint.getLongitude()));
					pushLocation.put("distance", Double.toString(distance));
				}
				pushMessage.put("pushLocation", pushLocation);
			}
			
			
			// An empty group list counts as unset: no tags are sent and no segmentation permission
			// is checked.
			if (deviceGroups != null && !deviceGroups.isEmpty()) {
				AppConfig.checkServicePermission("PUSH_SEGMENTATION");
				channels = new JSONArray(this.deviceGroups);
				pushMessage.put("tags", channels);
			}
			if (this.parameter != null) {
				pushMessage.put("customJson", this.parameter);
			}

			String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());

            // Posts to PUSH_REST_URL followed by "/1.1/notification".
            String urlString = URLConstants.PUSH_REST_URL + "/1.1/notification";

            httpPost = new HttpPost(urlString);
			httpPost.setHeader("X-obsalio-api-key", apiKey);
			httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
			httpPost.setEntity(new StringEntity(pushMessage.toString(), "UTF-8"));
			
			HttpResponse response = httpClient.execute(httpPost);
			// A push the server refuses is an error, as in ObsalioPushSender.
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
						"Http exception occurred while sending push with HTTP Code : " + statusCode);
			}
		} catch (UnsupportedEncodingException ex) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_UNSUPPORTED_ENCODING, "Encoding is not supported");
		} catch (ClientProtocolException ex) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Protocol exception occurred while sending notification to devices");
		} catch (IOException ex) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while sending notification to devices");			
		} catch (JSONException ex) {
			// A JSON build error is only logged; no request is sent and the caller gets no
			// exception.
			Logging.warn("BasePush", "JSON Convert Error", ex);
		}
	}
}
