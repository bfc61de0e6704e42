// Part of the stand-in for the Obsalio backend used by the SDK's tests and example.
package com.obsalio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An in-memory HTTP server for the endpoints the SDK calls (see shared/backend-api.md).
 * Every request is handled under this object's lock, which the check methods share.
 */
public final class BackendServer {
	private static final List<String> ALL_SERVICES = Arrays.asList("CRUD", "QUERY_SEARCH", "LOCATION_SEARCH",
			"LOCATION_CONTENT", "USER_AUTH", "USER_DATA", "USER_PRIVACY", "USER_SOCIAL", "PUSH_BROADCAST",
			"PUSH_SEGMENTATION", "INTERACTIVE_PUSH", "RICHPUSH_LOCATION", "RICHPUSH_GEOFENCE", "PUSH_POPUP",
			"CUSTOM_EVENT", "RICHPUSH_INBOX", "RICHPUSH_SEGMENTATION", "RICHPUSH_BEHAVIOUR");

	private static final class StoredFile {
		final byte[] bytes;
		final String contentType;

		StoredFile(byte[] bytes, String contentType) {
			this.bytes = bytes;
			this.contentType = contentType;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;

	private ContentStore contents;
	private UserStore users;
	private PushStore push;
	private TwitterApi twitter;
	private String offerName;
	private List<String> services;
	private boolean refreshGcmRegId;
	private boolean sessionFailing;
	private boolean eventsFailing;
	private boolean gatewayFailing;
	private final List<JsonObject> events = new ArrayList<JsonObject>();
	private final List<JsonObject> sessions = new ArrayList<JsonObject>();
	private final List<String> requests = new ArrayList<String>();
	private final Map<String, Call> lastCalls = new HashMap<String, Call>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();

	private BackendServer(HttpServer server) {
		this.server = server;
		this.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "obsalio-backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		reset();
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public static BackendServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		BackendServer backend = new BackendServer(http);
		http.start();
		return backend;
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
		System.out.println("Obsalio backend stand-in on " + backend.url());
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			backend.stop();
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized void reset() {
		contents = new ContentStore();
		users = new UserStore();
		push = new PushStore();
		twitter = new TwitterApi();
		offerName = "stub";
		services = new ArrayList<String>(ALL_SERVICES);
		refreshGcmRegId = false;
		sessionFailing = false;
		eventsFailing = false;
		gatewayFailing = false;
		events.clear();
		sessions.clear();
		requests.clear();
		lastCalls.clear();
		files.clear();
	}

	public synchronized void setPlan(String offerName, String... services) {
		this.offerName = offerName;
		this.services = new ArrayList<String>(Arrays.asList(services));
	}

	public synchronized void setRefreshGcmRegId(boolean refresh) {
		refreshGcmRegId = refresh;
	}

	public synchronized void setSessionFailing(boolean failing) {
		sessionFailing = failing;
	}

	public synchronized void setEventsFailing(boolean failing) {
		eventsFailing = failing;
	}

	/** While failing, every request gets a 502 and an HTML page, as from a proxy whose backend is down. */
	public synchronized void setGatewayFailing(boolean failing) {
		gatewayFailing = failing;
	}

	public synchronized String addPopup(String title, String richPushHtml, String eventType, String autoTriggerOption) {
		return push.addPopup(title, richPushHtml, eventType, autoTriggerOption);
	}

	public synchronized String addNotification(JsonObject fields) {
		return push.addNotification(fields);
	}

	public synchronized List<JsonObject> events() {
		return copies(events);
	}

	public synchronized List<JsonObject> sessions() {
		return copies(sessions);
	}

	public synchronized List<JsonObject> notifications() {
		return push.notifications();
	}

	public synchronized JsonObject registration(String registrationId) {
		return push.registration(registrationId);
	}

	public synchronized JsonObject buttonSets() {
		return push.buttonSets();
	}

	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public synchronized Map<String, String> lastParams(String path) {
		Call c = lastCalls.get(path);
		return c == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(c.params);
	}

	public synchronized Map<String, String> lastHeaders(String path) {
		Call c = lastCalls.get(path);
		return c == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(c.headers);
	}

	/** A Twitter account that signs in with this access token, for the consumer with this key. */
	public synchronized void addTwitterAccount(String consumerKey, String consumerSecret, String token, String tokenSecret,
			long id, String screenName, String name) {
		twitter.addAccount(consumerKey, consumerSecret, token, tokenSecret, id, screenName, name);
	}

	public synchronized String putFile(String path, byte[] bytes, String contentType) {
		String p = path.startsWith("/") ? path : "/" + path;
		files.put(p, new StoredFile(bytes.clone(), contentType));
		return url() + p;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Reply reply;
			try {
				Call c = Call.read(ex);
				synchronized (this) {
					requests.add(c.logLine());
					lastCalls.put(c.path, c);
					reply = route(c);
				}
			} catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException e) {
				reply = Reply.message(400, e.getMessage() != null ? e.getMessage() : e.toString());
			} catch (RuntimeException e) {
				reply = Reply.message(500, "Stand-in failure: " + e);
			}
			reply.send(ex);
		} finally {
			ex.close();
		}
	}

