// Part of the stand-in for the Obsalio backend used by the SDK's tests and example.
package com.obsalio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Device registrations, tags, notifications, pop-ups and button sets (A17-A21b, A28-A30). Callers hold the server lock. */
final class PushStore {
	private static final String[] PUSH_FIELDS = { "pushType", "notificationId", "title", "message", "createDate",
			"sendDate", "expirationDate", "richPushHtml", "urlPushUrl", "injectRichPushScript", "customJson",
			"eventCustomJson", "category", "pushLogoUrl" };
	private static final String[] DEVICE_FIELDS = { "iid", "did", "platform", "timeZoneHourOffset", "isInteractive",
			"latestLocation" };

	private final Map<String, JsonObject> registrations = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> notifications = new ArrayList<JsonObject>();
	private final List<JsonObject> popups = new ArrayList<JsonObject>();
	private final JsonObject buttonSets = new JsonObject();
	private int lastId;

	Reply register(JsonObject body) {
		String id = string(body, "registrationId");
		if (id == null || id.isBlank()) {
			return Reply.message(400, "registrationId is required");
		}
		JsonObject reg = registrations.get(id);
		if (reg == null) {
			reg = new JsonObject();
			reg.addProperty("registrationId", id);
			reg.add("tags", new JsonArray());
			reg.add("customFields", new JsonObject());
			registrations.put(id, reg);
		}
		for (String field : DEVICE_FIELDS) {
			if (body.has(field)) {
				reg.add(field, body.get(field).deepCopy());
			}
		}
		JsonArray tags = "true".equals(string(body, "overrideTags")) ? new JsonArray() : reg.getAsJsonArray("tags");
		if (body.has("tags") && body.get("tags").isJsonArray()) {
			for (JsonElement tag : body.getAsJsonArray("tags")) {
				if (!tags.contains(tag)) {
					tags.add(tag);
				}
			}
		}
		reg.add("tags", tags);
		if (body.has("customFields") && body.get("customFields").isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("customFields").entrySet()) {
				reg.getAsJsonObject("customFields").add(e.getKey(), e.getValue().deepCopy());
			}
		}
		return Reply.code(1000, "OK");
	}

	Reply unregister(String id, Call c) {
		JsonObject reg = registrations.get(id);
		if (reg == null) {
			return Reply.code(2000, "Registration [" + id + "] not found");
		}
		if (c.has("tags")) {
			for (JsonElement tag : jsonArray(c.param("tags"), "tags")) {
				reg.getAsJsonArray("tags").remove(tag);
			}
		} else {
			registrations.remove(id);
		}
		return Reply.code(1000, null);
	}

	Reply registrationDetail(String id) {
		JsonObject reg = registrations.get(id);
		if (reg == null) {
			return Reply.code(2000, "Registration [" + id + "] not found");
		}
		JsonObject out = new JsonObject();
		out.addProperty("registrationId", id);
		JsonElement loc = reg.get("latestLocation");
		if (loc != null && loc.isJsonArray() && loc.getAsJsonArray().size() == 2) {
			JsonObject latLng = new JsonObject();
			latLng.add("latitude", loc.getAsJsonArray().get(0));
			latLng.add("longitude", loc.getAsJsonArray().get(1));
			out.add("latestLocation", latLng);
		}
		out.add("tags", reg.get("tags").deepCopy());
		out.add("customFields", reg.get("customFields").deepCopy());
		JsonObject result = new JsonObject();
		result.add("registration", out);
		return result(result);
	}

	Reply tags(Call c) {
		Set<String> names = new TreeSet<String>();
		for (JsonObject reg : registrations.values()) {
			for (JsonElement tag : reg.getAsJsonArray("tags")) {
				names.add(tag.getAsString());
			}
		}
		JsonArray list = new JsonArray();
		for (String name : c.page(new ArrayList<String>(names))) {
			JsonObject tag = new JsonObject();
			tag.addProperty("name", name);
			list.add(tag);
		}
		JsonObject result = new JsonObject();
		result.add("tag", list);
		return result(result);
	}

	/** A21: {target, notification: {title, notificationMsg, ...}, sid}. */
	Reply send(JsonObject body) {
		JsonObject n = body.has("notification") && body.get("notification").isJsonObject()
				? body.getAsJsonObject("notification") : new JsonObject();
		if (string(n, "notificationMsg") == null) {
			return Reply.message(400, "notificationMsg is required");
		}
		JsonObject target = body.has("target") && body.get("target").isJsonObject()
				? body.getAsJsonObject("target") : new JsonObject();
		JsonObject result = new JsonObject();
		result.addProperty("notificationId", store(n, target.deepCopy()));
		return result(result);
	}

	/** A21b, the flat 1.1 body: {title, notificationMsg, platforms, sid, pushLocation?, tags?, customJson?}. */
	Reply sendFlat(JsonObject body) {
		if (string(body, "notificationMsg") == null) {
			return Reply.message(400, "notificationMsg is required");
		}
		JsonObject target = new JsonObject();
		for (String field : new String[] { "platforms", "pushLocation", "tags" }) {
			if (body.has(field)) {
				target.add(field, body.get(field).deepCopy());
			}
		}
		store(body, target);
		return Reply.code(1000, null);
	}

	private String store(JsonObject n, JsonObject target) {
		JsonObject rec = new JsonObject();
		rec.addProperty("notificationId", "n" + (++lastId));
		rec.addProperty("pushType", n.has("richPushHtml") ? "RICH" : "STANDARD");
		rec.addProperty("title", string(n, "title"));
		rec.addProperty("message", string(n, "notificationMsg"));
		for (String field : new String[] { "customJson", "richPushHtml", "sendInBackground" }) {
			if (n.has(field)) {
				rec.add(field, n.get(field).deepCopy());
			}
		}
		rec.add("target", target);
		long now = System.currentTimeMillis();
		rec.addProperty("createDate", now);
		rec.addProperty("sendDate", now);
		notifications.add(rec);
		return rec.get("notificationId").getAsString();
	}

	String addNotification(JsonObject fields) {
		JsonObject rec = fields.deepCopy();
		if (!rec.has("notificationId")) {
			rec.addProperty("notificationId", "n" + (++lastId));
		}
		if (!rec.has("pushType")) {
			rec.addProperty("pushType", rec.has("richPushHtml") ? "RICH" : "STANDARD");
		}
		long now = System.currentTimeMillis();
		if (!rec.has("createDate")) {
			rec.addProperty("createDate", now);
		}
		if (!rec.has("sendDate")) {
			rec.addProperty("sendDate", rec.get("createDate").getAsLong());
		}
		notifications.add(rec);
		return rec.get("notificationId").getAsString();
	}

	/** The A28 body {"result": {fields..., "notification": {fields..., "body"?}}}, or null. */
	JsonObject notificationBody(String id) {
		for (JsonObject rec : notifications) {
			if (id != null && id.equals(string(rec, "notificationId"))) {
				JsonObject fields = new JsonObject();
				for (String field : PUSH_FIELDS) {
					if (rec.has(field) && !rec.get(field).isJsonNull()) {
						fields.add(field, rec.get(field).deepCopy());
					}
				}
				if (!fields.has("injectRichPushScript")) {
					fields.addProperty("injectRichPushScript", "");
				}
				JsonObject notification = fields.deepCopy();
				if ("URLPUSH".equals(string(rec, "pushType"))) {
					JsonObject body = new JsonObject();
					body.add("url", rec.get("urlPushUrl"));
					notification.add("body", body);
				}
				fields.add("notification", notification);
				JsonObject out = new JsonObject();
				out.add("result", fields);
				return out;
			}
		}
		return null;
	}

	Reply notification(String id) {
		JsonObject body = notificationBody(id);
		return body == null ? Reply.message(400, "Notification not found") : Reply.ok(body);
	}

	/** A30: the pop-ups still to show, up to "max". */
	Reply list(Call c) {
		JsonArray result = new JsonArray();
		for (JsonObject p : c.page(toShow())) {
			result.add(p.deepCopy());
		}
		JsonObject out = new JsonObject();
		out.add("result", result);
		return Reply.ok(out);
	}

	JsonArray popupList() {
		JsonArray a = new JsonArray();
		for (JsonObject p : toShow()) {
			a.add(p.deepCopy());
		}
		return a;
	}

	/** A pop-up once shown is not handed out again unless it is shown every time. */
	private List<JsonObject> toShow() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : popups) {
			if (!"READ".equals(string(p, "readStatus")) || "EVERYTIME".equals(string(p, "autoTriggerOption"))) {
				list.add(p);
			}
		}
		return list;
	}

	String addPopup(String title, String richPushHtml, String eventType, String autoTriggerOption) {
		JsonObject p = new JsonObject();
		p.addProperty("notificationId", "n" + (++lastId));
		p.addProperty("title", orEmpty(title));
		p.addProperty("richPushHtml", orEmpty(richPushHtml));
		p.addProperty("eventType", orEmpty(eventType));
		p.addProperty("autoTriggerOption", orEmpty(autoTriggerOption));
		p.addProperty("readStatus", "UNREAD");
		long now = System.currentTimeMillis();
		p.addProperty("createDate", now);
		p.addProperty("sendDate", now);
		popups.add(p);
		return p.get("notificationId").getAsString();
	}

	void popupShown(String pid) {
		for (JsonObject p : popups) {
			if (p.get("notificationId").getAsString().equals(pid)) {
				p.addProperty("readStatus", "READ");
			}
		}
	}

	Reply saveButtonSets(JsonObject body) {
		if (!body.has("bs") || !body.get("bs").isJsonArray()) {
			return Reply.message(400, "bs is required");
		}
		for (JsonElement set : body.getAsJsonArray("bs")) {
			if (set.isJsonObject() && string(set.getAsJsonObject(), "n") != null) {
				buttonSets.add(string(set.getAsJsonObject(), "n"), set.deepCopy());
			}
		}
		return Reply.code(1000, null);
	}

	List<JsonObject> notifications() {
		List<JsonObject> copy = new ArrayList<JsonObject>();
		for (JsonObject n : notifications) {
			copy.add(n.deepCopy());
		}
		return copy;
	}

	JsonObject registration(String id) {
		JsonObject reg = registrations.get(id);
		return reg == null ? null : reg.deepCopy();
	}

	JsonObject buttonSets() {
		return buttonSets.deepCopy();
	}

	private static Reply result(JsonElement result) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 1000);
		o.add("result", result);
		return Reply.ok(o);
	}

	private static JsonArray jsonArray(String text, String name) {
		try {
			JsonElement e = JsonParser.parseString(text);
			if (e.isJsonArray()) {
				return e.getAsJsonArray();
			}
		} catch (JsonParseException e) {
			// answered below
		}
		throw new IllegalArgumentException(name + " must be a JSON array");
	}

	static String string(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
