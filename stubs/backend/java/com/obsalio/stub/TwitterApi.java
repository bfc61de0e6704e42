// Part of the stand-in for the Obsalio backend used by the SDK's tests and example: the Twitter API
// calls that the SDK's Twitter login and signed requests make, with OAuth 1.0a signatures checked.
package com.obsalio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Accounts by access token, and their statuses. Callers hold the server lock. */
final class TwitterApi {
	private static final class Account {
		String consumerKey;
		String consumerSecret;
		String tokenSecret;
		JsonObject user;
		final List<JsonObject> statuses = new ArrayList<JsonObject>();
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private long statusIds;

	void addAccount(String consumerKey, String consumerSecret, String token, String tokenSecret, long id, String screenName,
			String name) {
		Account a = new Account();
		a.consumerKey = consumerKey;
		a.consumerSecret = consumerSecret;
		a.tokenSecret = tokenSecret;
		a.user = new JsonObject();
		a.user.addProperty("id", id);
		a.user.addProperty("screen_name", screenName);
		a.user.addProperty("name", name);
		accounts.put(token, a);
	}

	Reply handle(Call c, String baseUrl) {
		Map<String, String> oauth = authorization(c.headers.get("authorization"));
		Account a = accounts.get(oauth.get("oauth_token"));
		if (a == null || !a.consumerKey.equals(oauth.get("oauth_consumer_key")) || !signed(c, baseUrl, oauth, a)) {
			return Reply.message(401, "Could not authenticate you.");
		}
		Map<String, String> params = params(c);
		switch (c.method + " " + c.path) {
		case "GET /1.1/account/verify_credentials.json":
			return Reply.ok(a.user);
		case "POST /1.1/statuses/update.json":
			String text = params.get("status");
			if (text == null || text.isEmpty()) {
				return Reply.message(400, "Missing required parameter: status.");
			}
			JsonObject status = new JsonObject();
			status.addProperty("id", ++statusIds);
			status.addProperty("text", text);
			status.add("user", a.user.deepCopy());
			a.statuses.add(0, status);
			return Reply.ok(status);
		case "GET /1.1/statuses/user_timeline.json":
			JsonArray timeline = new JsonArray();
			int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 20;
			for (JsonObject s : a.statuses.subList(0, Math.min(count, a.statuses.size()))) {
				timeline.add(s);
			}
			return Reply.ok(timeline);
		default:
			return Reply.message(404, "Sorry, that page does not exist.");
		}
	}

	/** The query parameters and, for a form body, its parameters. */
	private static Map<String, String> params(Call c) {
		Map<String, String> params = new HashMap<String, String>(c.params);
		String type = c.headers.get("content-type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			params.putAll(Call.decodeQuery(c.body));
		}
		return params;
	}

	private static Map<String, String> authorization(String header) {
		Map<String, String> oauth = new HashMap<String, String>();
		if (header == null || !header.startsWith("OAuth ")) {
			return oauth;
		}
		for (String part : header.substring(6).split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				String value = part.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
				oauth.put(part.substring(0, eq).trim(), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return oauth;
	}

	/** Checks the HMAC-SHA1 signature over the request as the client sent it. */
	private static boolean signed(Call c, String baseUrl, Map<String, String> oauth, Account a) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> p : params(c).entrySet()) {
			sorted.put(encode(p.getKey()), encode(p.getValue()));
		}
		for (Map.Entry<String, String> p : oauth.entrySet()) {
			if (!p.getKey().equals("oauth_signature") && !p.getKey().equals("realm")) {
				sorted.put(encode(p.getKey()), encode(p.getValue()));
			}
		}
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> p : sorted.entrySet()) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(p.getKey()).append('=').append(p.getValue());
		}
		String base = c.method + "&" + encode(baseUrl.toLowerCase(Locale.ROOT) + c.path) + "&" + encode(normalized.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			String key = encode(a.consumerSecret) + "&" + encode(a.tokenSecret);
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			byte[] expected = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
			String given = oauth.get("oauth_signature");
			return given != null && MessageDigest.isEqual(expected, Base64.getDecoder().decode(given));
		} catch (Exception e) {
			return false;
		}
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
