// Part of the stand-in for the Obsalio backend used by the SDK's tests and example.
package com.obsalio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/** Contents created by the SDK and their searches (A3-A8). Callers hold the server lock. */
final class ContentStore {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);
	private static final String NEARBY = "nearyby_obsalio_forlocation";

	private static final class Content {
		String path;
		String type;
		String privacy;
		UserStore.User owner;
		JsonObject data;
		String createDate;
		String updateDate;
		long createSeq;
		long updateSeq;
		double distance;
	}

	private final Map<String, Content> contents = new LinkedHashMap<String, Content>();
	private long seq;

	Reply create(Call c, UserStore.User acting) {
		JsonObject data = applyInc(new JsonObject(), dataParam(c));
		String base = (c.has("path") ? c.param("path") : "/mobimeracontents") + "/"
				+ (c.has("contentName") ? c.param("contentName") : String.valueOf(System.currentTimeMillis()));
		String path = base;
		for (int n = 2; contents.containsKey(path); n++) {
			path = base + "-" + n;
		}
		Content ct = new Content();
		ct.path = path;
		ct.type = c.has("contentType") ? c.param("contentType") : "obsalio-mobimera:mobimera";
		ct.privacy = privacy(c);
		ct.owner = acting;
		ct.data = data;
		ct.createDate = DATE.format(Instant.now());
		ct.updateDate = ct.createDate;
		ct.createSeq = ++seq;
		ct.updateSeq = seq;
		contents.put(path, ct);
		return Reply.entry(entry(ct));
	}

	Reply update(Call c) {
		Content ct = c.has("path") ? contents.get(c.param("path")) : null;
		if (ct == null) {
			return notFound();
		}
		ct.data = applyInc(ct.data, dataParam(c));
		if (c.has("contentPrivacy")) {
			ct.privacy = privacy(c);
		}
		ct.updateDate = DATE.format(Instant.now());
		ct.updateSeq = ++seq;
		return Reply.entry(entry(ct));
	}

	Reply delete(Call c) {
		if (!c.has("path") || contents.remove(c.param("path")) == null) {
			return notFound();
		}
		JsonObject result = new JsonObject();
		result.addProperty("result", true);
		return Reply.entry(result);
	}

	Reply search(Call c, UserStore.User acting) {
		List<Content> found = find(c, acting, null);
		JsonObject o = new JsonObject();
		o.addProperty("totalResults", found.size());
		o.add("entry", entries(c.page(found)));
		return Reply.ok(o);
	}

	Reply list(Call c, UserStore.User acting) {
		JsonElement paths;
		try {
			paths = JsonParser.parseString(c.has("paths") ? c.param("paths") : "[]");
		} catch (JsonParseException e) {
			paths = null;
		}
		if (paths == null || !paths.isJsonArray()) {
			throw new IllegalArgumentException("paths must be a JSON array");
		}
		List<Content> found = new ArrayList<Content>();
		for (JsonElement p : paths.getAsJsonArray()) {
			Content ct = contents.get(p.getAsString());
			if (ct != null && visible(ct, acting)) {
				found.add(ct);
			}
		}
		return Reply.entry(entries(found));
	}

	Reply locationSearch(Call c, UserStore.User acting) {
		double[] lats = numbers(c, "latitude");
		double[] lngs = numbers(c, "longitude");
		boolean box = "box".equals(c.param("searchType"));
		if (box && (lats.length < 2 || lngs.length < 2)) {
			throw new IllegalArgumentException("A box search needs two latitudes and two longitudes");
		}
		double centreLat = box ? (lats[0] + lats[1]) / 2 : lats[0];
		double centreLng = box ? (lngs[0] + lngs[1]) / 2 : lngs[0];
		double limit = c.has("distance") ? Double.parseDouble(c.param("distance")) : Double.MAX_VALUE;
		String field = c.param("fieldName");
		return Reply.entry(entries(c.page(find(c, acting, ct -> {
			double[] at = location(ct.data.get(field));
			if (at == null) {
				return false;
			}
			ct.distance = distanceKm(centreLat, centreLng, at[0], at[1]);
			if (box) {
				return at[0] >= Math.min(lats[0], lats[1]) && at[0] <= Math.max(lats[0], lats[1])
						&& at[1] >= Math.min(lngs[0], lngs[1]) && at[1] <= Math.max(lngs[0], lngs[1]);
			}
			return ct.distance <= limit;
		}))));
	}

	/** Visible contents matching customCondition, searchText and where, sorted as asked. */
	private List<Content> find(Call c, UserStore.User acting, Predicate<Content> where) {
		Conditions cond = new Conditions(c.param("customCondition"));
		String text = c.has("searchText") ? c.param("searchText").toLowerCase(Locale.ROOT) : null;
		List<Content> found = new ArrayList<Content>();
		for (Content ct : contents.values()) {
			if (visible(ct, acting)
					&& cond.matches(key -> "path".equals(key) ? new JsonPrimitive(ct.path) : ct.data.get(key))
					&& (text == null || containsText(ct.data, text))
					&& (where == null || where.test(ct))) {
				found.add(ct);
			}
		}
		String sortBy = c.param("sortBy");
		Comparator<Content> order = Comparator.comparingLong(ct -> ct.createSeq);
		if ("updatedate".equals(sortBy)) {
			order = Comparator.comparingLong(ct -> ct.updateSeq);
		} else if (NEARBY.equals(sortBy) && where != null) {
			order = Comparator.<Content>comparingDouble(ct -> ct.distance).thenComparingLong(ct -> ct.createSeq);
		}
		found.sort(order);
		if (sortBy != null && "descending".equals(c.param("sortOrder"))) {
			Collections.reverse(found);
		}
		return found;
	}

	private static boolean visible(Content ct, UserStore.User acting) {
		return acting == null ? "public".equals(ct.privacy) : ct.owner == acting;
	}

	private static boolean containsText(JsonElement e, String lowerText) {
		if (e.isJsonPrimitive()) {
			return e.getAsJsonPrimitive().isString() && e.getAsString().toLowerCase(Locale.ROOT).contains(lowerText);
		}
		Iterable<JsonElement> children = e.isJsonArray() ? e.getAsJsonArray()
				: e.isJsonObject() ? e.getAsJsonObject().asMap().values() : new ArrayList<JsonElement>();
		for (JsonElement child : children) {
			if (containsText(child, lowerText)) {
				return true;
			}
		}
		return false;
	}

	/** The new data, where "$inc": {field: n} adds n to the stored field (0 when absent). */
	private static JsonObject applyInc(JsonObject stored, JsonObject incoming) {
		JsonObject data = incoming.deepCopy();
		JsonElement inc = data.remove("$inc");
		if (inc != null && inc.isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : inc.getAsJsonObject().entrySet()) {
				JsonElement old = stored.get(e.getKey());
				BigDecimal base = old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()
						? old.getAsBigDecimal() : BigDecimal.ZERO;
				BigDecimal sum = base.add(e.getValue().getAsBigDecimal());
				data.add(e.getKey(), new JsonPrimitive(sum.scale() <= 0 ? (Number) sum.longValueExact() : (Number) sum.doubleValue()));
			}
		}
		return data;
	}

	private static JsonObject dataParam(Call c) {
		try {
			JsonElement e = JsonParser.parseString(c.has("content") ? c.param("content") : "");
			if (e.isJsonObject()) {
				return e.getAsJsonObject();
			}
		} catch (JsonParseException e) {
			// answered below
		}
		throw new IllegalArgumentException("content must be a JSON object");
	}

	private static String privacy(Call c) {
		return "private".equalsIgnoreCase(c.param("contentPrivacy")) ? "private" : "public";
	}

	private static Reply notFound() {
		JsonObject o = new JsonObject();
		o.addProperty("code", "2000");
		o.addProperty("message", "Content not found");
		return Reply.ok(o);
	}

	private static JsonArray entries(List<Content> list) {
		JsonArray a = new JsonArray();
		for (Content ct : list) {
			a.add(entry(ct));
		}
		return a;
	}

	private static JsonObject entry(Content ct) {
		JsonObject content = new JsonObject();
		content.addProperty("path", ct.path);
		content.addProperty("createDate", ct.createDate);
		content.addProperty("updateDate", ct.updateDate);
		content.addProperty("privacyTypeName", ct.privacy);
		content.add("data", ct.data.deepCopy());
		JsonObject owner = new JsonObject();
		owner.addProperty("id", ct.owner == null ? "app" : ct.owner.id);
		owner.addProperty("nickname", ct.owner == null ? "app" : ct.owner.nickname);
		JsonObject type = new JsonObject();
		type.addProperty("typeName", ct.type);
		JsonObject o = new JsonObject();
		o.add("content", content);
		o.add("owner", owner);
		o.add("type", type);
		return o;
	}

	private static double[] numbers(Call c, String name) {
		if (!c.has(name)) {
			throw new IllegalArgumentException(name + " is required");
		}
		String[] parts = c.param(name).split(",");
		double[] values = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Double.parseDouble(parts[i].trim());
		}
		return values;
	}

	/** A "lat,lng" string field, or null. */
	private static double[] location(JsonElement value) {
		if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
			return null;
		}
		String[] parts = value.getAsString().split(",");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
