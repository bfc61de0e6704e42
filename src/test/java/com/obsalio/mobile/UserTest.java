/*
 * Tests the user lifecycle against the backend: registering, logging in and out, updating a
 * profile and guest login. It also covers refusals for a wrong password, a deactivated account, a
 * duplicate email and missing fields, searching users, and how calls made for a user carry that
 * user's token. newUser builds the unsaved user most tests start from. Results come either from
 * direct calls or from callbacks collected in a Result.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.util.ObsalioPrivacy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * J5: users, and calls made as a user.
 */
public class UserTest extends ObsalioTestCase {

	/**
	 * Builds an unsaved user with the shared password "secret", which the later logins rely on. A
	 * null email or nickname is passed through unchanged so that tests can trigger the
	 * required-field check.
	 */
	static ObsalioUser newUser(String email, String nickname) {
		ObsalioUser user = new ObsalioUser();
		user.setEmail(email);
		user.setPassword("secret");
		user.setNickname(nickname);
		return user;
	}

	@Test
	public void registersLogsInUpdatesAndLogsOut() throws Exception {
		ObsalioUser ada = newUser("ada@example.com", "ada");
		ada.setName("Ada");
		ada.setSurname("Lovelace");
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("level", 3);
		ada.setCustomFields(fields);
		Result<ObsalioUser> registered = new Result<ObsalioUser>();
		// Registering in the background reports the saved user through the callback but logs
		// nobody in, so the login below is still needed.
		ada.registerInBackground(registered);
		assertEquals("Lovelace", registered.await().getSurname());
		assertNull("registering logs nobody in", ObsalioUser.getCurrentUser());

		ObsalioUser current = ObsalioUser.login("ada@example.com", "secret");
		assertEquals("ada", current.getNickname());
		// The expected value 3 boxes to an Integer, so the check passes only if the custom field
		// comes back as an Integer, not a Long or Double.
		assertEquals(3, current.getCustomFields().get("level"));
		// Setting currentUser to null by reflection forces getCurrentUser to rebuild the user from
		// what login stored.
		resetStatic(ObsalioUser.class, "currentUser", null);
		assertEquals("the cache keeps the current user", "ada@example.com", ObsalioUser.getCurrentUser().getEmail());

		current.setName("Augusta");
		// update sends the changed name, and the same object is expected to hold it afterwards.
		current.update();
		assertEquals("Augusta", current.getName());

		ObsalioUser.logout();
		assertNull(ObsalioUser.getCurrentUser());

		Result<ObsalioUser> guest = new Result<ObsalioUser>();
		// The guest user is created by the backend on the fly, so it is both new and given a fixed
		// anonymous email.
		ObsalioUser.loginAsGuestInBackground(guest);
		assertEquals("anonymous@anonymous.com", guest.await().getEmail());
		assertTrue(guest.value.isNewUser());
	}

	@Test
	public void loginIsRefusedForAWrongPasswordAndADeactivatedUser() throws Exception {
		newUser("bob@example.com", "bob").register();
		// A wrong password and a deactivated account both surface as the HTTP protocol error code,
		// not as a login-specific code.
		expect(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, () -> ObsalioUser.login("bob@example.com", "wrong"));
		assertNull(ObsalioUser.getCurrentUser());

		// deactivateUser and activateUser are called on a blank user and act on the account named
		// by their email argument.
		new ObsalioUser().deactivateUser("bob@example.com");
		expect(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, () -> ObsalioUser.login("bob@example.com", "secret"));
		new ObsalioUser().activateUser("bob@example.com");
		assertEquals("bob", ObsalioUser.login("bob@example.com", "secret").getNickname());
	}

	@Test
	public void aDuplicateEmailOrAMissingFieldIsRefused() throws Exception {
		newUser("cem@example.com", "cem").register();
		// Counting requests before the three refusals shows that each one fails on the client: the
		// count must not change. An empty email at login counts as missing, just as a null does.
		int before = backend.requests().size();
		expect(ErrorCode.EC_REQUIRED_FIELD, () -> {
			newUser("dan@example.com", null).register();
			return null;
		});
		expect(ErrorCode.EC_REQUIRED_FIELD, () -> {
			newUser(null, "dan").register();
			return null;
		});
		expect(ErrorCode.EC_REQUIRED_FIELD, () -> ObsalioUser.login("", "secret"));
		assertEquals("nothing was sent", before, backend.requests().size());

		// The duplicate error is caught by hand rather than through expect so that its message can
		// also be checked for the email.
		ObsalioException duplicate = null;
		try {
			newUser("cem@example.com", "cem2").register();
		} catch (ObsalioException e) {
			duplicate = e;
		}
		assertEquals(ErrorCode.EC_USER_REGISTER_ERROR.getValue(), duplicate.getCode());
		assertTrue(duplicate.getMessage(), duplicate.getMessage().contains("cem@example.com"));
	}