	private Reply route(Call c) {
		if (gatewayFailing) {
			return new Reply(502, "text/html", "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		StoredFile file = files.get(c.path);
		if (file != null && c.method.equals("GET")) {
			return new Reply(200, file.contentType, file.bytes);
		}
		if (c.path.startsWith("/1.1/")) {
			return twitter.handle(c, url());
		}
		if (!c.headers.containsKey("x-obsalio-api-key")) {
			return Reply.message(401, "The X-obsalio-api-key header is missing");
		}
		UserStore.User acting = users.byToken(c.param("st"));
		switch (c.method + " " + c.path) {
		case "POST /apx/initSession/1.0":
			return initSession(c);
		case "POST /event/1.0/fireEvent":
			return fireEvents(c, false);
		case "POST /event/1.0/fireEvent/bulk":
			return fireEvents(c, true);
		case "POST /social/rest/content/createContentWithoutActionToken":
			return contents.create(c, acting);
		case "POST /social/rest/content/updateContentWithoutActionToken":
			return contents.update(c);
		case "POST /social/rest/content/deleteContent":
			return contents.delete(c);
		case "POST /social/rest/content/search":
			return contents.search(c, acting);
		case "POST /social/rest/content/list":
			return contents.list(c, acting);
		case "POST /social/rest/content/locationSearch":
			return contents.locationSearch(c, acting);
		case "POST /social/rest/site/register":
			return users.register(c);
		case "POST /social/rest/site/login":
			return users.login(c);
		case "POST /social/rest/site/guestLogin":
			return users.guestLogin();
		case "POST /social/rest/people/profileUpdate":
			return users.profileUpdate(c, acting);
		case "POST /social/rest/site/activateUser":
			return users.setActive(c, true);
		case "POST /social/rest/site/deactivateUser":
			return users.setActive(c, false);
		case "POST /social/rest/people/search":
			return users.search(c);
		case "POST /social/rest/site/facebookLogin":
			return users.socialLogin(c, "facebookId");
		case "POST /social/rest/site/twitterLogin":
			return users.socialLogin(c, "twitterId");
		case "POST /push/1.4/registration":
			return push.register(c.bodyObject());
		case "GET /push/1.4/tag":
			return push.tags(c);
		case "POST /push/1.4/notification":
			return push.send(c.bodyObject());
		case "GET /push/1.4/notification":
			return push.list(c);
		case "POST /push/1.1/notification":
			return push.sendFlat(c.bodyObject());
		case "POST /push/1.4/saveButtonSets":
			return push.saveButtonSets(c.bodyObject());
		default:
			break;
		}
		String registration = idAfter(c.path, "/push/1.4/registration/");
		if (registration != null && c.method.equals("GET")) {
			return push.registrationDetail(registration);
		}
		if (registration != null && c.method.equals("DELETE")) {
			return push.unregister(registration, c);
		}
		String notification = idAfter(c.path, "/push/1.4/notification/");
		if (notification != null && c.method.equals("GET")) {
			return push.notification(notification);
		}
		return Reply.message(404, "No such endpoint: " + c.method + " " + c.path);
	}

	private Reply initSession(Call c) {
		JsonObject body = c.bodyObject();
		sessions.add(body);
		if (sessionFailing) {
			return Reply.message(500, "Session initialization is failing (stand-in setting)");
		}
		JsonObject cfg = new JsonObject();
		cfg.addProperty("offerName", offerName);
		JsonArray list = new JsonArray();
		for (String s : services) {
			list.add(s);
		}
		cfg.add("services", list);
		JsonObject out = new JsonObject();
		out.add("cfg", cfg);
		out.addProperty("refreshGcmRegId", refreshGcmRegId);
		JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
		if ("true".equals(PushStore.string(data, "popups"))) {
			JsonObject popups = new JsonObject();
			popups.add("result", push.popupList());
			out.add("popups", popups);
		}
		JsonObject pending = push.notificationBody(PushStore.string(data, "pid"));
		if (pending != null) {
			out.add("push", pending);
		}
		return Reply.ok(out);
	}

	private Reply fireEvents(Call c, boolean bulk) {
		if (eventsFailing) {
			return Reply.message(500, "Events are failing (stand-in setting)");
		}
		List<JsonObject> received = new ArrayList<JsonObject>();
		if (bulk) {
			JsonElement body = c.bodyJson();
			if (!body.isJsonArray()) {
				throw new IllegalArgumentException("The bulk body must be a JSON array");
			}
			for (JsonElement e : body.getAsJsonArray()) {
				if (!e.isJsonObject()) {
					throw new IllegalArgumentException("Each bulk event must be a JSON object");
				}
				received.add(e.getAsJsonObject());
			}
		} else {
			received.add(c.bodyObject());
		}
		for (JsonObject event : received) {
			events.add(event);
			JsonElement data = event.get("data");
			if ("nm:PopupShownEvent".equals(PushStore.string(event, "et")) && data != null && data.isJsonObject()) {
				push.popupShown(PushStore.string(data.getAsJsonObject(), "pid"));
			}
		}
		return Reply.ok(new JsonObject());
	}

	private static String idAfter(String path, String prefix) {
		return path.startsWith(prefix) && path.length() > prefix.length() ? path.substring(prefix.length()) : null;
	}

	private static List<JsonObject> copies(List<JsonObject> list) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			out.add(o.deepCopy());
		}
		return out;
	}
}
