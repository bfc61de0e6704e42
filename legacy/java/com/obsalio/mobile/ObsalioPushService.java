package com.obsalio.mobile;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obsalio.mobile.util.URLConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Service class of Obsalio for PUSH.
 * 
 */
public class ObsalioPushService {
	private static final String TAG = "com.obsalio.mobile.ObsalioPushService";
	/**
	 * These hold the values from the last public register call; this class only writes them.
	 */
	static String SENDER_ID;
	static Class<? extends Activity> ACTIVITY_CLASS;
	
	/**
	 * Register device for PUSH.
	 * @param context	The context
	 * @param activityClass	The activity to handle push message
	 * @param senderId	The sender id
	 * 
	 */
	public static void register(Context context, Class<? extends Activity> activityClass, String senderId) {
		// Checked before any state is stored, so a null sender leaves SENDER_ID and ACTIVITY_CLASS
		// unchanged; activityClass itself is not checked.
		if (senderId == null) {
			throw new NullPointerException("Sender Id cannot be null");
		}
		
		SENDER_ID = senderId;
		ACTIVITY_CLASS = activityClass;
		
		GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        
        // An empty id means the device has none yet, so registration starts with the sender id. An
        // existing id is only sent to Obsalio when not yet marked as registered there.
        String regId = GCMRegistrar.getRegistrationId(context);
        if (!regId.equals("")) {
            if (!GCMRegistrar.isRegisteredOnServer(context)) {
            	registerInBackground(context, regId);
            } else {
                // Skips registration
            	Log.v(TAG, "Already registered");
            }
        } else {
            GCMRegistrar.register(context, senderId);
        }
	}
	
	/**
	 * Check whether device registered or not.
	 * @param context	The context
	 * @return	true if device registered, false otherwise.
	 * 
	 */
	public static boolean isRegistered(Context context) {
		return GCMRegistrar.isRegistered(context);
	}
	
	/**
	 * Get registration id of the device.
	 * @param context	The context
	 * @return Registration id of the device
	 * 
	 */
	public static String getRegistrationId(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}
	
	/**
	 * Register device for PUSH.
	 * @param context	The context
	 * @param regId	Registration id of the device
	 * 
	 */
	static boolean register(Context context, String regId) throws ObsalioException {

		
		// Returns true only after HTTP 200, which also marks the device as registered on the
		// server; every other outcome throws.
		boolean result = false;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = null;

		try {
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("regId", regId));
			nvp.add(new BasicNameValuePair("type", "android"));
			// Sends the token ObsalioClient holds at call time.
			nvp.add(new BasicNameValuePair("st", ObsalioClient.securityToken));

			String url = URLConstants.DEFAULT_OBSALIO_URL + "/mobimera/app/push/" + "register";
			post = new HttpPost(url);
			// The form body is encoded as UTF-8.
			post.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
			HttpResponse response = client.execute(post);

			if (response == null) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response of register push notification method is null");
			} else {
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred while registering device to get push notification with HTTP Code : " + statusCode);
				} else {
					GCMRegistrar.setRegisteredOnServer(context, true);
					result = true;
				}
			}
		}
		catch (IOException e){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while registering device to get push notification");
		}
		finally {
			// post is null if building the request threw; otherwise the request is aborted before
			// the per-call client is shut down.
			if (post != null){
				post.abort();
			}
			client.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	/**
	 * Runs the server registration off the calling thread, so register returns before it
	 * completes.
	 */
	private static void registerInBackground(final Context context, final String regId) {
		BackgroundService<Void> registerService = new BackgroundService<Void>(null) {
			@Override
			public Void run() throws ObsalioException {
				boolean registered = ObsalioPushService.register(context, regId);
				if (!registered) {
					GCMRegistrar.unregister(context);
				}
				return null;
			}
		};
		
		BackgroundService.execute(registerService);	
	}
	
	/**
	 * Unregister device.
	 * @param context	The context
	 * @param registerId	Registration id of the device
	 * 
	 */
	public static void unregister(final Context context, final String registerId) {
		
		// The server call runs in the background, so this method returns before it completes.
		BackgroundService<Void> unregisterService = new BackgroundService<Void>(null) {
			@Override
			public Void run() throws ObsalioException {
				ObsalioPushService.unregisterDevice(context, registerId);
				return null;
			}
		};
		
		BackgroundService.execute(unregisterService);	

	}
	
	private static void unregisterDevice(Context context, String registerId) throws ObsalioException {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = null;

		try {
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("regId", registerId));
			nvp.add(new BasicNameValuePair("type", "android"));
			nvp.add(new BasicNameValuePair("st", ObsalioClient.securityToken));
	
			String url = URLConstants.DEFAULT_OBSALIO_URL + "/mobimera/app/push/" + "unregister";
			post = new HttpPost(url);
			// No charset is given, so HttpClient's default ISO-8859-1 is used, unlike register's
			// UTF-8.
			post.setEntity(new UrlEncodedFormEntity(nvp));

			HttpResponse response = client.execute(post);

			if (response == null) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION, "Response of unregister push notification method is null");
			} else {
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred while unregistering device from getting push notification with HTTP Code : " + statusCode);
				} else {
					// Local state changes only after HTTP 200: the server flag is cleared first,
					// then the device is unregistered from GCM.
					GCMRegistrar.setRegisteredOnServer(context, false);
					GCMRegistrar.unregister(context);
				}
			}
		}
		catch (IOException e){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while unregistering device from getting push notification");
		}
		finally {
			if (post != null){
				post.abort();
			}
			client.getConnectionManager().shutdown();
		}

	}
}
