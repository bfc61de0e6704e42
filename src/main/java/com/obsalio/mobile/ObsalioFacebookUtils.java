package com.obsalio.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obsalio.facebook.DialogError;
import com.obsalio.facebook.Facebook;
import com.obsalio.facebook.FacebookError;
import com.obsalio.facebook.SessionStore;
import com.obsalio.mobile.model.RequestItem;
import com.obsalio.mobile.util.StringUtils;
import com.obsalio.mobile.util.URLConstants;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObsalioFacebookUtils provides single sign on and Obsalio user login functionality via Facebook.
 * Using this class your users can log into your Obsalio enabled mobile applications using their Facebook accounts.
 *
 */
public class ObsalioFacebookUtils {

	private static Facebook facebook;

	/**
	 * Constructs Facebook instance and restores the saved Facebook session.
	 * This method should be called before any login method.
	 * 
	 * @param facebookAppId Facebook App Id of your app, that is needed for Facebook connections.
	 */
	public static void initialize(String facebookAppId) {
		facebook = new Facebook(facebookAppId);
		SessionStore.restore(Obsalio.getContext(), facebook);
	}
	
	/**
	 * Gets the Facebook instance. Note that <code>ObsalioFacebookUtils.initialize</code> should be called before calling this method.
	 * @return Facebook instance.
	 */
	public static Facebook getFacebook() {
		return facebook;
	}
	
	protected static void setFacebook(Facebook fb) {
		facebook = fb;
	}

	/**
	 * Logs the user into Obsalio with their Facebook account.
	 * 
	 * @param activity Desired activity.
	 * @param callback A Obsalio callback.
	 */
	public static void login(Activity activity, ObsalioCallback<ObsalioUser> callback) throws ObsalioException {
		Obsalio.checkApiKey();
		AppConfig.checkServicePermission("USER_SOCIAL");
		facebookAuthorize(activity, new String[] {}, DIALOG_ACTIVITY_CODE, callback);
	}
	
	/**
	 * Logs the user into Obsalio with their Facebook account.
	 * 
	 * @param activity Desired activity.
	 * @param permissions Optional permissions associated with login. 
	 * For a complete list of permission check "Facebook Permissions Reference".
	 * Permissions support should be enabled in your Facebook application settings.
	 * @param callback A Obsalio callback.
	 */
	public static void login(Activity activity, String[] permissions, ObsalioCallback<ObsalioUser> callback) throws ObsalioException {
		Obsalio.checkApiKey();
		AppConfig.checkServicePermission("USER_SOCIAL");
		facebookAuthorize(activity, permissions, DIALOG_ACTIVITY_CODE, callback);
	}
	
	/**
	 * Logs the user in using Facebook Single Sign On.
	 * 
	 * @param activity Desired activity.
	 * @param callback A Obsalio callback.
	 */
	public static void loginSSO(Activity activity, ObsalioCallback<ObsalioUser> callback) {
		facebookAuthorize(activity, new String[] {}, SSO_REQUEST_CODE, callback);
	}
	
	/**
	 * Logs the user in using Facebook Single Sign On.
	 * 
	 * @param activity Desired activity.
	 * @param permissions Optional permissions associated with login. 
	 * For a complete list of permission check "Facebook Permissions Reference".
	 * Permissions support should be enabled in your Facebook application settings.
	 * @param callback A Obsalio callback.
	 */
	public static void loginSSO(Activity activity, String[] permissions, ObsalioCallback<ObsalioUser> callback) {
		facebookAuthorize(activity, permissions, SSO_REQUEST_CODE, callback);
	}
	
	// Authorizes with Facebook and reports the result to the callback on a background service
	private static void facebookAuthorize(Activity activity, String[] permissions, int activityCode, final ObsalioCallback<ObsalioUser> callback) {
		ObsalioUser.clearSocialSessions();
		final Boolean askForEmailInfo = Arrays.asList(permissions).contains("email");
		facebook.authorize(activity, permissions, activityCode, 
				new Facebook.DialogListener() {
					@Override
					public void onFacebookError(final FacebookError e) {
						BackgroundService<ObsalioUser> bs = new BackgroundService<ObsalioUser>(callback) {
							@Override
							public ObsalioUser run() throws ObsalioException {
								throw new ObsalioException(ObsalioException.ErrorCode.EC_FB_ERROR, e.getMessage());
							}
						};
						BackgroundService.execute(bs);
					}

					@Override
					public void onError(final DialogError e) {
						BackgroundService<ObsalioUser> bs = new BackgroundService<ObsalioUser>(callback) {
							@Override
							public ObsalioUser run() throws ObsalioException {
								throw new ObsalioException(ObsalioException.ErrorCode.EC_FB_ERROR, e.getMessage());
							}
						};
						BackgroundService.execute(bs);
					}
					
					@Override
					public void onComplete(final Bundle values) {
						BackgroundService<ObsalioUser> bs = new BackgroundService<ObsalioUser>(callback) {
							@Override
							public ObsalioUser run() throws ObsalioException {
								AppConfig.checkServicePermission("USER_SOCIAL");
								return getFacebookData(askForEmailInfo);
							}
						};
						BackgroundService.execute(bs);
					}

					@Override
					public void onCancel() {}
				}
		);
	}
	
