package com.obsalio.mobile;

import android.content.Context;

import com.obsalio.mobile.util.ObsalioProvider;
import com.obsalio.mobile.util.URLConstants;

import java.io.IOException;

import org.opensocial.Client;
import org.opensocial.Request;
import org.opensocial.RequestException;
import org.opensocial.Response;
import org.opensocial.auth.SecurityTokenScheme;
import org.opensocial.providers.Provider;

public class ObsalioClient {

	protected static String securityToken;

	protected static Context appContext;

	private static String securityTokenBackup;

	/**
	 * Keeps the application context so no activity is retained; a null context leaves the previous
	 * one in place.
	 */
	public static void init(Context context, String st) {
		securityToken = st;
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	static Response send(Request request) throws RequestException, IOException {
		try {
			Provider provider = new ObsalioProvider(URLConstants.DEFAULT_OBSALIO_URL);
			SecurityTokenScheme authScheme = new SecurityTokenScheme(securityToken);
			Client client = new Client(provider, authScheme);
			return client.send(request);
		} catch (Exception e) {
			// All failures, RequestException included, surface as IOException.
			throw new IOException(e);
		}
	}
	
	static Context getContext() {
		return appContext;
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
}
