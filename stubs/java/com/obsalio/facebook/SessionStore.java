// Stand-in for the repackaged Facebook SDK (a sign-in service that is not rebuilt here): it signs in
// the account given to Facebook.setAccount and answers the "me" request with that account.
package com.obsalio.facebook;

import android.content.Context;

public class SessionStore {

	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";

	public static boolean save(Context context, Facebook session) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().putString(TOKEN, session.getAccessToken()).commit();
	}

	public static boolean restore(Context context, Facebook session) {
		session.setAccessToken(context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null));
		return session.getAccessToken() != null;
	}

	public static void clear(Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
