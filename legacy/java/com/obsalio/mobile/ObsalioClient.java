/*
 * Sends OpenSocial requests to the default Obsalio URL, building a new provider, token auth scheme
 * and client on each call from the shared static token.
 */
package com.obsalio.mobile;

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

	/**
	 * Read each time send builds a client, so a change to it applies to later requests.
	 */
	protected static String securityToken;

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
}
