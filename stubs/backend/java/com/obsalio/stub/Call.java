// Part of the stand-in for the Obsalio backend used by the SDK's tests and example.
package com.obsalio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One incoming request: method, path, decoded query parameters, headers and body. */
final class Call {
	final String method;
	final String path;
	final String rawQuery;
	final Map<String, String> params;
	final Map<String, String> headers = new LinkedHashMap<String, String>();
	final String body;

	private Call(String method, String path, String rawQuery, String body) {
		this.method = method;
		this.path = path;
		this.rawQuery = rawQuery;
		this.params = decodeQuery(rawQuery);
		this.body = body;
	}

	static Call read(HttpExchange ex) throws IOException {
		byte[] bytes;
		try (InputStream in = ex.getRequestBody()) {
			bytes = in.readAllBytes();
		}
		Call c = new Call(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath(),
				ex.getRequestURI().getRawQuery(), new String(bytes, StandardCharsets.UTF_8));
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			if (!h.getValue().isEmpty()) {
				c.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
			}
		}
		return c;
	}

	static Map<String, String> decodeQuery(String rawQuery) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (rawQuery == null) {
			return map;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	String param(String name) {
		return params.get(name);
	}

	boolean has(String name) {
		String v = params.get(name);
		return v != null && !v.isBlank();
	}

	int intParam(String name, int def) {
		if (!has(name)) {
			return def;
		}
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(name + " is not a number: " + params.get(name));
		}
	}

	/** The page asked for by "page" (0-based, default 0) and "max" (default 10). */
	<T> List<T> page(List<T> all) {
		long max = intParam("max", 10);
		long from = Math.max(0, intParam("page", 0)) * Math.max(0, max);
		long to = Math.min(all.size(), from + max);
		return from >= to ? new ArrayList<T>() : new ArrayList<T>(all.subList((int) from, (int) to));
	}

	JsonElement bodyJson() {
		try {
			return JsonParser.parseString(body);
		} catch (JsonParseException e) {
			throw new IllegalArgumentException("The request body is not valid JSON");
		}
	}

	JsonObject bodyObject() {
		JsonElement e = bodyJson();
		if (!e.isJsonObject()) {
			throw new IllegalArgumentException("The request body must be a JSON object");
		}
		return e.getAsJsonObject();
	}

	String logLine() {
		return rawQuery == null ? method + " " + path : method + " " + path + "?" + rawQuery;
	}
}
