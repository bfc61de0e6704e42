/*
 * Represents an app user and sends the server calls for registration, profile update,
 * email/password or guest login, activation and deactivation. Each of these calls checks the
 * USER_AUTH service permission, builds form parameters (through a private builder that rejects
 * blank required fields, except in guest login), and posts them to a fixed path under the API base
 * URL. Registration and update copy the returned "entry" into this instance through setUser. Both
 * logins instead build a new user with setCurrentUser, which also sets the static currentUser and
 * securityToken, and they cache the entry JSON so getCurrentUser can rebuild the user later. The
 * *InBackground methods wrap the blocking calls in a BackgroundService that reports to the given
 * callback.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.model.RequestItem;
import com.obsalio.mobile.util.StringUtils;
import com.obsalio.mobile.util.URLConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances of this class represent users.
 * 
 * This class contains login and registration methods
 */
public class ObsalioUser {
	private String email;
	private String password;
	private String nickname;
	private String name;
	private String surname;
	/**
	 * Sent to the server as a single JSON string under "customFields". It is replaced, not merged,
	 * whenever a response carries custom fields.
	 */
	private Map<String, Object> customFields;
	/**
	 * Held in memory, with a copy in ObsalioCache under the "obsalioUser" key. getCurrentUser
	 * refills it from that copy.
	 */
	private static ObsalioUser currentUser = null;
	/**
	 * Static and shared by all instances. setCurrentUser sets it from the response key "st", and
	 * logout sets it back to null.
	 */
	static String securityToken;
	/**
	 * This flag and isGeneratedMail are filled only by setCurrentUser, from "newUser" and
	 * "generatedMail". setUser leaves them unchanged, so after register or update they keep their
	 * default false.
	 */
	boolean isNewUser;
	boolean isGeneratedMail;
	
	/**
	 * Returns email
	 * 
	 * @return email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Sets email
	 * 
	 * @param email email
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * Sets password
	 * 
	 * @param password password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns nick name
	 * 
	 * @return nick name
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * Sets nick name
	 * 
	 * @param nickname nick name
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns name
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets name
	 * 
	 * @param name name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns surname
	 * 
	 * @return surname
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * Sets surname
	 * 
	 * @param surname surname
	 */
	public void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * Returns custom fields
	 * 
	 * @return custom fields
	 */
	public Map<String, Object> getCustomFields() {
		return customFields;
	}

	/**
	 * Sets custom fields
	 * 
	 * @param customFields custom fields
	 */
	public void setCustomFields(Map<String, Object> customFields) {
		this.customFields = customFields;
	}
	
	public boolean isNewUser() {
		return isNewUser;
	}

	private void setNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	public boolean isGeneratedMail() {
		return isGeneratedMail;
	}

	private void setGeneratedMail(boolean isGeneratedMail) {
		this.isGeneratedMail = isGeneratedMail;
	}

	/**
	 * Returns current user
	 * 
	 * @return current user
	 * 
	 * @throws ObsalioException
	 */
	public static ObsalioUser getCurrentUser() throws ObsalioException {
		// Lazy reload: the cache is read only while no user is held in memory. With no cached
		// entry the method returns null.
		if (currentUser == null) {
			try {
				String jsonStr = ObsalioCache.getFromCache(ObsalioCache.generateCacheKey("obsalioUser"));
				if (jsonStr != null) {
					JSONObject json = new JSONObject(jsonStr);
					// Rebuilding through setCurrentUser also restores securityToken from the
					// cached "st" value, so the token survives as long as the cache entry does.
					setCurrentUser(json);
				}
			} catch (IOException e) {
				throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, 
						"IO exception occurred while retrieving current user");
			} catch (JSONException e) {
				throw new ObsalioException(ErrorCode.EC_INVALID_JSON, 
						"Json contain current user is invalid");
			}
		}
		
