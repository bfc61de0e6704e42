package com.obsalio.mobile;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.model.RequestItem;
import com.obsalio.mobile.twitter.Twitter;
import com.obsalio.mobile.twitter.Twitter.DialogListener;
import com.obsalio.mobile.twitter.TwitterError;
import com.obsalio.mobile.twitter.TwitterSession;
import com.obsalio.mobile.twitter.TwitterUtil;
import com.obsalio.mobile.util.StringUtils;
import com.obsalio.mobile.util.URLConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsalioTwitterUtils {

	private static Twitter twitter;
	/**
	 * skip_status=true limits the response to account fields; getTwitterData reads id, screen_name
	 * and name from it.
	 */
	private final static String twitterVerifyCredentials = "https://api.twitter.com/1.1/account/verify_credentials.json?skip_status=true";

	private ObsalioTwitterUtils() {}
	
	public static Twitter getTwitter() {
		return ObsalioTwitterUtils.twitter;
	}
	
	protected static void setTwitter(Twitter tw){
		ObsalioTwitterUtils.twitter = tw;
	}

	/**
	 * Initialize method should be called after Obsalio.initialize method.
	 * @param consumerKey
	 * 		- Twitter Consumer Key
	 * @param consumerSecret
	 * 		- Twitter Consumer Secret
	 */
	public static void initialize(String consumerKey, String consumerSecret) {
		ObsalioTwitterUtils.twitter = new Twitter(consumerKey,
				consumerSecret);
		// Restoring the session needs Obsalio.getContext(), which is why this must follow
		// Obsalio.initialize. Until this runs, twitter is null and every request method
		// dereferences it.
		TwitterSession.restore(twitter, Obsalio.getContext());
	}

	/**
	 * Logs the user in Twitter. Twitter screen name and profile
	 * is fetched and then the register and login process is handled with the obsalio services.
	 * 
	 * @param activity
	 * 		- Source activity to be passed
	 * @param callback 
	 * 	- Callback implementation
	 * @throws ObsalioException
	 */
	public static void login(Activity activity, ObsalioCallback<ObsalioUser> callback) throws ObsalioException{
		Obsalio.checkApiKey();
		AppConfig.checkServicePermission("USER_SOCIAL");
		
		twitterAuthorize(activity, callback);
	}

	private static void twitterAuthorize(Activity activity, final ObsalioCallback<ObsalioUser> callback) {
		// Any existing social session is cleared before a new authorization starts.
		ObsalioUser.clearSocialSessions();

		// Both outcomes go through a BackgroundService, so callback receives either the user or a
		// ObsalioException the same way.
		twitter.authorize(activity, new DialogListener() {
			@Override
			public void onTwitterError(final TwitterError twError) {
				BackgroundService<ObsalioUser> createService = new BackgroundService<ObsalioUser>(callback) {
					@Override
					public ObsalioUser run() throws ObsalioException {
						throw new ObsalioException(ErrorCode.EC_TW_ERROR, twError.getMessage());
					}
				};
				BackgroundService.execute(createService);
			}

			@Override
			public void onComplete(Bundle values) {
				BackgroundService<ObsalioUser> createService = new BackgroundService<ObsalioUser>(callback) {
					@Override
					public ObsalioUser run() throws ObsalioException {
						return getTwitterData();
					}
				};
				BackgroundService.execute(createService);
			}

			// Cancelling the dialog never invokes the callback.
			@Override
			public void onCancel() {
			}
		});
	}

	static ObsalioUser getTwitterData() throws ObsalioException {
		JSONObject jsonObject = null;
		try {
			String response = ObsalioTwitterUtils.requestGet(twitterVerifyCredentials);
			jsonObject = new JSONObject(response);
			// String.valueOf accepts the id whether the JSON holds it as a number or a string.
			String twId = String.valueOf(jsonObject.get("id"));
			String screenName = (String) jsonObject.get("screen_name");
			String fullName = (String) jsonObject.get("name");
			String firstName = null;
			String lastName = null;

			// Splits on the last space, so everything before it is the first name. "Ada Byron
			// King" gives first "Ada Byron" and last "King". A single-word name gives first name
			// only and a null last name, which is later sent as "".
			if(fullName.contains(" ")){
				int lastWhiteSpaceIndex = fullName.lastIndexOf(" ");
				firstName = fullName.substring(0, lastWhiteSpaceIndex);
				lastName = fullName.substring(lastWhiteSpaceIndex + 1);
			}
			else{
				firstName = fullName;
			}
			
			return registerAndLogin(twId,screenName,firstName,lastName);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON,
					"Json in the response of Twitter credentials is invalid");
		}
	}

	private static ObsalioUser registerAndLogin(String twId, String nickname,
			String name, String surname) throws ObsalioException {
		ObsalioUser user = new ObsalioUser();
		try{
			RequestItem loginTwUserUserReqItem = new RequestItem();
			loginTwUserUserReqItem.setTwId(twId);
			loginTwUserUserReqItem.setNickname(nickname);
			loginTwUserUserReqItem.setName(name);
			loginTwUserUserReqItem.setSurname(surname);
			
			Map<String, String> userParameters = setUserParameters(loginTwUserUserReqItem);
			String url = URLConstants.API_OBSALIO_URL
					+ "/social/rest/site/twitterLogin";
			String respContent = ObsalioConnectionUtils.makePostRequest(url,
					userParameters);

			// A blank response is treated as a failed login rather than parsed.
			if (!StringUtils.isNotBlank(respContent)) {
				throw new ObsalioException(
						ErrorCode.EC_USER_REGISTER_ERROR,
						"Error occurred while logging user");
			}
			JSONObject json = new JSONObject(respContent);
			json = json.getJSONObject("entry");
			
			// The user is cached and the Twitter tokens are persisted only when setCurrentUser
			// yields a user. Otherwise null is returned with nothing saved.
			user = ObsalioUser.setCurrentUser(json);
			if (user != null) {
				ObsalioCache.addToCache(
						ObsalioCache.generateCacheKey("obsalioUser"),
						json.toString());
				TwitterSession.save(twitter, Obsalio.getContext());
			}
			
			// This is reached only on the success path; any exception above skips it.
			Obsalio.finish();

		}catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION,
					"IO Exception occurred while logging user");
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON,
					"Json in the response of logged user method is invalid");
		}
		
		return user;
	}

	/**
	 * twitterId and nickname are mandatory and throw EC_REQUIRED_FIELD when blank. name and
	 * surname are always present, as "" when blank.
	 */
	private static Map<String, String> setUserParameters(RequestItem item) throws ObsalioException {
		Map<String, String> map = new HashMap<String, String>();
		if (StringUtils.isNotBlank(item.getTwId())) {
			map.put("twitterId", item.getTwId());
		} else
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD,
					"twitterId is required");

		if (StringUtils.isNotBlank(item.getNickname())) {
			map.put("nickname", item.getNickname());
		} else
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD,
					"nickname is required");

		if (StringUtils.isNotBlank(item.getName()))
			map.put("name", item.getName());
		else
			map.put("name", "");

		if (StringUtils.isNotBlank(item.getSurname()))
			map.put("surname", item.getSurname());
		else
			map.put("surname", "");

		return map;
	}

	/**
	 * Logout method of the Obsalio SDK. When this method is called,
	 * obsalio user in the global scope is cleared and the twitter session is ended.
	 */
	public static void logout() {
		// Cookies and Twitter tokens are cleared before the Obsalio user is logged out.
		TwitterUtil.clearCookies(Obsalio.getContext());
		clearTwitterSession();
		ObsalioUser.logout();
	}
	
	protected static void clearTwitterSession(){
		// This acts only when both tokens are set. Otherwise the stored session is left as is.
		if(twitter != null && twitter.getAccessToken() != null && twitter.getSecretToken() != null){
			twitter.setAccessToken(null);
			twitter.setSecretToken(null);
			// The consumer keeps its own token copy, so it is cleared as well as the fields on
			// twitter.
			twitter.getConsumer().setTokenWithSecret(null, null);
			TwitterSession.clear(Obsalio.getContext());
		}
	}
	
	/**
	 * Sign the http/https request to use for Twitter
	 * 
	 * @param request
	 * 			- 
	 * @throws ObsalioException
	 */
	public static void requestSign(HttpUriRequest request) throws ObsalioException{
		AppConfig.checkServicePermission("USER_SOCIAL");
		try {
			twitter.getConsumer().sign(request);
		}catch(Exception e){
			throw new ObsalioException(ErrorCode.EC_TW_ERROR,"Cannot sign the request");
		}
	}
	
	/**
	 * Sign & make a GET method request to Twitter with the @url.<br><br>
	 * If a obsalio user is logged into Twitter with Obsalio SDK
	 * Twitter OAuth Credentials are used to sign the method. Therefore
	 * not an anonymous user but the Twitter user is authenticated with Twitter
	 * services.
	 * 
	 * @param url
	 * 
	 * @return JSON response content of the request
	 * 
	 * @throws ObsalioException
	 */
	public static String requestGet(String url) throws ObsalioException {
		// Every call checks the USER_SOCIAL permission and uses a new HttpClient.
		AppConfig.checkServicePermission("USER_SOCIAL");
		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		try {
			// Signing uses whatever tokens the consumer currently holds. Any signing failure
			// becomes EC_TW_ERROR.
			twitter.getConsumer().sign(getRequest);
		}catch(Exception e){
			throw new ObsalioException(ErrorCode.EC_TW_ERROR,"Cannot sign the request");
		}
		
		try {
			HttpResponse response = client.execute(getRequest);
			HttpEntity resEntity = response.getEntity();
			
			// A response without an entity is reported as EC_TW_ERROR. Transport failures are
			// mapped to the same code with their message.
			if (resEntity == null)
				throw new ObsalioException(ErrorCode.EC_TW_ERROR,"Response entity is null");
			return EntityUtils.toString(resEntity);
		}catch (ClientProtocolException e) {
			throw new ObsalioException(ErrorCode.EC_TW_ERROR, e.getMessage());
		}catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_TW_ERROR, e.getMessage());
		}
	}

	/**
	 * Sign & make a GET method request to Twitter with the @url.
	 * To pass the paramaters to the request, those parameters should be
	 * put into a Map<String, String> and passed to the method as a paramter.
	 * 
	 * 
	 * If a obsalio user is logged into Twitter with Obsalio SDK
	 * Twitter OAuth Credentials are used to sign the method. Therefore
	 * not an anonymous user but the Twitter user is authenticated with Twitter
	 * services.
	 * 
	 * @param url
	 * @param mapParams
	 * 		- Key pairs of parameters.
	 * @return JSON response content of the request
	 * 
	 * @throws ObsalioException
	 */
	public static String requestGet(String url,Map<String, String> mapParams) throws ObsalioException {
		AppConfig.checkServicePermission("USER_SOCIAL");
		HttpClient client = new DefaultHttpClient();
		
		String paramString = "";
		if(!mapParams.isEmpty()){
			Iterator<String> itr = mapParams.keySet().iterator();
			
			if(url.contains("?")){
				if(!url.endsWith("&"))
					paramString += "&";
			}else{
				paramString += "?";
			}
			
			while (itr.hasNext()) {
				String paramName = itr.next();
				paramString += Uri.encode(paramName) + "=" + Uri.encode(mapParams.get(paramName));
				paramString += "&";
			}
		}

		// The query is appended before signing, so the signed request includes the parameters.
		HttpGet getRequest = new HttpGet(url+paramString);
		try {
			twitter.getConsumer().sign(getRequest);
		}catch(Exception e){
			throw new ObsalioException(ErrorCode.EC_TW_ERROR,"Cannot sign the request");
		}
		
		try {
			HttpResponse response = client.execute(getRequest);
			HttpEntity resEntity = response.getEntity();
			
			if (resEntity == null)
				throw new ObsalioException(ErrorCode.EC_TW_ERROR, "Response entity is null");
			return EntityUtils.toString(resEntity);
		}catch (ClientProtocolException e) {
			throw new ObsalioException(ErrorCode.EC_TW_ERROR,
					e.getMessage());
		}catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_TW_ERROR, e.getMessage());
		}
	}

	/**
	 * Sign & make a POST method request to Twitter with the @url.
	 * 
	 * 
	 * If a obsalio user is logged into Twitter with Obsalio SDK
	 * Twitter OAuth Credentials are used to sign the method. Therefore
	 * not an anonymous user but the Twitter user is authenticated with Twitter
	 * services.
	 * 
	 * @param url
	 * @return JSON response content of the request
	 * 
	 * @throws ObsalioException
	 */
	public static String requestPost(String url) throws ObsalioException{
		AppConfig.checkServicePermission("USER_SOCIAL");
		HttpClient client = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost(url);
		try{
			twitter.getConsumer().sign(postRequest);
		}catch(Exception e){
			throw new ObsalioException(ErrorCode.EC_TW_ERROR,"Cannot sign the request");
		}
		try{
			HttpResponse response = client.execute(postRequest);
			HttpEntity resEntity = response.getEntity();
			
			if (resEntity == null)
				throw new ObsalioException(ErrorCode.EC_TW_ERROR,
						"Response entity is null");
			return EntityUtils.toString(resEntity);
			
		}catch (ClientProtocolException e) {
			throw new ObsalioException(ErrorCode.EC_TW_ERROR,
					e.getMessage());
		}catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_TW_ERROR, e.getMessage());
		}
	}

	/**
	 * Sign & make a POST method request to Twitter with the @url.
	 * To pass the paramaters to the request, those parameters should be
	 * put into a Map<String, String> and passed to the method as a paramter.
	 * 
	 * If a obsalio user is logged into Twitter with Obsalio SDK
	 * Twitter OAuth Credentials are used to sign the method. Therefore
	 * not an anonymous user but the Twitter user is authenticated with Twitter
	 * services.
	 * 
	 * @param url
	 * @param mapParams
	 * 		- Key pairs of parameters.
	 * @return JSON response content of the request
	 * 
	 * @throws ObsalioException
	 */
	public static String requestPost(String url, Map<String, String> mapParams)
			throws ObsalioException {
		AppConfig.checkServicePermission("USER_SOCIAL");
		HttpClient client = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost(url);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Iterator<String> itr = mapParams.keySet().iterator();

		while (itr.hasNext()) {
			String paramName = itr.next();
			nameValuePairs.add(new BasicNameValuePair(paramName, mapParams
					.get(paramName)));
		}

		// The form entity is attached before signing, so sign sees the complete request. If the
		// encoding fails, the request is still signed and sent with no body.
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try{
			twitter.getConsumer().sign(postRequest);
		}catch(Exception e){
			throw new ObsalioException(ErrorCode.EC_TW_ERROR,
					"Cannot sign the request");
		}
		try {
			HttpResponse response = client.execute(postRequest);
			HttpEntity resEntity = response.getEntity();

			if (resEntity == null) {

				throw new ObsalioException(ErrorCode.EC_TW_ERROR,
						"Response entity is null");
			}
			return EntityUtils.toString(resEntity);

		} catch (ClientProtocolException e) {
			throw new ObsalioException(ErrorCode.EC_TW_ERROR,
					e.getMessage());
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_TW_ERROR, e.getMessage());
		}
	}
}
