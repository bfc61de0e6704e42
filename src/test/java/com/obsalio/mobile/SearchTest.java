/*
 * Tests content search, counting, paging, fetching by path, circle and box search, and mapping
 * results onto a plain class, against the fake backend. people() creates four Person contents in a
 * fixed order plus one Pet named Ann, so results prove that the content type filter holds. paths
 * records each Person's path in creation order for the path tests. An ObsalioService instance
 * collects conditions, sort and paging, and each search sends them. lastParams shows what the last
 * request carried.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.ObsalioService.SortBy;
import com.obsalio.mobile.ObsalioService.SortOrder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.junit.Test;

/**
 * J3: search, count, get, get by paths, circle and box search, typed results.
 */
public class SearchTest extends ObsalioTestCase {

	/** A model that search(Class) fills from the content data. */
	static class Person {
		/**
		 * Filled by field name from the content data; path and createDate are also filled, as
		 * getsByPathAndPaths checks.
		 */
		String name;
		int age;
		String path;
		Date createDate;
	}

	/**
	 * Index 0 is Ann, 1 Bob, 2 Cem, 3 anna.
	 */
	private List<String> paths = new ArrayList<String>();

	private void person(String name, int age, String city, double lat, double lng, String... tags) throws Exception {
		ObsalioContent person = new ObsalioContent("Person");
		person.add("name", name);
		person.add("age", age);
		person.add("city", city);
		person.add("home", new ObsalioGeoLocation(lat, lng));
		// Tags are stored as a JSON array so containment conditions can match single elements.
		person.add("tags", new JSONArray(Arrays.asList(tags)));
		person.create();
		paths.add(person.getPath());
	}

	private void people() throws Exception {
		person("Ann", 35, "Istanbul", 41.01, 28.97, "a", "b");
		person("Bob", 36, "Ankara", 39.93, 32.85, "b");
		person("Cem", 40, "Izmir", 38.42, 27.14, "c");
		person("anna", 22, "Istanbul", 41.05, 29.00, "a", "c");
		ObsalioContent other = new ObsalioContent("Pet");
		other.add("name", "Ann");
		other.create();
	}

	private static List<String> names(List<ObsalioContent> contents) throws ObsalioException {
		List<String> names = new ArrayList<String>();
		for (ObsalioContent content : contents) {
			names.add(content.getString("name"));
		}
		return names;
	}

	@Test
	public void searchesByConditionsTextAndType() throws Exception {
		people();
		ObsalioService service = new ObsalioService("Person");
		service.setSortBy(SortBy.CREATE_DATE);
		service.setSortOrder(SortOrder.ascending);
		// Ascending create date equals creation order, and the Pet named Ann is excluded by type.
		assertEquals(Arrays.asList("Ann", "Bob", "Cem", "anna"), names(service.search()));

		// Conditions combine: age 31 to 39 and not Ankara leaves Ann (35), since Bob (36) lives in
		// Ankara.
		service.whereGreaterThan("age", 30).whereLessThan("age", 40).whereNotEqual("city", "Ankara");
		assertEquals(Arrays.asList("Ann"), names(service.search()));
		String sent = backend.lastParams("/social/rest/content/search").get("customCondition");
		// The condition is sent as text using $ne, and it ends with the content type clause.
		assertTrue(sent, sent.contains("\"city\" : {$ne : \"Ankara\"}"));
		assertTrue(sent, sent.endsWith("'obsalio-mobimera:api-content-type' : \"Person\"}"));

		// The true flag makes matching case-insensitive: "istanbul" matches Istanbul and "AN"
		// matches both Ann and anna.
		assertEquals(Arrays.asList("Ann", "anna"), names(new ObsalioService("Person").whereEqual("city", "istanbul", true).search()));
		assertEquals(Arrays.asList("Ann", "anna"), names(new ObsalioService("Person").whereStartsWith("name", "AN", true).search()));
		// Without the flag, matching is case-sensitive: "na" ends anna but not Ann.
		assertEquals(Arrays.asList("anna"), names(new ObsalioService("Person").whereEndsWith("name", "na").search()));
		assertEquals(Arrays.asList("Bob", "Cem"), names(new ObsalioService("Person").whereGreaterThanOrEqual("age", 36).search()));
		assertEquals(Arrays.asList("Ann", "anna"), names(new ObsalioService("Person").whereLessThanOrEqual("age", 35).search()));
		assertEquals(Arrays.asList("Ann", "anna"), names(new ObsalioService("Person").whereMatches("city", "^Ist").search()));
		// whereContainedIn needs any listed tag ("c": Cem, anna); whereAllContainedIn needs every
		// listed tag ("a" and "b": only Ann).
		assertEquals(Arrays.asList("Cem", "anna"), names(new ObsalioService("Person").whereContainedIn("tags", Arrays.asList("c")).search()));
		assertEquals(Arrays.asList("Ann"), names(new ObsalioService("Person").whereAllContainedIn("tags", Arrays.asList("a", "b")).search()));
		assertEquals(0, new ObsalioService("Person").whereExists("nickname", true).search().size());
		// Free text "ankara" finds Bob through his city despite the case difference.
		assertEquals(Arrays.asList("Bob"), names(new ObsalioService("Person").addSearchText("ankara").search()));
	}

