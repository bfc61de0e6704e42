package com.obsalio.mobile;

import com.obsalio.mobile.model.RequestItem;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps strings in files under the app's cache folder, each with the time it was written, so a
 * reader can refuse an entry older than it accepts. Query results are kept apart from the other
 * entries and can be dropped on their own.
 */
public class ObsalioCache {

	/**
	 * A cache type is required for fetching requests to select from which
	 * source data is desired. It is possible to fetch data directly from 
	 * server, from cache, or try fetching first from cache then from server.
	 * See {@link CacheType#DEFAULT}, {@link CacheType#FROM_CACHE}, {@link CacheType#FROM_NETWORK}, {@link CacheType#FIRST_CACHE_THEN_NETWORK}, {@link CacheType#FIRST_NETWORK_THEN_CACHE}
	 */
	public enum CacheType {
	
		/**
		 * Uses the default cache behavior.
		 */
		DEFAULT,
	
		/**
		 * Only Gets data from cache.
		 * 
		 */
		FROM_CACHE,
	
		/**
		 * Only Gets data from server.
		 */
		FROM_NETWORK,

		/**
		 * Tries to get data from cache first, then from server.
		 */
		FIRST_CACHE_THEN_NETWORK,

		/**
		 * Tries to get data from server first, then from cache.
		 */
	
		FIRST_NETWORK_THEN_CACHE
	
	}

	private static final String CACHE_FOLDER = "obsalio_cache";
	private static final String SERVICE_KEY_PREFIX = "query_";
	private static final String KEY_PREFIX = "key_";

	private ObsalioCache() {
	}

	/**
	 * The key of a named entry, such as the current user.
	 */
	static String generateCacheKey(String name) {
		return KEY_PREFIX + digest(name);
	}

	/**
	 * The key of a query result: requests with the same parameters share one entry.
	 */
	static String generateCacheKey(RequestItem item) {
		StringBuilder request = new StringBuilder();
		request.append(item.getPath()).append('|').append(item.getContentType()).append('|')
				.append(item.getSearchText()).append('|').append(item.getCustomCondition()).append('|')
				.append(item.getMax()).append('|').append(item.getPage()).append('|')
				.append(item.getSortBy()).append('|').append(item.getSortOrder());
		return SERVICE_KEY_PREFIX + digest(request.toString());
	}

	static void addToCache(String key, String value) throws IOException {
		File folder = getFolder();
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cache folder can not be created: " + folder);
		}
		String entry = System.currentTimeMillis() + "\n" + value;
		Files.write(new File(folder, key).toPath(), entry.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The entry whatever its age, or null when there is none.
	 */
	static String getFromCache(String key) throws IOException {
		return getFromCache(key, Long.MAX_VALUE);
	}

	/**
	 * The entry when it was written at most maxAge milliseconds ago, else null.
	 */
	static String getFromCache(String key, long maxAge) throws IOException {
		File file = new File(getFolder(), key);
		if (!file.isFile()) {
			return null;
		}
		String entry = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		int newLine = entry.indexOf('\n');
		long age = System.currentTimeMillis() - Long.parseLong(entry.substring(0, newLine));
		return age <= maxAge ? entry.substring(newLine + 1) : null;
	}

	static void deleteFromCache(String key) {
		new File(getFolder(), key).delete();
	}

	/**
	 * Drops every query result; named entries stay.
	 */
	static void clearServiceCache() {
		File[] files = getFolder().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(SERVICE_KEY_PREFIX)) {
					file.delete();
				}
			}
		}
	}

	private static File getFolder() {
		return new File(Obsalio.getContext().getCacheDir(), CACHE_FOLDER);
	}

	private static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%040x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			throw new ObsalioRuntimeException(e);
		}
	}
}
