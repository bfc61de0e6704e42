// Part of the stand-in for the Obsalio backend used by the SDK's tests and example.
package com.obsalio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** Users, their logins and tokens (A9-A16). Callers hold the server lock. */
final class UserStore {
	static final String GUEST_EMAIL = "anonymous@anonymous.com";

	static final class User {
		String id;
		String email;
		String password;
		String nickname;
		String name = "";
		String surname = "";
		String facebookId;
		String twitterId;
		JsonObject customFields = new JsonObject();
		boolean active = true;
		boolean guest;
		boolean generatedMail;
	}

	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private int lastId;
	private int lastGuest;

	User byToken(String st) {
		return st == null ? null : tokens.get(st);
	}

	private User byEmail(String email) {
		for (User u : users) {
			if (!u.guest && u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	private User newUser(String email, String nickname) {
		User u = new User();
		u.id = "u" + (++lastId);
		u.email = email;
		u.nickname = nickname;
		users.add(u);
		return u;
	}

	Reply register(Call c) {
		for (String required : new String[] { "email", "password", "nickname" }) {
			if (!c.has(required)) {
				return Reply.message(200, required + " is required");
			}
		}
		if (byEmail(c.param("email")) != null) {
			return Reply.message(200, "Email [" + c.param("email") + "] is already registered");
		}
		JsonObject fields = customFields(c);
		User u = newUser(c.param("email"), c.param("nickname"));
		u.password = c.param("password");
		u.name = orEmpty(c.param("name"));
		u.surname = orEmpty(c.param("surname"));
		if (fields != null) {
			u.customFields = fields;
		}
		return Reply.entry(profile(u));
	}

	Reply login(Call c) {
		User u = c.has("email") ? byEmail(c.param("email")) : null;
		if (u == null || u.password == null || !u.password.equals(c.param("password"))) {
			return Reply.message(400, "Email or password is wrong");
		}
		if (!u.active) {
			return Reply.message(400, "User [" + u.email + "] is not active");
		}
		return Reply.entry(session(u, false));
	}

	Reply guestLogin() {
		User u = newUser(GUEST_EMAIL, "guest-" + (++lastGuest));
		u.guest = true;
		u.generatedMail = true;
		return Reply.entry(session(u, true));
	}

	/** acting is the user of the st token; without one, the user whose email is given. */
	Reply profileUpdate(Call c, User acting) {
		User u = acting != null ? acting : (c.has("email") ? byEmail(c.param("email")) : null);
		if (u == null) {
			JsonObject error = new JsonObject();
			error.addProperty("errorMessage", "No logged-in user for this profile update");
			return Reply.entry(error);
		}
		if (!c.has("email")) {
			return Reply.message(200, "email is required");
		}
		User owner = byEmail(c.param("email"));
		if (owner != null && owner != u) {
			return Reply.empty();
		}
		JsonObject fields = customFields(c);
		u.email = c.param("email");
		u.guest = GUEST_EMAIL.equals(u.email);
		u.name = orEmpty(c.param("name"));
		u.surname = orEmpty(c.param("surname"));
		if (fields != null) {
			u.customFields = fields;
		}
		return Reply.entry(profile(u));
	}

	Reply setActive(Call c, boolean active) {
		User u = c.has("email") ? byEmail(c.param("email")) : null;
		if (u == null) {
			return Reply.message(200, "User [" + c.param("email") + "] not found");
		}
		u.active = active;
		JsonObject result = new JsonObject();
		result.addProperty("result", true);
		return Reply.entry(result);
	}

	Reply search(Call c) {
		Conditions cond = new Conditions(c.param("customCondition"));
		String text = c.has("searchText") ? c.param("searchText").toLowerCase(Locale.ROOT) : null;
		List<User> found = new ArrayList<User>();
		for (User u : users) {
			JsonObject fields = u.customFields.deepCopy();
			fields.addProperty("email", u.email);
			fields.addProperty("nickname", u.nickname);
			fields.addProperty("name", u.name);
			fields.addProperty("surname", u.surname);
			if (cond.matches(fields::get) && (text == null || contains(text, u.nickname, u.name, u.surname, u.email))) {
				found.add(u);
			}
		}
		if ("descending".equals(c.param("sortOrder"))) {
			Collections.reverse(found);
		}
		JsonArray entries = new JsonArray();
		for (User u : c.page(found)) {
			entries.add(profile(u));
		}
		return Reply.entry(entries);
	}

	/** Facebook (idParam "facebookId") and Twitter ("twitterId") logins. */
	Reply socialLogin(Call c, String idParam) {
		for (String required : new String[] { idParam, "nickname" }) {
			if (!c.has(required)) {
				return Reply.message(200, required + " is required");
			}
		}
		boolean facebook = idParam.equals("facebookId");
		String socialId = c.param(idParam);
		for (User u : users) {
			if (socialId.equals(facebook ? u.facebookId : u.twitterId)) {
				return u.active ? Reply.entry(session(u, false)) : Reply.message(400, "User [" + u.email + "] is not active");
			}
		}
		User u = c.has("email") ? byEmail(c.param("email")) : null;
		boolean created = u == null;
		if (created) {
			String email = c.has("email") ? c.param("email")
					: (facebook ? "fb-" : "tw-") + socialId + "@social.generated";
			u = newUser(email, c.param("nickname"));
			u.generatedMail = !c.has("email");
			u.name = orEmpty(c.param("name"));
			u.surname = orEmpty(c.param("surname"));
		}
		if (facebook) {
			u.facebookId = socialId;
		} else {
			u.twitterId = socialId;
		}
		return Reply.entry(session(u, created));
	}

	private JsonObject session(User u, boolean newUser) {
		String token = "ut-" + UUID.randomUUID();
		tokens.put(token, u);
		JsonObject o = new JsonObject();
		o.addProperty("st", token);
		o.addProperty("email", u.email);
		o.addProperty("nickname", u.nickname);
		o.addProperty("name", u.name);
		o.addProperty("surname", u.surname);
		o.addProperty("newUser", newUser);
		o.addProperty("generatedMail", u.generatedMail);
		o.add("customFields", u.customFields.deepCopy());
		return o;
	}

	static JsonObject profile(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		JsonArray emails = new JsonArray();
		JsonObject email = new JsonObject();
		email.addProperty("value", u.email);
		emails.add(email);
		o.add("emails", emails);
		o.addProperty("nickname", u.nickname);
		JsonObject name = new JsonObject();
		name.addProperty("givenName", u.name);
		name.addProperty("familyName", u.surname);
		o.add("name", name);
		o.add("customFields", u.customFields.deepCopy());
		return o;
	}

	private static JsonObject customFields(Call c) {
		if (!c.has("customFields")) {
			return null;
		}
		try {
			JsonElement e = JsonParser.parseString(c.param("customFields"));
			if (e.isJsonObject()) {
				return e.getAsJsonObject();
			}
		} catch (JsonParseException e) {
			// answered below
		}
		throw new IllegalArgumentException("customFields must be a JSON object");
	}

	private static boolean contains(String lowerText, String... values) {
		for (String v : values) {
			if (v != null && v.toLowerCase(Locale.ROOT).contains(lowerText)) {
				return true;
			}
		}
		return false;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