	@Test
	public void searchesUsersWithoutTheAnonymousOnes() throws Exception {
		newUser("ann@example.com", "ann").register();
		newUser("anton@example.com", "anton").register();
		newUser("zoe@example.com", "zoe").register();
		// The guest login adds an anonymous user. searchUser must leave it out and return only the
		// three registered users.
		ObsalioUser.loginAsGuest();

		ObsalioService people = ObsalioService.getObsalioUserService();
		List<String> nicknames = new ArrayList<String>();
		for (ObsalioUser user : people.searchUser()) {
			nicknames.add(user.getNickname());
		}
		Collections.sort(nicknames);
		assertEquals(3, nicknames.size());
		assertFalse(nicknames.toString(), nicknames.toString().contains("guest"));

		ObsalioService ann = ObsalioService.getObsalioUserService();
		// Both conditions must hold. The third user fails startsWith. Of the other two, the second
		// user's email differs from the first at its third letter, t after n, so it sorts after
		// the first; the first email is equal to the bound and is excluded.
		ann.whereStartsWith("nickname", "an").whereGreaterThan("email", "ann@example.com");
		Result<List<ObsalioUser>> found = new Result<List<ObsalioUser>>();
		ann.searchUserInBackground(found);
		assertEquals(1, found.await().size());
		assertEquals("anton", found.value.get(0).getNickname());
	}

	@Test
	public void callsMadeAsAUserCarryItsTokenOnce() throws Exception {
		newUser("eve@example.com", "eve").register();
		ObsalioUser eve = ObsalioUser.login("eve@example.com", "secret");
		// The user token the SDK keeps in this static field after login. Each later call's st
		// parameter is compared against it.
		String token = ObsalioUser.securityToken;

		ObsalioContent diary = new ObsalioContent("Diary");
		diary.add("text", "private");
		diary.setPrivacy(ObsalioPrivacy.PRIVATE);
		diary.setOwner(eve);
		diary.create();
		assertEquals(token, backend.lastParams("/social/rest/content/createContentWithoutActionToken").get("st"));
		// After a call made for the user, getSecurityToken still returns the app key, so the
		// user's token served that one call only.
		assertEquals(API_KEY, Obsalio.getSecurityToken(app));

		// Without an owner filter the search goes out with the app key and the private entry stays
		// hidden. Filtering by owner sends the user's token and finds the entry.
		assertEquals("others do not see a private content", 0, new ObsalioService("Diary").search().size());
		assertEquals(API_KEY, backend.lastParams("/social/rest/content/search").get("st"));
		assertEquals(1, new ObsalioService("Diary").whereOwnerEqual(eve).search().size());
		assertEquals(token, backend.lastParams("/social/rest/content/search").get("st"));

		ObsalioContent note = new ObsalioContent("Diary");
		// Adding the user as a field value, without setOwner, also makes the create carry the
		// user's token.
		note.add("author", eve);
		note.add("text", "mine too");
		note.create();
		assertEquals(token, backend.lastParams("/social/rest/content/createContentWithoutActionToken").get("st"));
		assertEquals(API_KEY, Obsalio.getSecurityToken(app));

		ObsalioService mine = new ObsalioService("Diary");
		mine.whereOwnerEqual(eve);
		// finish() is called after the query is built but before it runs. The search then goes out
		// with the app key and finds one content instead of two.
		Obsalio.finish();
		assertEquals("only the public note", 1, mine.search().size());
		assertEquals("finish swaps the app key back", API_KEY, backend.lastParams("/social/rest/content/search").get("st"));
		// A null owner is refused by whereOwnerEqual itself, with the null error code.
		expect(ErrorCode.EC_NULL_EXCEPTION, () -> new ObsalioService("Diary").whereOwnerEqual(null));
		assertNotNull(eve.getEmail());
	}
}