		return currentUser;
	}	
	
	/**
	 * Register a new user.
	 * 
	 * @throws ObsalioException 
	 */
	public void register() throws ObsalioException {
		// The permission check runs before any field validation, so a missing permission is
		// reported even when the fields are also blank.
		AppConfig.checkServicePermission("USER_AUTH");
		try {
			RequestItem registerUserReqItem = new RequestItem();
			registerUserReqItem.setEmail(email);
			registerUserReqItem.setPassword(password);
			registerUserReqItem.setNickname(nickname);
			registerUserReqItem.setName(name);
			registerUserReqItem.setSurname(surname);
			registerUserReqItem.setProfileAttributes(customFields);
			
			// Throws EC_REQUIRED_FIELD when the email, password or nickname is blank. A blank name
			// or surname is sent as an empty string instead.
			Map<String, String> registerParams = register(registerUserReqItem);
			
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/site/register";
			String respContent = ObsalioConnectionUtils.makePostRequest(url, registerParams);
			if (StringUtils.isNotBlank(respContent)) {
				JSONObject json = new JSONObject(respContent);						
				// Success is recognized only by an "entry" key. If the error response lacks
				// "message", getString throws JSONException, which is reported as EC_INVALID_JSON.
				if (json.has("entry")) {
					// Refreshes this instance from the returned entry. Registration does not set
					// currentUser or securityToken, so the user is not logged in afterwards.
					setUser(json.getJSONObject("entry"));
				} else {
					throw new ObsalioException(ErrorCode.EC_USER_REGISTER_ERROR, 
							json.getString("message"));
				}
			} else {
				throw new ObsalioException(ErrorCode.EC_USER_REGISTER_ERROR, 
						"Error occurred while registering user");
			}			
			
			// Reached only when the response parsed and setUser succeeded.
			Obsalio.finish();
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, 
					"Json in the response of register user method is invalid");
		}
	}
	
	/**
	 * Register a new user in background thread.
	 */
	public void registerInBackground(ObsalioCallback<ObsalioUser> callback) {
        // On success the callback receives this same instance, with its fields refreshed by
        // register.
        BackgroundService<ObsalioUser> registerUserService = new BackgroundService<ObsalioUser>(callback) {
            @Override
            public ObsalioUser run() throws ObsalioException {
                register();
                return ObsalioUser.this;
            }
        };

        BackgroundService.execute(registerUserService);
    }
	
	public void update() throws ObsalioException {
		AppConfig.checkServicePermission("USER_AUTH");
		try {
			RequestItem updateUserReqItem = new RequestItem();
			updateUserReqItem.setEmail(email);
			updateUserReqItem.setPassword(password);
			updateUserReqItem.setNickname(nickname);
			updateUserReqItem.setName(name);
			updateUserReqItem.setSurname(surname);
			updateUserReqItem.setProfileAttributes(customFields);
			
			// The parameters hold the email (required), name and surname (empty when blank) and,
			// when set, customFields.
			Map<String, String> profileUpdateParams = profileUpdate(updateUserReqItem);
			
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/people/profileUpdate";
			String respContent = ObsalioConnectionUtils.makePostRequest(url, profileUpdateParams);
			if (StringUtils.isNotBlank(respContent)) {
				JSONObject json = new JSONObject(respContent);
				// A response without "entry" makes getJSONObject throw JSONException, so it ends
				// as EC_INVALID_JSON and not as an update error.
				json = json.getJSONObject("entry");		
				// Server-side failures arrive inside the entry as "errorMessage", which becomes
				// the exception message.
				if (!json.has("errorMessage")) {
					setUser(json);
				} else {
					throw new ObsalioException(ErrorCode.EC_USER_UPDATE_ERROR, 
							json.getString("errorMessage"));
				}				
			} else {
				// A blank response is reported with the already-registered-email code, naming the
				// email held by this instance.
				throw new ObsalioException(ErrorCode.EC_ALREADY_REGISTERED_EMAIL, 
						"Email [" + email + "] is alredy registered");
			}			
			
			Obsalio.finish();
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, 
					"Json in the response of update user method is invalid");
		}				
	}	
	
	public void updateInBackground(ObsalioCallback<ObsalioUser> callback) {
        // As with registerInBackground, the callback gets this instance after update has refreshed
        // it.
        BackgroundService<ObsalioUser> updateUserService = new BackgroundService<ObsalioUser>(callback) {
            @Override
            public ObsalioUser run() throws ObsalioException {
                update();
                return ObsalioUser.this;
            }
        };

        BackgroundService.execute(updateUserService);
    }
	
	public static ObsalioUser login(String email, String password) throws ObsalioException {
		AppConfig.checkServicePermission("USER_AUTH");
		ObsalioUser user = new ObsalioUser();		
		// Logs out and clears the social sessions before the credentials are validated, so a call
		// with a blank email still ends the previous session before throwing.
		clearSocialSessions();		
		try {
			RequestItem loginUserReqItem = new RequestItem();
			loginUserReqItem.setEmail(email);
			loginUserReqItem.setPassword(password);						
			
			Map<String, String> loginParams = login(loginUserReqItem);
			
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/site/login";
			String respContent = ObsalioConnectionUtils.makePostRequest(url, loginParams);
			if (StringUtils.isNotBlank(respContent)) {
				JSONObject json = new JSONObject(respContent);
				json = json.getJSONObject("entry");			
				// setCurrentUser reads flat keys (email, nickname, name, surname), unlike setUser,
				// which reads nested "emails" and "name" objects. The returned user becomes
				// currentUser.
				user = ObsalioUser.setCurrentUser(json);
				if (user != null) {
					// Only the entry object is cached, which is the shape getCurrentUser passes
					// back into setCurrentUser.
					ObsalioCache.addToCache(ObsalioCache.generateCacheKey("obsalioUser"), json.toString());
				}
			} else {
				throw new ObsalioException(ErrorCode.EC_USER_LOGIN_ERROR, 
						"Error occurred while logging user");
			}			
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, 
					"IO Exception occurred in user login method");
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, 
					"Json in the response of user login method is invalid");
		}
		
		return user;
	}
	
	public static void loginInBackground(String email, String password, ObsalioCallback<ObsalioUser> callback) {
        BackgroundService<ObsalioUser> loginUserService = new BackgroundService<ObsalioUser>(callback) {
            @Override
            public ObsalioUser run() throws ObsalioException {
                // The email and password parameters are captured by the anonymous class and read
                // on the background thread.
                return login(email, password);
            }
        };

        BackgroundService.execute(loginUserService);
    }
	
	public static ObsalioUser loginAsGuest() throws ObsalioException {
		AppConfig.checkServicePermission("USER_AUTH");
		ObsalioUser user = new ObsalioUser();		
		clearSocialSessions();		
		try {						
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/site/guestLogin";
			// No credentials are sent: the parameter map is null, and the server response alone
			// defines the guest user.
			String respContent = ObsalioConnectionUtils.makePostRequest(url, null);
			if (StringUtils.isNotBlank(respContent)) {
				JSONObject json = new JSONObject(respContent);
				JSONObject entry = json.getJSONObject("entry");
				user = ObsalioUser.setCurrentUser(entry);				
				if (user != null) {
					// Cache only the user entry, as getCurrentUser expects it
					ObsalioCache.addToCache(ObsalioCache.generateCacheKey("obsalioUser"), entry.toString());
				}
			} else {
				throw new ObsalioException(ErrorCode.EC_USER_LOGIN_ERROR, 
						"Error occurred while logging user");
			}			
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, 
					"IO Exception occurred in user login method");
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, 
					"Json in the response of user login method is invalid");
		}
		
		return user;
	}
	
	public static void loginAsGuestInBackground(ObsalioCallback<ObsalioUser> callback) {
        BackgroundService<ObsalioUser> loginUserService = new BackgroundService<ObsalioUser>(callback) {
            @Override
            public ObsalioUser run() throws ObsalioException {
                // The callback receives the new current user, or the ObsalioException thrown
                // during guest login.
                return loginAsGuest();
            }
        };

        BackgroundService.execute(loginUserService);
    }
	
	/**
	 * Logout current user.
	 */
	public static void logout() {
		// Both the in-memory state and the cached copy are cleared, so a later getCurrentUser
		// finds nothing and returns null until the next login.
		ObsalioUser.securityToken = null;
		ObsalioUser.currentUser = null;
        ObsalioCache.deleteFromCache(ObsalioCache.generateCacheKey("obsalioUser"));
        Obsalio.finish();
	}
	
	/**
	 * Logout Twitter and Facebook users.
	 */
	protected static void clearSocialSessions() {
		// Runs the full logout, including Obsalio.finish, before the social sessions are cleared.
		ObsalioUser.logout();
		// Runs after logout, so the Twitter and Facebook sessions are cleared even when no Obsalio
		// user was logged in.
		ObsalioTwitterUtils.clearTwitterSession();
		ObsalioFacebookUtils.clearFacebookSession();
	}	
	
	/**
	 * The email parameter shadows the field, so this instance's own email is not used. The
	 * response content is discarded, and nothing in this instance changes.
	 */
	public void activateUser(String email) throws ObsalioException {
		AppConfig.checkServicePermission("USER_AUTH");
		RequestItem activateUserReqItem = new RequestItem();
		activateUserReqItem.setEmail(email);		
		
		Map<String, String> activateUserParams = activateUser(activateUserReqItem);
		
		String url = URLConstants.API_OBSALIO_URL + "/social/rest/site/activateUser";
		ObsalioConnectionUtils.makePostRequest(url, activateUserParams);
	}	
	
	/**
	 * Works like activateUser against the deactivate path. Only the email is sent, and the
	 * response is ignored.
	 */
	public void deactivateUser(String email) throws ObsalioException {
		AppConfig.checkServicePermission("USER_AUTH");
		RequestItem deactivateUserReqItem = new RequestItem();
		deactivateUserReqItem.setEmail(email);		
		
		Map<String, String> deactivateUserParams = deactivateUser(deactivateUserReqItem);
		
		String url = URLConstants.API_OBSALIO_URL + "/social/rest/site/deactivateUser";

		ObsalioConnectionUtils.makePostRequest(url, deactivateUserParams);
	}	
	
	/**
	 * Validates the email first, then the password, and throws on the first blank one. For
	 * example, an empty email with a valid password fails with "email is required".
	 */
	private static Map<String, String> login(RequestItem item) throws ObsalioException {
		Map<String, String> map = new HashMap<String, String>();				
		if (StringUtils.isNotBlank(item.getEmail())) {
			map.put("email", item.getEmail());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, 
					"email is required");
		}
		if (StringUtils.isNotBlank(item.getPassword())) {
			map.put("password", item.getPassword());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, 
					"password is required");
		}				
		
		return map;
	}	
	
	private Map<String, String> register(RequestItem item) throws ObsalioException {
		Map<String, String> map = new HashMap<String, String>();
		if (StringUtils.isNotBlank(item.getEmail())) {
			map.put("email", item.getEmail());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, 
					"email is required");
		}
		if (StringUtils.isNotBlank(item.getPassword())) {
			map.put("password", item.getPassword());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, 
					"password is required");
		}
		if (StringUtils.isNotBlank(item.getNickname())) {
			map.put("nickname", item.getNickname());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, 
					"nickname is required");
		}
		if (StringUtils.isNotBlank(item.getName())) {
			map.put("name", item.getName());
		} else {
			map.put("name", "");
		}
		if (StringUtils.isNotBlank(item.getSurname())) {
			map.put("surname", item.getSurname());
		} else {
			map.put("surname", "");
		}
		if (item.getProfileAttributes() != null) {
			// The attribute map is converted to a JSON object and sent as its string form. Nested
			// values follow org.json's map conversion.
			JSONObject customFields = new JSONObject(item.getProfileAttributes());			
			map.put("customFields", customFields.toString());
		}
		
		return map;
	}	
	
	/**
	 * Unlike register, only the email is required here. The password and nickname never enter the
	 * map.
	 */
	private Map<String, String> profileUpdate(RequestItem item) throws ObsalioException {
		Map<String, String> map = new HashMap<String, String>();
		if (StringUtils.isNotBlank(item.getEmail())) {
			map.put("email", item.getEmail());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "email is required");
		}
		if (StringUtils.isNotBlank(item.getName())) {
			map.put("name", item.getName());
		} else {
			map.put("name", "");
		}
		if (StringUtils.isNotBlank(item.getSurname())) {
			map.put("surname", item.getSurname());
		} else {
			map.put("surname", "");
		}
		if (item.getProfileAttributes() != null) {
			JSONObject customFields = new JSONObject(item.getProfileAttributes());			
			map.put("customFields", customFields.toString());
		}
		
		return map;
	}	
	
	private Map<String, String> activateUser(RequestItem item) throws ObsalioException {
		Map<String, String> map = new HashMap<String, String>();		
		
		if (StringUtils.isNotBlank(item.getEmail())) {
			map.put("email", item.getEmail());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "email is required");
		}
		
		return map;
	}
	
	private Map<String, String> deactivateUser(RequestItem item) throws ObsalioException {
		Map<String, String> map = new HashMap<String, String>();		
		
		if (StringUtils.isNotBlank(item.getEmail())) {
			map.put("email", item.getEmail());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "email is required");
		}
		
		return map;
	}	
	
	/**
	 * Reads the nested profile shape returned by register and update. Keys that are absent leave
	 * the matching fields unchanged, so old values can persist.
	 */
	void setUser(JSONObject json) throws ObsalioException, JSONException {				
		if (json == null) {
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, 
					"Json contains user info is null");
		}
		
		if (json.has("emails")) {
			// Only the first address is used. An empty "emails" array makes get(0) throw
			// JSONException.
			JSONObject emailObj = (JSONObject) json.getJSONArray("emails").get(0);
			if (emailObj.has("value")) {
				this.setEmail(emailObj.getString("value"));				
			}
		}
		if (json.has("nickname")) {
			// A direct cast, so a non-string nickname throws ClassCastException rather than
			// JSONException.
			this.setNickname((String)json.get("nickname"));
		}
		if (json.has("name")) {
			JSONObject nameObj = json.getJSONObject("name");
			if (nameObj.has("givenName")) {
				this.setName(nameObj.getString("givenName"));				
			}
			if (nameObj.has("familyName")) {
				this.setSurname(nameObj.getString("familyName"));
			}
		}
		if (json.has("customFields")) {
			JSONObject fields = json.getJSONObject("customFields");
			@SuppressWarnings("unchecked")
			Iterator<String> nameItr = fields.keys();
			// A fresh map replaces any earlier custom fields. Values stay as org.json returned
			// them, possibly as nested JSONObject or JSONArray.
			Map<String, Object> customFields = new HashMap<String, Object>();
			while(nameItr.hasNext()) {
		        String key = nameItr.next();
		        customFields.put(key, fields.get(key));		        
			}
			this.setCustomFields(customFields);
		}
	}
	
	/**
	 * Copies only the first email address from the "emails" array. All other fields of this
	 * instance are left unchanged.
	 */
	void setUserAccount(JSONObject json) throws ObsalioException, JSONException {
		if (json == null) {
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, 
					"Json contains user account info is null");
		}
		
		if (json.has("emails")) {
			JSONObject emailObj = (JSONObject) json.getJSONArray("emails").get(0);
			if (emailObj.has("value")) {
				this.setEmail(emailObj.getString("value"));				
			}
		}
	}
	
	/**
	 * Always builds a new ObsalioUser from flat keys; it never returns null, because a null json
	 * throws instead.
	 */
	protected static ObsalioUser setCurrentUser(JSONObject json) throws ObsalioException {
		ObsalioUser user = new ObsalioUser();
		
		if (json == null) {
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, 
					"Json contains current user info is null");
		}		
		try {
			if (json.has("st")) {
				// The token is stored before the other keys are parsed, so if a later key is
				// malformed the new token stays set while currentUser keeps its old value.
				ObsalioUser.securityToken = json.getString("st");
			}
			if (json.has("email")) {
				user.setEmail(json.getString("email"));
			}
			if (json.has("nickname")) {
				user.setNickname(json.getString("nickname"));
			}
			if (json.has("name")) {
				user.setName(json.getString("name"));
			}
			if (json.has("surname")) {
				user.setSurname(json.getString("surname"));
			}
			if (json.has("newUser")) {
				user.setNewUser(json.getBoolean("newUser"));
			}
			if (json.has("generatedMail")) {
				user.setGeneratedMail(json.getBoolean("generatedMail"));
			}
			if (json.has("customFields")) {
				JSONObject fields = json.getJSONObject("customFields");
				Iterator<String> nameItr = fields.keys();
				Map<String, Object> customFields = new HashMap<String, Object>();
				while(nameItr.hasNext()) {
					String key = nameItr.next();
					customFields.put(key, fields.get(key));		        
				}
				user.setCustomFields(customFields);
			}
			
			// currentUser is replaced only after every present key parsed without error.
			currentUser = user;
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, 
					"Json contains current user info is invalid");
		}
		
		return user;
	}
}
