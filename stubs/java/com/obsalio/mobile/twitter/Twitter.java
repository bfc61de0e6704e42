// Stand-in for the Twitter sign-in client (a sign-in service that is not rebuilt here): it signs in
// the account given to Twitter.setAccount, and its consumer is signpost's, so requests are really signed.
package com.obsalio.mobile.twitter;

import android.app.Activity;
import android.os.Bundle;

import java.net.URI;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpRequest;

import org.apache.http.client.methods.HttpRequestBase;

public class Twitter {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onTwitterError(TwitterError e);

		void onCancel();
	}

	private static final String TWITTER_API = "https://api.twitter.com";

	private static String apiUrl = TWITTER_API;
	private static String accountAccessToken;
	private static String accountSecretToken;

	private final CommonsHttpOAuthConsumer consumer;
	private String accessToken;
	private String secretToken;

	/**
	 * The account that the next sign-in completes for, as its OAuth access token and secret; null
	 * signs nobody in.
	 */
	public static void setAccount(String accessToken, String secretToken) {
		accountAccessToken = accessToken;
		accountSecretToken = secretToken;
	}

	/**
	 * The setting that points requests to https://api.twitter.com at another address, such as
	 * http://127.0.0.1:PORT of a stand-in on this machine.
	 */
	public static void setApiUrl(String url) {
		apiUrl = url;
	}

	public Twitter(String consumerKey, String consumerSecret) {
		consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret) {
			private static final long serialVersionUID = 1L;

			@Override
			public synchronized HttpRequest sign(Object request) throws OAuthMessageSignerException,
					OAuthExpectationFailedException, OAuthCommunicationException {
				HttpRequestBase httpRequest = (HttpRequestBase) request;
				String uri = httpRequest.getURI().toString();
				if (uri.startsWith(TWITTER_API)) {
					httpRequest.setURI(URI.create(apiUrl + uri.substring(TWITTER_API.length())));
				}
				return super.sign(request);
			}
		};
	}

	public void authorize(Activity activity, DialogListener listener) {
		if (accountAccessToken == null || accountSecretToken == null) {
			listener.onTwitterError(new TwitterError("No Twitter account is signed in."));
			return;
		}
		setAccessToken(accountAccessToken);
		setSecretToken(accountSecretToken);
		consumer.setTokenWithSecret(accessToken, secretToken);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("secret_token", secretToken);
		listener.onComplete(values);
	}

	public CommonsHttpOAuthConsumer getConsumer() {
		return consumer;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getSecretToken() {
		return secretToken;
	}

	public void setSecretToken(String secretToken) {
		this.secretToken = secretToken;
	}

	public boolean isSessionValid() {
		return accessToken != null && secretToken != null;
	}
}
