/*
 * Exercises the query service's cache modes against the backend stub that the base class resets
 * before each test. Notes are created over the network, then searched or fetched by services set
 * to different CacheType values, to show which modes read, fill or bypass the cache. The steps
 * must run in this order, since what a cache-only search returns depends on which earlier calls
 * stored an answer.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obsalio.mobile.ObsalioCache.CacheType;

import org.junit.Test;

/**
 * J4: the cache modes of the query service.
 */
public class CacheTest extends ObsalioTestCase {

	/**
	 * Creates a Note over the network and returns the path it was given, which the fallback test
	 * uses to fetch that note by path.
	 */
	private String note(String text) throws Exception {
		ObsalioContent note = new ObsalioContent("Note");
		note.add("text", text);
		note.create();
		return note.getPath();
	}

	/**
	 * Builds a new Note service on each call, so each search below runs in just the mode passed
	 * in.
	 */
	private static ObsalioService notes(CacheType type) {
		ObsalioService service = new ObsalioService("Note");
		service.setCacheType(type);
		return service;
	}

	@Test
	public void cacheModesReadWhatTheCacheKeeps() throws Exception {
		note("first");
		assertEquals(1, notes(CacheType.FROM_NETWORK).search().size());
		assertEquals("the network mode keeps nothing", 0, notes(CacheType.FROM_CACHE).search().size());

		// The network-first search stores its one-note answer. After a second note is created, the
		// cache-only search still returns that answer of 1, and cache-first also answers 1 from
		// the cache without counting the new note.
		assertEquals(1, notes(CacheType.FIRST_NETWORK_THEN_CACHE).search().size());
		note("second");
		assertEquals("the cache keeps the first answer", 1, notes(CacheType.FROM_CACHE).search().size());
		assertEquals(1, notes(CacheType.FIRST_CACHE_THEN_NETWORK).search().size());

		ObsalioService young = notes(CacheType.FROM_CACHE);
		// With a max age of 0 and a 5 ms sleep, the stored entry is already older than allowed on
		// this service.
		young.setMaxCacheAge(0);
		Thread.sleep(5);
		assertEquals("an entry older than the max age is not read", 0, young.search().size());

		// After the results are cleared, a new cache-only service finds nothing, and cache-first
		// has nothing stored, so it reaches the network, which now holds both notes.
		young.deleteCacheResults();
		assertEquals(0, notes(CacheType.FROM_CACHE).search().size());
		assertEquals(2, notes(CacheType.FIRST_CACHE_THEN_NETWORK).search().size());
	}

	@Test
	public void networkFirstFallsBackToTheCache() throws Exception {
		String path = note("kept");
		ObsalioService service = notes(CacheType.FIRST_NETWORK_THEN_CACHE);
		service.setPath(path);
		assertEquals("kept", service.get().getString("text"));
		assertEquals(1, service.search().size());

		// Points the SDK at a local port where the requests fail, so the network-first service
		// must answer its get and search from what the earlier calls stored.
		URLConstants.setObsalioSubDomain("http://127.0.0.1:1");
		assertEquals("kept", service.get().getString("text"));
		assertEquals(1, service.search().size());
		ObsalioService cached = notes(CacheType.FROM_CACHE);
		cached.setPath(path);
		assertEquals("kept", cached.get().getString("text"));
	}

	@Test
	public void deletingQueryResultsKeepsTheCurrentUser() throws Exception {
		ObsalioUser user = new ObsalioUser();
		user.setEmail("ada@example.com");
		user.setPassword("secret");
		user.setNickname("ada");
		user.register();
		ObsalioUser.login("ada@example.com", "secret");
		notes(CacheType.FIRST_NETWORK_THEN_CACHE).search();

		// DEFAULT mode is used only to reach deleteCacheResults. The user is then cleared from
		// memory, so getCurrentUser must rebuild it from what the login persisted, which the
		// delete must have left alone.
		notes(CacheType.DEFAULT).deleteCacheResults();
		resetStatic(ObsalioUser.class, "currentUser", null);
		assertNotNull(ObsalioUser.getCurrentUser());
		assertEquals("ada@example.com", ObsalioUser.getCurrentUser().getEmail());
		assertTrue("query results are gone", notes(CacheType.FROM_CACHE).search().isEmpty());
	}
}
