// Stand-in for the repackaged Facebook SDK (a sign-in service that is not rebuilt here): it signs in
// the account given to Facebook.setAccount and answers the "me" request with that account.
package com.obsalio.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static JSONObject account;

	private final String appId;
	private String accessToken;
	private DialogListener pendingListener;
	private int pendingRequestCode;

	/**
	 * The account that the next sign-in completes for, as the "me" request answers it (id,
	 * first_name, last_name, username, email); null signs nobody in.
	 */
	public static void setAccount(JSONObject me) {
		account = me;
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * A negative activity code signs in at once, as the dialog did; a single sign-on code waits for
	 * authorizeCallback with that code, as the Facebook app's result did.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		if (activityCode >= 0) {
			pendingListener = listener;
			pendingRequestCode = activityCode;
		} else {
			complete(listener);
		}
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (pendingListener == null || requestCode != pendingRequestCode) {
			return;
		}
		DialogListener listener = pendingListener;
		pendingListener = null;
		if (resultCode == Activity.RESULT_OK) {
			complete(listener);
		} else {
			listener.onCancel();
		}
	}

	private void complete(DialogListener listener) {
		if (account == null) {
			listener.onError(new DialogError("No Facebook account is signed in for app " + appId));
			return;
		}
		accessToken = UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/**
	 * Answers "me" with the signed-in account's fields that params' "fields" lists.
	 */
	public String request(String graphPath, Bundle params) throws MalformedURLException, IOException {
		try {
			if (accessToken == null || account == null) {
				return new JSONObject().put("error", new JSONObject().put("message", "An active access token must be used")).toString();
			}
			if (!"me".equals(graphPath)) {
				throw new MalformedURLException("Unknown graph path: " + graphPath);
			}
			JSONObject me = new JSONObject();
			for (String field : params.getString("fields", "id").split(",")) {
				String name = field.trim();
				if (account.has(name)) {
					me.put(name, account.get(name));
				}
			}
			return me.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void asyncLogout(Context context) {
		accessToken = null;
	}
}
