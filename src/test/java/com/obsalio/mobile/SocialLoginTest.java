/*
 * Tests social sign-in through the Facebook and Twitter helpers. A login makes the backend create
 * or find the account and returns the logged-in user. Logout clears both the SDK's current user
 * and the social session. The Twitter helper also signs arbitrary API requests with the account's
 * token. An account is set on the Facebook or Twitter class before each login, and the backend's
 * lastParams and lastHeaders show what was actually sent.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obsalio.facebook.Facebook;
import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.twitter.Twitter;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J6 (Facebook login) and J7 (Twitter login and signed requests).
 */
public class SocialLoginTest extends ObsalioTestCase {

	/**
	 * Builds an activity through Robolectric and runs its full setup. A fresh one is made for each
	 * login call because the login methods take an activity.
	 */
	private Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void facebookLoginRegistersAndLogsInTheAccount() throws Exception {
		// The account's first and last names are expected to become the nickname first_last in
		// lower case, as the first assertion shows.
		Facebook.setAccount(new JSONObject().put("id", "1001").put("first_name", "Grace").put("last_name", "Hopper")
				.put("email", "grace@example.com"));
		ObsalioFacebookUtils.initialize("fb-app");
		Result<ObsalioUser> login = new Result<ObsalioUser>();
		ObsalioFacebookUtils.login(activity(), new String[] { "email" }, login);
		ObsalioUser grace = login.await();
		assertEquals("grace_hopper", grace.getNickname());
		assertEquals("grace@example.com", grace.getEmail());
		assertTrue(grace.isNewUser());
		// lastParams returns an empty map for a path that was never called, so this check also
		// shows that the login request reached the backend.
		assertEquals("1001", backend.lastParams("/social/rest/site/facebookLogin").get("facebookId"));
		assertNotNull(ObsalioFacebookUtils.getFacebook().getAccessToken());

		ObsalioFacebookUtils.logout();
		assertNull(ObsalioUser.getCurrentUser());
		assertNull(ObsalioFacebookUtils.getFacebook().getAccessToken());

		Result<ObsalioUser> again = new Result<ObsalioUser>();
		// The single sign-on login completes only when authorizeCallback is given the SSO request
		// code with RESULT_OK. Until then the result's done flag stays false.
		ObsalioFacebookUtils.loginSSO(activity(), again);
		assertFalse("single sign-on waits for the Facebook app's answer", again.done);
		ObsalioFacebookUtils.authorizeCallback(ObsalioFacebookUtils.SSO_REQUEST_CODE, Activity.RESULT_OK, null);
		assertFalse("the same account is found again", again.await().isNewUser());
		// The second login asked for no email permission, so the email parameter sent is expected
		// not to be the account's address.
		assertFalse("no email was asked for", backend.lastParams("/social/rest/site/facebookLogin").get("email").contains("@example"));
	}

	@Test
	public void facebookLoginWithoutAnAccountFails() throws Exception {
		// With no account set, the failure is expected to come through the callback with the
		// Facebook error code rather than as a thrown exception.
		Facebook.setAccount(null);
		ObsalioFacebookUtils.initialize("fb-app");
		Result<ObsalioUser> login = new Result<ObsalioUser>();
		ObsalioFacebookUtils.login(activity(), login);
		assertEquals(ErrorCode.EC_FB_ERROR.getValue(), login.awaitError().getCode());
	}

	@Test
	public void twitterLoginAndSignedRequests() throws Exception {
		// The backend accepts this token pair only for consumer key ck and secret cs. The
		// three-word full name is expected to become a two-word name and a one-word surname.
		backend.addTwitterAccount("ck", "cs", "token-1", "secret-1", 42L, "alan", "Alan Mathison Turing");
		// Twitter calls go to the backend's address. BackendServer.route sends every /1.1/ path to
		// its Twitter handler before it checks for the API key header.
		Twitter.setApiUrl(backend.url());
		Twitter.setAccount("token-1", "secret-1");
		ObsalioTwitterUtils.initialize("ck", "cs");

		Result<ObsalioUser> login = new Result<ObsalioUser>();
		ObsalioTwitterUtils.login(activity(), login);
		ObsalioUser alan = login.await();
		assertEquals("alan", alan.getNickname());
		assertEquals("Alan Mathison", alan.getName());
		assertEquals("Turing", alan.getSurname());
		assertEquals("42", backend.lastParams("/social/rest/site/twitterLogin").get("twitterId"));

		// The status has a comma, an ampersand and non-ASCII characters. These must pass through
		// encoding and signing unchanged, as the echoed text shows.
		String posted = ObsalioTwitterUtils.requestPost("https://api.twitter.com/1.1/statuses/update.json",
				Collections.singletonMap("status", "Hello, world & all, café ☕"));
		assertEquals("Hello, world & all, café ☕", new JSONObject(posted).getString("text"));
		// A TreeMap keeps the query parameters sorted by name. The q value contains a space and an
		// ampersand, and the backend must decode it back to the same text.
		Map<String, String> query = new TreeMap<String, String>();
		query.put("count", "5");
		query.put("q", "café & co");
		String timeline = ObsalioTwitterUtils.requestGet(backend.url() + "/1.1/statuses/user_timeline.json", query);
		assertTrue(timeline, timeline.contains("Hello, world"));
		assertEquals("café & co", backend.lastParams("/1.1/statuses/user_timeline.json").get("q"));
		assertTrue(backend.lastHeaders("/1.1/statuses/user_timeline.json").get("authorization").startsWith("OAuth "));

		// requestSign adds an OAuth Authorization header, carrying the logged-in token, to a
		// request built outside the helper.
		HttpGet request = new HttpGet("https://api.twitter.com/1.1/account/verify_credentials.json");
		ObsalioTwitterUtils.requestSign(request);
		assertTrue(request.getFirstHeader("Authorization").getValue().contains("oauth_token=\"token-1\""));

		ObsalioTwitterUtils.logout();
		assertNull(ObsalioUser.getCurrentUser());
		// After logout the request is not signed with the account's token. The call returns the
		// authentication error in its body instead of throwing.
		String refused = ObsalioTwitterUtils.requestGet("https://api.twitter.com/1.1/account/verify_credentials.json");
		assertTrue("unsigned by the account, the stand-in refuses", refused.contains("Could not authenticate"));

		// An unknown token pair is expected to make the login fail through the callback with
		// EC_INVALID_JSON.
		Twitter.setAccount("token-unknown", "secret-unknown");
		Result<ObsalioUser> refusedLogin = new Result<ObsalioUser>();
		ObsalioTwitterUtils.login(activity(), refusedLogin);
		assertEquals("the refused credentials give no user", ErrorCode.EC_INVALID_JSON.getValue(), refusedLogin.awaitError().getCode());
	}
}