	@Test
	public void countsAndPages() throws Exception {
		people();
		ObsalioService service = new ObsalioService("Person");
		service.whereExists("city", true);
		// All four Person contents have a city; the Pet count is 1.
		assertEquals(4, service.count());
		Result<Long> counted = new Result<Long>();
		new ObsalioService("Pet").countInBackground(counted);
		assertEquals(Long.valueOf(1), counted.await());

		service.setMax(3);
		service.setSortBy(SortBy.CREATE_DATE);
		service.setSortOrder(SortOrder.descending);
		// With max 3, newest first gives anna, Cem, Bob; page 1 holds the rest, so pages start at
		// 0.
		assertEquals(Arrays.asList("anna", "Cem", "Bob"), names(service.search()));
		service.setPage(1);
		assertEquals(Arrays.asList("Ann"), names(service.search()));
		assertEquals("1", backend.lastParams("/social/rest/content/search").get("page"));

		backend.setGatewayFailing(true);
		// A failing gateway surfaces from count as EC_HTTP_PROTOCOL_EXCEPTION.
		expect(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, () -> service.count());
	}

	@Test(expected = IOException.class)
	public void aBodyCutShortIsAnError() throws Exception {
		// The stream returns part of a JSON body, then throws on the next read the way a reset
		// connection does, and the test expects that IOException to propagate.
		InputStream dropped = new SequenceInputStream(new ByteArrayInputStream("{\"totalResults\":".getBytes("UTF-8")), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("Connection reset");
			}
		});
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new InputStreamEntity(dropped));
		ObsalioConnectionUtils.getResponseContent(response);
	}

	@Test
	public void getsByPathAndPaths() throws Exception {
		people();
		ObsalioService service = new ObsalioService("Person");
		service.setPath(paths.get(1));
		assertEquals("Bob", service.get().getString("name"));
		Result<Person> typed = new Result<Person>();
		// The typed get maps Bob onto Person, including his path and create date.
		service.getInBackground(Person.class, typed);
		Person bob = typed.await();
		assertEquals(36, bob.age);
		assertEquals(paths.get(1), bob.path);
		assertNotNull(bob.createDate);

		// An unknown path is skipped, and results follow the requested order: Cem, then Ann.
		List<ObsalioContent> found = service.getContents(Arrays.asList(paths.get(2), "/mobimeracontents/none", paths.get(0)));
		assertEquals(Arrays.asList("Cem", "Ann"), names(found));

		List<Person> all = new ObsalioService("Person").search(Person.class);
		assertEquals(4, all.size());
		assertEquals("Ann", all.get(0).name);
	}

	@Test
	public void getRefusesAnEmptyOrUnknownPath() throws Exception {
		people();
		ObsalioService service = new ObsalioService("Person");
		// No path gives EC_NULL_EXCEPTION and an unknown path EC_INVALID_PATH. A Person path read
		// through a Pet service is also EC_INVALID_PATH, so the type is checked too; an empty path
		// list gives EC_NULL_EXCEPTION.
		expect(ErrorCode.EC_NULL_EXCEPTION, service::get);
		service.setPath("/mobimeracontents/none");
		expect(ErrorCode.EC_INVALID_PATH, service::get);
		ObsalioService pets = new ObsalioService("Pet");
		pets.setPath(paths.get(0));
		expect(ErrorCode.EC_INVALID_PATH, pets::get);
		expect(ErrorCode.EC_NULL_EXCEPTION, () -> service.getContents(new ArrayList<String>()));
	}

	@Test
	public void searchesInACircleAndABox() throws Exception {
		people();
		ObsalioService service = new ObsalioService("Person");
		service.setSortBy(SortBy.NEARBY);
		service.setSortOrder(SortOrder.ascending);
		// Radius 10 around (41.0, 28.98) takes Ann at (41.01, 28.97) and anna at (41.05, 29.00),
		// nearest first; Bob and Cem lie far away.
		List<ObsalioContent> near = service.circleSearch(new ObsalioGeoLocation(41.0, 28.98), 10, "home");
		assertEquals(Arrays.asList("Ann", "anna"), names(near));
		// The field name is sent with the _obsalio_mobile_loc suffix.
		assertEquals("home_obsalio_mobile_loc", backend.lastParams("/social/rest/content/locationSearch").get("fieldName"));

		Result<List<ObsalioContent>> boxed = new Result<List<ObsalioContent>>();
		// Corners (40.5, 33.0) and (38.0, 27.0) enclose Bob (39.93, 32.85) and Cem (38.42, 27.14),
		// while both Istanbul points lie above 40.5. The latitude range is sent low to high,
		// "38.0,40.5", whatever the corner order.
		new ObsalioService("Person").boxSearchInBackground(new ObsalioGeoLocation(40.5, 33.0), new ObsalioGeoLocation(38.0, 27.0), "home", boxed);
		assertEquals(Arrays.asList("Bob", "Cem"), names(boxed.await()));
		assertEquals("38.0,40.5", backend.lastParams("/social/rest/content/locationSearch").get("latitude"));

		// A zero radius is refused with EC_VALUE_ZERO.
		expect(ErrorCode.EC_VALUE_ZERO, () -> service.circleSearch(new ObsalioGeoLocation(41.0, 29.0), 0, "home"));
	}
}
