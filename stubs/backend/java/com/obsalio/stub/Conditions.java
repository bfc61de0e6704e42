// Part of the stand-in for the Obsalio backend used by the SDK's tests and example.
package com.obsalio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The Mongo-like customCondition the SDK sends, e.g. {"age" : {  $gt : 35 } ,'path' : "/p"}.
 * It is not strict JSON (single quotes, unquoted operators), so it is read leniently.
 * Every top-level key must match the field of that name.
 */
final class Conditions {
	private static final int NOT_COMPARABLE = Integer.MIN_VALUE;

	private final JsonObject cond;

	Conditions(String text) {
		if (text == null || text.isBlank()) {
			cond = new JsonObject();
			return;
		}
		JsonElement parsed;
		try {
			parsed = JsonParser.parseString(text);
		} catch (JsonParseException e) {
			throw new IllegalArgumentException("customCondition cannot be read: " + text);
		}
		if (!parsed.isJsonObject()) {
			throw new IllegalArgumentException("customCondition must be an object: " + text);
		}
		cond = parsed.getAsJsonObject();
	}

	/** field gives the value of a field by name, or null when there is no such field. */
	boolean matches(Function<String, JsonElement> field) {
		for (Map.Entry<String, JsonElement> e : cond.entrySet()) {
			if (!matchKey(field.apply(e.getKey()), e.getValue())) {
				return false;
			}
		}
		return true;
	}

	private static boolean matchKey(JsonElement value, JsonElement c) {
		if (!isOperators(c)) {
			return equalsOrContains(value, c);
		}
		JsonObject ops = c.getAsJsonObject();
		for (Map.Entry<String, JsonElement> op : ops.entrySet()) {
			if (!matchOp(op.getKey(), op.getValue(), value, ops)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isOperators(JsonElement c) {
		if (!c.isJsonObject()) {
			return false;
		}
		for (String key : c.getAsJsonObject().keySet()) {
			if (key.startsWith("$")) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchOp(String op, JsonElement arg, JsonElement value, JsonObject ops) {
		switch (op) {
		case "$options":
			return true;
		case "$exists":
			return (value != null) == arg.getAsBoolean();
		case "$ne":
			return !equalsOrContains(value, arg);
		case "$gt":
			return range(value, arg, r -> r > 0);
		case "$gte":
			return range(value, arg, r -> r >= 0);
		case "$lt":
			return range(value, arg, r -> r < 0);
		case "$lte":
			return range(value, arg, r -> r <= 0);
		case "$regex":
			String options = ops.has("$options") ? ops.get("$options").getAsString() : "";
			Pattern p = Pattern.compile(arg.getAsString(), options.contains("i") ? Pattern.CASE_INSENSITIVE : 0);
			return any(value, v -> isString(v) && p.matcher(v.getAsString()).find());
		case "$in":
			for (JsonElement item : list(op, arg)) {
				if (equalsOrContains(value, item)) {
					return true;
				}
			}
			return false;
		case "$all":
			for (JsonElement item : list(op, arg)) {
				if (!equalsOrContains(value, item)) {
					return false;
				}
			}
			return true;
		default:
			throw new IllegalArgumentException("Unsupported operator in customCondition: " + op);
		}
	}

	private static JsonArray list(String op, JsonElement arg) {
		if (!arg.isJsonArray()) {
			throw new IllegalArgumentException(op + " needs a list");
		}
		return arg.getAsJsonArray();
	}

	private static boolean range(JsonElement value, JsonElement arg, IntPredicate test) {
		return any(value, v -> {
			int r = compare(v, arg);
			return r != NOT_COMPARABLE && test.test(r);
		});
	}

	/** The value itself, or for an array value any of its elements, satisfies test. */
	private static boolean any(JsonElement value, Predicate<JsonElement> test) {
		if (value == null) {
			return false;
		}
		if (value.isJsonArray()) {
			for (JsonElement e : value.getAsJsonArray()) {
				if (test.test(e)) {
					return true;
				}
			}
			return false;
		}
		return test.test(value);
	}

	static boolean equalsOrContains(JsonElement value, JsonElement c) {
		if (value == null) {
			return c.isJsonNull();
		}
		if (same(value, c)) {
			return true;
		}
		return value.isJsonArray() && any(value, v -> same(v, c));
	}

	static boolean same(JsonElement a, JsonElement b) {
		if (isNumber(a) && isNumber(b)) {
			return number(a).compareTo(number(b)) == 0;
		}
		return a.equals(b);
	}

	/** Numbers numerically, strings lexicographically; NOT_COMPARABLE otherwise. */
	static int compare(JsonElement a, JsonElement b) {
		if (isNumber(a) && isNumber(b)) {
			return Integer.signum(number(a).compareTo(number(b)));
		}
		if (isString(a) && isString(b)) {
			return Integer.signum(a.getAsString().compareTo(b.getAsString()));
		}
		return NOT_COMPARABLE;
	}

	private static boolean isNumber(JsonElement e) {
		return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
	}

	private static boolean isString(JsonElement e) {
		return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString();
	}

	private static BigDecimal number(JsonElement e) {
		JsonPrimitive p = e.getAsJsonPrimitive();
		try {
			return p.getAsBigDecimal();
		} catch (NumberFormatException ex) {
			return BigDecimal.valueOf(p.getAsDouble());
		}
	}
}
