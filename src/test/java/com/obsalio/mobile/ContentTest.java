/*
 * Covers the content object's lifecycle against the backend stub: a create with a background
 * callback, an update with an increment, a read back through a path-based service, and a delete.
 * It also checks the error codes for a missing delete, bad add arguments and a non-URL media
 * field, and that a media field is fetched from the URL the stub served.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.util.ObsalioPrivacy;

import org.junit.Test;

/**
 * J2 (create, update, delete) and J18 (a media URL read from content).
 */
public class ContentTest extends ObsalioTestCase {

	@Test
	public void createUpdateAndDelete() throws Exception {
		ObsalioContent book = new ObsalioContent("Book");
		book.add("title", "Dune");
		book.add("pages", 412);
		book.add("shelf", new ObsalioGeoLocation(41.0, 29.0));
		// Result runs the main looper until the callback fires and rethrows a failure, so await
		// returns the object passed to onSuccess, which must equal book.
		Result<ObsalioContent> created = new Result<ObsalioContent>();
		book.createInBackground(created);
		assertEquals(book, created.await());
		String path = book.getPath();
		assertTrue(path.startsWith("/mobimeracontents/"));
		assertNotNull(book.getCreateDate());
		assertEquals("Book", book.getObjectName());
		assertEquals(41.0, book.getObsalioGeoLocation("shelf").getLatitude(), 0);

		book.add("title", "Dune Messiah");
		// The title is replaced and pages goes from 412 to 412 + 10 = 422, which the local copy
		// shows after update.
		book.increment("pages", 10);
		book.update();
		assertEquals(422, book.getInt("pages"));

		// A separate fetch by path confirms that the changes reached the backend and not only the
		// local object. No privacy was set, so the content reads back as PUBLIC.
		ObsalioService service = new ObsalioService("Book");
		service.setPath(path);
		ObsalioContent stored = service.get();
		assertEquals("Dune Messiah", stored.getString("title"));
		assertEquals(422, stored.getInt("pages"));
		assertEquals(ObsalioPrivacy.PUBLIC, stored.getPrivacy());

		assertTrue(book.delete());
		try {
			service.get();
			fail("a deleted content was found");
		} catch (ObsalioException e) {
			// A deleted path reports EC_INVALID_PATH, while deleting a path that never existed,
			// below, reports EC_INVALID_KEY.
			assertEquals(ErrorCode.EC_INVALID_PATH.getValue(), e.getCode());
		}
	}

	@Test
	public void deletingAMissingContentIsRefused() throws Exception {
		ObsalioContent ghost = new ObsalioContent("Book");
		ghost.setPath("/mobimeracontents/none");
		try {
			ghost.delete();
			fail("a missing content was deleted");
		} catch (ObsalioException e) {
			assertEquals(ErrorCode.EC_INVALID_KEY.getValue(), e.getCode());
		}
	}

	@Test
	public void addRefusesNullsAndOtherTypes() throws Exception {
		ObsalioContent book = new ObsalioContent("Book");
		// Each row holds a key, a value and the expected code. A null key or a null value gives
		// the null code, and a plain Object, not a supported type, gives the invalid-type code.
		for (Object[] bad : new Object[][] { { null, "v", ErrorCode.EC_NULL_EXCEPTION }, { "k", null, ErrorCode.EC_NULL_EXCEPTION },
				{ "k", new Object(), ErrorCode.EC_INVALID_DATA_TYPE } }) {
			try {
				book.add((String) bad[0], bad[1]);
				fail("add accepted " + bad[1]);
			} catch (ObsalioException e) {
				assertEquals(((ErrorCode) bad[2]).getValue(), e.getCode());
			}
		}
	}

	@Test
	public void mediaIsReadFromTheUrlAContentHolds() throws Exception {
		byte[] picture = { 1, 2, 3, 4, 5 };
		ObsalioContent album = new ObsalioContent("Album");
		// putFile stores the bytes on the stub and returns the value kept in cover, the URL that
		// getObsalioMedia later fetches.
		album.add("cover", backend.putFile("/media/cover.png", picture, "image/png"));
		album.add("note", "not a link");
		album.create();

		ObsalioMedia cover = album.getObsalioMedia("cover");
		assertArrayEquals(picture, cover.getData());
		// A missing field yields null without a request, as the check on the request log below
		// confirms.
		assertNull(album.getObsalioMedia("missing"));
		try {
			album.getObsalioMedia("note");
			fail("a text that is not a URL was fetched");
		} catch (ObsalioException e) {
			assertEquals(ErrorCode.EC_INVALID_URL.getValue(), e.getCode());
		}
		assertFalse(backend.requests().contains("GET /media/missing"));
	}
}