	/**
	 * Uses Facebook connect API and gets user data and register to Obsalio
	 * + If user data is not null, user is registered to Obsalio APIs
	 * + Depending on register state, ObsalioUser object is set and SessionStore is updated.
	 */
	static ObsalioUser getFacebookData(Boolean askForEmail) throws ObsalioException {
		try {
			Bundle params = new Bundle();
			String requiredFields = "id, first_name, last_name, username";
			if(askForEmail.equals(Boolean.TRUE)) {
				requiredFields = requiredFields.concat(", email");
			}
			params.putString("fields", requiredFields);
			String me = facebook.request("me", params);
			JSONObject jsonObject = new JSONObject(me);
			String fbId = (String) jsonObject.get("id");
			String firstName = (String) jsonObject.get("first_name");
			String lastName = (String) jsonObject.get("last_name");
			String nickName =  null;
			if(jsonObject.has("username")) {
				nickName = (String) jsonObject.get("username");
			} else {
				nickName =  firstName.toLowerCase() + "_" + lastName.toLowerCase();
			}
			String email = null;
			if (jsonObject.has("email")) {
				email = (String) jsonObject.get("email");
			}
			return registerAndLogin(fbId, nickName, firstName, lastName, email);
		} catch (MalformedURLException e1) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_FACEBOOK_INVALID_URL, e1.getMessage());
		} catch (JSONException e2) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_FACEBOOK_INVALID_JSON, "Result that comes from facebook is not acceptable");
		} catch (IOException e3) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_FACEBOOK_IO_EXCEPTION, "IO Exception occurred retrieving data from facebook");
		}
	}
	
	/**
	 * Makes POST request to the login URI of Obsalio.
	 * + Parses the response and gets user data and call setCurrentUser with this data.
	 * + Saves user in cache and SessionStore.
	 * + Then calls Obsalio.finish().
	 * @throws ObsalioException 
	 */
	private static ObsalioUser registerAndLogin(String fbId, String nickname, String name, String surname, String email) throws ObsalioException {
		ObsalioUser user = new ObsalioUser();
    	try {
    		RequestItem loginFbUserUserReqItem = new RequestItem();
    		loginFbUserUserReqItem.setFbId(fbId);
    		loginFbUserUserReqItem.setNickname(nickname);
    		loginFbUserUserReqItem.setName(name);
    		loginFbUserUserReqItem.setSurname(surname);
    		loginFbUserUserReqItem.setEmail(email);
    		
    		Map<String, String> userParameters = setUserParameters(loginFbUserUserReqItem);
    		String url = URLConstants.API_OBSALIO_URL + "/social/rest/site/facebookLogin";
    		String respContent = ObsalioConnectionUtils.makePostRequest(url, userParameters);
    		if (StringUtils.isNotBlank(respContent)) {
    			JSONObject json = new JSONObject(respContent);
				json = json.getJSONObject("entry");
				user = ObsalioUser.setCurrentUser(json);
				if (user != null) {
					// save user and SessionStore:
					ObsalioCache.addToCache(ObsalioCache.generateCacheKey("obsalioUser"), json.toString());
					SessionStore.save(Obsalio.getContext(), facebook);
				}
				Obsalio.finish();
				return user;
    		} else {
    			throw new ObsalioException(ObsalioException.ErrorCode.EC_USER_REGISTER_ERROR, "Error occurred while logging user");
    		}
    	} catch (IOException e) {
    		throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while logging user");
    	} catch (JSONException e) {
    		throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Json in the response of logged user method is invalid");
    	}
	}

	private static Map<String, String> setUserParameters(RequestItem requestItem) throws ObsalioException {
		HashMap<String, String> userParameters = new HashMap<String, String>();
		// required fields
		if (StringUtils.isNotBlank(requestItem.getFbId()))
			userParameters.put("facebookId", requestItem.getFbId());
		else
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "facebookId is required");

		if (StringUtils.isNotBlank(requestItem.getNickname()))
			userParameters.put("nickname", requestItem.getNickname());
		else
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "nickname is required");

		if (StringUtils.isNotBlank(requestItem.getName()))
			userParameters.put("name", requestItem.getName());
		else
			userParameters.put("name", "");

		if (StringUtils.isNotBlank(requestItem.getSurname()))
			userParameters.put("surname", requestItem.getSurname());
		else
			userParameters.put("surname", "");

		if (StringUtils.isNotBlank(requestItem.getEmail()))
			userParameters.put("email", requestItem.getEmail());
		else
			userParameters.put("email", "");		
		return userParameters;
	}

	/**
	 * Logs out currently logged user. That is:
	 * + Removes ObsalioUser from cache
	 * + Clears Facebook session 
	 */
	public static void logout() {
		ObsalioUser.logout();
		clearFacebookSession();
	}
	
	protected static void clearFacebookSession() {
		if(facebook != null && facebook.getAccessToken() != null) {
			SessionStore.clear(Obsalio.getContext());
			facebook.asyncLogout(Obsalio.getContext());
		}
	}

	public static void authorizeCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	
	public static int SSO_REQUEST_CODE = 5353;
	private final static int DIALOG_ACTIVITY_CODE = -53;
}
