/*
 * Sends one piece of server content through create, update and delete calls, and keeps the
 * server's answer in local fields. The payload is the inherited data object, and the inherited
 * mediaData holds values to upload. Create and update each first fetch an action token with a GET
 * request, then post the content with that token. Next they upload any ObsalioMedia values and
 * post a second update holding the resulting URLs, and finally call ObsalioClient.finish. The
 * returned JSON goes to setContent, which refreshes content, owner, type, data, objectName, path
 * and dates; delete resets these through clearContent. Update and delete need a path from setPath
 * or from an earlier response. Each blocking call has an InBackground variant that runs it through
 * BackgroundService and hands this same instance to the callback.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.model.RequestItem;
import com.obsalio.mobile.util.StringUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.opensocial.Request;
import org.opensocial.RequestException;
import org.opensocial.Response;
import org.opensocial.models.Model;

public class ObsalioContent extends BaseContent {

	/**
	 * Written into data under the api-content-type key before each create and update, and replaced
	 * from the response's data by setContent.
	 */
	private String objectName;
	/**
	 * Cached path; when set, getPath returns it without reading content.
	 */
	private String path;
	/**
	 * Parsed dates cached by setContent; the getters return these when non-null and only otherwise
	 * parse content.
	 */
	private Date createDate, updateDate;
	/**
	 * Raw sub-objects of the last response: content, owner and type; each stays null until a
	 * response containing that key is parsed.
	 */
	private JSONObject content, owner, contentType;
	
	/**
	 * Leaves data and mediaData unset; create and update use it for a throwaway instance that only
	 * parses a response so createMedia can read site, path and owner.
	 */
	ObsalioContent(){}
	
	/**
	 * Creates a new ObsalioContent object with given content type.
	 * 
	 * @param objectName 
	 * @throws IllegalArgumentException if given parameter is empty.
	 */
	public ObsalioContent(String objectName){
		// Only the empty string is rejected here; a null argument fails earlier, at length(), with
		// a NullPointerException.
		if(objectName.length() == 0) throw new IllegalArgumentException("Content type cannot be empty.");
		
		// Fresh payload and media maps; while mediaData stays empty, create and update skip the
		// media step entirely.
		data = new JSONObject();
		mediaData = new JSONObject();
		
		this.objectName = objectName;
	}
	
/**
* Saves a new ObsalioContent in your Mobimera server. 
* @throws ObsalioException if error occurred while creating new content.
*/
	public void create() throws ObsalioException
	{
		JSONObject json = null;
		
		try {
			// The type is stored inside data itself so it comes back in the response, letting
			// setContent restore objectName from it.
			data.put("obsalio-mobimera:api-content-type",objectName);
			json = create(data);
		} catch (JSONException e) {
			// Every JSONException maps to this code, whether it comes from the put above or from
			// parsing a response inside create(JSONObject). A ObsalioException thrown inside
			// passes through unchanged.
			throw new ObsalioException(ErrorCode.EC_INVALID_OBJECT_NAME, 
					"Objectname is invalid");
		} catch (RequestException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_REQUEST, 
					"Request exception occurred while creating data");
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, 
					"IO Exception occurred while creating data");
		}
		
		// Reached only when create(JSONObject) returned, so a failed request leaves every field as
		// before except data, which already holds the type key.
		setContent(json);
	}
	
	/**
	 * Saves a new ObsalioContent to your Mobimera server in the background and execute callbacks if he provides.
	 * @param callback callback to be notified when the request is done; may be null.
	 */
	public void createInBackground(final ObsalioCallback<ObsalioContent> callback){
		
		// run performs the blocking create on BackgroundService's terms and returns this instance,
		// so the callback receives the same object with its refreshed fields.
		BackgroundService<ObsalioContent> createService = new BackgroundService<ObsalioContent>(callback){
			
			@Override
			public ObsalioContent run() throws ObsalioException {
				ObsalioContent.this.create();
				return ObsalioContent.this;
			}
		};		
		BackgroundService.execute(createService);
	}
	
	/**
	 * Saves a new ObsalioContent to your Mobimera server in the background.
	 */
	public void createInBackground(){
		createInBackground(null);
	}
	
	/**
	 * Updates the current ObsalioContent file in your Mobimera server. 
	 * @throws ObsalioException if error occurred while updating data.
	 */
	public void update() throws ObsalioException{

		JSONObject json = null;
		
		try {
			data.put("obsalio-mobimera:api-content-type",objectName);
			// getPath is resolved before any request is sent; it needs a path from setPath or from
			// an earlier response stored in content.
			json = update(data, getPath());
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_OBJECT_NAME,
					"Objectname is invalid");
		} catch (RequestException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_REQUEST, 
					"Request exception occurred while updating data");
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION,
					"IO Exception occurred while updating data");
		}
		// Same refresh as after create; keys absent from the response keep their earlier values.
		setContent(json);
	}
	
	/**
	 * Updates the current ObsalioContent file in your Mobimera server in the background and execute callbacks if he provides.
	 * @param callback callback to be notified when the request is done; may be null.
	 */
	public void updateInBackground(final ObsalioCallback<ObsalioContent> callback){
		
		BackgroundService<ObsalioContent> updateService = new BackgroundService<ObsalioContent>(callback){
			
			@Override
			public ObsalioContent run() throws ObsalioException {
				// As in createInBackground, the callback gets this instance after update has
				// refreshed its fields.
				ObsalioContent.this.update();
				return ObsalioContent.this;
			}
		};		
		BackgroundService.execute(updateService);			
	}
	
	/**
	 * Updates the current ObsalioContent file in your Mobimera server in the background.
	 */
	public void updateInBackground(){
		updateInBackground(null);
	}
	
	/**
	 * Deletes the current ObsalioContent file in your Mobimera server. 
	 * @throws ObsalioException if error occurred while deleting data.
	 */
	public void delete() throws ObsalioException{
		
		try {
			// Only the path is sent; data, objectName and mediaData play no part in a delete.
			delete(getPath());
		} catch (RequestException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_REQUEST, 
					"Request exception occurred while deleting data");
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION,
					"IO Exception occurred while deleting data");
		}
		
		// Reached whenever send returned without exception; the response is never inspected, so
		// local state is cleared whatever the server answered.
		clearContent();
	}
	
	/**
	 * Deletes the current ObsalioContent in your Mobimera server in the background and execute callbacks if he provides.
	 * @param callback callback to be notified when the request is done; may be null.
	 */
	public void deleteInBackground(final ObsalioCallback<ObsalioContent> callback){
		
		BackgroundService<ObsalioContent> deleteService = new BackgroundService<ObsalioContent>(callback){
			
			@Override
			public ObsalioContent run() throws ObsalioException {
				// Returns this after clearContent, so the callback receives the emptied object.
				ObsalioContent.this.delete();
				return ObsalioContent.this;
			}
		};		
		BackgroundService.execute(deleteService);			
	}
	
	/**
	 * Deletes the current ObsalioContent in your Mobimera server in the background.
	 */
	public void deleteInBackground(){
		deleteInBackground(null);
	}
	
	/**
	 * Returns path of ObsalioContent object.
	 * 
	 * @return path of ObsalioContent object.
	 * @throws ObsalioException if JSON is invalid.
	 */
	public String getPath() throws ObsalioException{
		// A missing path key in content becomes EC_INVALID_PATH; after clearContent, content is
		// empty, so this throws until a path is set again.
		if(path != null) return path;
		try {
			return content.getString("path");
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_PATH, 
					"Path is invalid");
		}
	}
	
	/**
	 * Sets path of ObsalioContent object.
	 * 
	 * @param path
	 */
	public void setPath(String path){
		// Lets update and delete target existing server content without a create on this instance.
		this.path = path;
	}
	
	/**
	 * Sets the security token of the logged user as owner.
	 * 
	 * @param user
	 * @throws ObsalioException if user is null.
	 */
	public void setOwner(ObsalioUser user) throws ObsalioException{
		// The token passed on is the static ObsalioUser.securityToken, not a value of the given
		// instance. Any non-null user gives the same result, and the instanceof test cannot fail
		// for a non-null argument.
		if(user != null){		
			if(user instanceof ObsalioUser){
				ObsalioClient.setLoggedUserSecurityToken(ObsalioUser.securityToken);
			}else{
				throw new ObsalioException(ErrorCode.EC_INVALID_DATA_TYPE, 
						"You should set the object with the type of ObsalioUser.");
			}
		}else{
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, 
					"User cannot be null.You should set current logged user.");
		}
	}
	
	/**
	 * Returns content type.
	 * 
	 * @return content type.
	 */
	public String getObjectName(){
		return objectName;
	}
	
	/**
	 * Returns created date.
	 * 
	 * @return created date.
	 * @throws ObsalioException if JSON is invalid.
	 */
	public Date getCreateDate() throws ObsalioException{
		// Fallback parses content's createDate string; a missing key becomes
		// EC_INVALID_DATE_FORMAT.
		if(createDate != null) return createDate;
		try {
			return StringUtils.convertStringToDate(content.getString("createDate"));
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_DATE_FORMAT, 
					"Create date is invalid");
		}
	}
	
	/**
	 * Returns last updated date.
	 * 
	 * @return last updated date.
	 * @throws ObsalioException if JSON is invalid.
	 */
	public Date getUpdateDate() throws ObsalioException{
		// Same rule as getCreateDate, using the updateDate key.
		if(updateDate != null) return updateDate;
		try {
			return StringUtils.convertStringToDate(content.getString("updateDate"));
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_DATE_FORMAT, 
					"Update date is invalid");
		}
	}
	
	/**
	 * Merges only keys present in json, so a response with content but no owner keeps the previous
	 * owner. Order matters: content is assigned before data, path and dates are read from it, and
	 * data before objectName is read from data. Example: {"content":{"path":"/a","data":{...}}}
	 * sets content, data and path and leaves owner and contentType unchanged.
	 */
	protected void setContent(JSONObject json) throws ObsalioException{
		
		try {
			if(json.has("content")) content = json.getJSONObject("content");
			if(json.has("owner")) owner = json.getJSONObject("owner");
			if(json.has("type")) contentType = json.getJSONObject("type");					
			if(content != null && content.has("data")) data = content.getJSONObject("data");
			// The value is cast to String, so a non-string type value fails with
			// ClassCastException rather than EC_INVALID_JSON.
			if(data != null && data.has("obsalio-mobimera:api-content-type")) objectName = (String)data.get("obsalio-mobimera:api-content-type");
			if(content != null && content.has("path")) path = content.getString("path");
			if(content != null && content.has("updateDate")) updateDate = StringUtils.convertStringToDate(content.getString("updateDate"));
			if(content != null && content.has("createDate")) createDate = StringUtils.convertStringToDate(content.getString("createDate"));
			
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, 
					"Json is invalid");
		}
	}
	
	/**
	 * Dates become the current time instead of null, so after delete the date getters return the
	 * moment of clearing without reading content. path and objectName become null.
	 */
	private void clearContent(){
		data = new JSONObject();
		objectName = null;
		path = null;
		createDate = new Date();
		updateDate = new Date();
		content = new JSONObject();
		contentType = new JSONObject();
		owner = new JSONObject();
	}
	
	/**
	 * Read by createMedia on the throwaway instance for the site key.
	 */
	protected JSONObject getContent(){
		return content;
	}
	
	/**
	 * Read by createMedia for the owner's nodeName.
	 */
	protected JSONObject getOwner(){
		return owner;
	}
	
	protected JSONObject getContentType(){
		return contentType;
	}
	
	/**
	 * Two-step flow: a GET for an action token on /mobimeracontents with the create action, then a
	 * createContent POST carrying the key from that token response. Any media upload reuses the
	 * same token.
	 */
	private JSONObject create(JSONObject data) throws ObsalioException, RequestException, IOException, JSONException{
		
		RequestItem actionTokenReqItem = new RequestItem();
		actionTokenReqItem.setPath("/mobimeracontents");
		actionTokenReqItem.setService("obsalio-mobimera");
		actionTokenReqItem.setAction("obsalio-mobimera:create-mobimera");
		
		Request actionTokenReq = createActionToken(actionTokenReqItem);
		Response actionResp = ObsalioClient.send(actionTokenReq);
		String actionToken = null;
		
		if(actionResp != null){
			Model entry = actionResp.getEntry();
			if(entry != null){
				JSONObject actionTokenJson = new JSONObject(entry.toJSONString());
				// A missing key yields null, which is passed on as is and reaches createContent's
				// token check.
				actionToken = getActionToken(actionTokenJson);
				
				RequestItem createReqItem = new RequestItem();
				createReqItem.setActionTokenKey(actionToken);
				createReqItem.setPath("/mobimeracontents");
				createReqItem.setContentType("obsalio-mobimera:mobimera");
				// The name is the current time in milliseconds, for example "1700000000000", so it
				// differs only between creates made in different milliseconds.
				createReqItem.setContentName(String.valueOf(System.currentTimeMillis()));
				createReqItem.setContentData(data);
				createReqItem.setContentPrivacy("public");
				
				Request  createRequest = createContent(createReqItem);
				Response createResp = ObsalioClient.send(createRequest);
				JSONObject json = new JSONObject();
				
				if(createResp != null){
					Model createEntry = createResp.getEntry();
					if(createEntry != null){
						json = new JSONObject(createEntry.toJSONString());
						// The temporary instance parses the create response so createMedia can
						// read the new content's site, owner and path; this instance itself is not
						// updated until create() calls setContent.
						ObsalioContent content = new ObsalioContent();
						content.setContent(json);
						if(mediaData != null && mediaData.length() != 0){
							// When media is present, the value returned is the media update
							// response, not the create response; with no media object in
							// mediaData, the create response stays.
							JSONObject mediaJson = createMedia(content, actionToken);
							if(mediaJson != null) json = mediaJson;
						}
						// finish runs only on this success path; any exception thrown above leaves
						// the method before it.
						ObsalioClient.finish();
						return json;
					}else throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE,
							"Error occurred while extracting data from response in create method.");
				}else throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, 
						"Response of create method is null");
			}else throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE,
					"Error occurred while extracting data from response in create method");
		}else throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, 
			   "Response of create method is null");
	}
	
	/**
	 * Mirrors create, but the token request and the content request both target the given path,
	 * and no content name or owner id is sent.
	 */
	private JSONObject update(JSONObject data, String path) throws ObsalioException, RequestException, IOException, JSONException{
		
		RequestItem actionTokenReqItem = new RequestItem();
		actionTokenReqItem.setPath(path);
		actionTokenReqItem.setService("obsalio-mobimera");
		actionTokenReqItem.setAction("obsalio-mobimera:update-mobimera");
		
		Request actionTokenReq = createActionToken(actionTokenReqItem);
		Response actionResp = ObsalioClient.send(actionTokenReq);
		String actionToken = null;
		
		if(actionResp != null){
			Model entry = actionResp.getEntry();
			if(entry != null){
				JSONObject actionTokenJson = new JSONObject(entry.toJSONString());
				actionToken = getActionToken(actionTokenJson);
				
				RequestItem updateReqItem = new RequestItem();
				updateReqItem.setActionTokenKey(actionToken);
				updateReqItem.setContentType("obsalio-mobimera:mobimera");
				updateReqItem.setPath(path);
				updateReqItem.setContentData(data);
				updateReqItem.setContentPrivacy("public");
				
				Request updateRequest = updateContent(updateReqItem);
				Response updateResp = ObsalioClient.send(updateRequest);
				JSONObject json = new JSONObject();
				
				if(updateResp != null){
					Model updateEntry = updateResp.getEntry();
					if(updateEntry != null){
						json = new JSONObject(updateEntry.toJSONString());
						ObsalioContent content = new ObsalioContent();
						content.setContent(json);
						if(mediaData != null && mediaData.length() != 0){
							// The token obtained for the update is reused for the media update
							// request.
							JSONObject mediaJson = createMedia(content, actionToken);
							if(mediaJson != null) json = mediaJson;
						}
						ObsalioClient.finish();
						return json;
					}else
						throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE, 
								"Error occurred while extracting data from response in update method.");
				}else throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, 
						"Response of update method is null");
			}else throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE,
					"Error occurred while extracting data from response in update method");
		}else throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, 
			    "Response of update method is null");		
	}	
	
	/**
	 * No action token is requested and the response is discarded; exceptions from send are the
	 * only failure signal, and finish runs only if send returns.
	 */
	private void delete(String path) throws ObsalioException, RequestException, IOException{
		RequestItem item = new RequestItem();
		item.setPath(path);
		item.setContentType("obsalio-mobimera:mobimera");
		
		Request deleteRequest = deleteContent(item);
		ObsalioClient.send(deleteRequest);
		ObsalioClient.finish();
	}
	
	/**
	 * Required parameters are checked in a fixed order and the first blank one throws
	 * EC_REQUIRED_FIELD naming it; with both token and path blank, the message is
	 * "contentActionToken is required". ownerId is added without a check, and category paths are
	 * joined with commas, so ["a","b"] becomes "a,b".
	 */
	private Request createContent(RequestItem item) throws ObsalioException{
		
		Request request = new Request(null, "content.createContent", "POST");

		if(StringUtils.isNotBlank(item.getActionTokenKey())){
			request.addParameter("contentActionToken", item.getActionTokenKey());
			
			if(StringUtils.isNotBlank(item.getPath())){
				request.addParameter("path", item.getPath());
				
				if(StringUtils.isNotBlank(item.getContentType())){
					request.addParameter("contentType", item.getContentType());
					
					if(StringUtils.isNotBlank(item.getContentName())){
						request.addParameter("contentName", item.getContentName());
						
						if(item.getContentData() != null){
							request.addParameter("content", item.getContentData().toString());
							request.addParameter("ownerId",item.getOwnerId());
							
							if(item.getCategoryPaths() != null){
								String categoryPathsJoined = StringUtils.join(item.getCategoryPaths(), ",");
								request.addParameter("categoryPaths", categoryPathsJoined);
							}
							
							if(StringUtils.isNotBlank(item.getContentPrivacy())){
								request.addParameter("contentPrivacy", item.getContentPrivacy());
							}else
								throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentPrivacy is required");
						}else 
							throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "content is required");
					}else 
						throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentName is required");
				}else 
					throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentType is required");
			}else 
				throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path is required");
		}else 
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentActionToken is required");
		
		return request;
	}
	
    /**
     * Same checks as createContent without name or owner id, but privacy is checked before
     * content, so a request missing both reports "contentPrivacy is required".
     */
    private Request updateContent(RequestItem item) throws ObsalioException{
    	
		Request request = new Request(null, "content.updateContent", "POST");

		if(StringUtils.isNotBlank(item.getActionTokenKey())){
			request.addParameter("contentActionToken", item.getActionTokenKey());
			
			if(StringUtils.isNotBlank(item.getPath())){
				request.addParameter("path", item.getPath());
				
				if(StringUtils.isNotBlank(item.getContentType())){
					request.addParameter("contentType", item.getContentType());
					
					if(StringUtils.isNotBlank(item.getContentPrivacy())){
						request.addParameter("contentPrivacy", item.getContentPrivacy());
						
						if(item.getContentData() != null){
							request.addParameter("content", item.getContentData().toString());
							
							if(item.getCategoryPaths() != null){
								String categoryPathsJoined = StringUtils.join(item.getCategoryPaths(), ",");
								request.addParameter("categoryPaths", categoryPathsJoined);
							}
						}else 
							throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "content is required");
					}else 
						throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentPrivacy is required");
				}else 
					throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentType is required");
			}else 
				throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path is required");
		}else 
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentActionToken is required");

		return request;
	}
	
	/**
	 * Path is the only required parameter; the content type set on the item is not added to the
	 * request.
	 */
	private Request deleteContent(RequestItem item) throws ObsalioException{
		
		Request request = new Request(null, "content.deleteContent", "POST");		
		
		if(StringUtils.isNotBlank(item.getPath())){
			request.addParameter("path", item.getPath());
		}else 
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path is required");
		
		return request;
	}
    
	/**
	 * Static because it reads only the item; path, service and action are required in that order,
	 * and the request is a GET, unlike the three content POSTs.
	 */
	private static Request createActionToken(RequestItem item) throws ObsalioException{
    	
		Request request = new Request(null, "content.createActionToken", "GET");
		
		if(StringUtils.isNotBlank(item.getPath())){
			request.addParameter("path", item.getPath());
			
			if(StringUtils.isNotBlank(item.getService())){
				request.addParameter("service", item.getService());
				
				if(StringUtils.isNotBlank(item.getAction())){
					request.addParameter("action", item.getAction());
				}else throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, 
					    "action is required");
			}
			else throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, 
				  "service is required");
		}else throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, 
				   "path is required");
		
		return request;
	}
	
	/**
	 * A response without a key yields null rather than an exception; only a failure while reading
	 * an existing key maps to EC_INVALID_ACTION_TOKEN.
	 */
	private String getActionToken(JSONObject json) throws ObsalioException{
		try {
			if(json.has("key")) return json.getString("key");
			return null;
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_ACTION_TOKEN,
					"Actiontoken is invalid");
		}
	}
	
	/**
	 * Uploads each mediaData value that is a ObsalioMedia and ignores all other values. The
	 * resulting URLs are then sent as a content update under the same keys. Returns null when no
	 * ObsalioMedia value was found.
	 */
	private JSONObject createMedia(ObsalioContent content, String actionToken) throws ObsalioException{
		try {
			JSONObject json = null;
			JSONObject mediaObject = new JSONObject();
			Object value = null;
			ObsalioMedia file = null;
			boolean isMediaFileAdded = false;
			String appId = "", apiKey = "", contentPath = "", viewerId = "", key = "", mediaUrl = "";

			Iterator<?> itr = mediaData.keys();
		    while (itr.hasNext()) 
		    {
		        key = (String) itr.next();
		        value = mediaData.get(key);
		        if(value instanceof ObsalioMedia){
		        	isMediaFileAdded = true;
		        	file = (ObsalioMedia) value;
					// These lookups repeat for each media value and need site in content and
					// nodeName in owner; a missing key surfaces as EC_INVALID_JSON.
					appId = content.getContent().getString("site");
					apiKey = ObsalioClient.securityToken;  
					contentPath = content.getPath();
					viewerId = content.getOwner().getString("nodeName");
					// The URL returned by save is stored under the same key as the media value, so
					// mediaObject holds only media keys, for example {"photo": url}, and that
					// alone is sent as the update content.
					mediaUrl = file.save(appId, apiKey, contentPath, viewerId);
					mediaObject.put(key, mediaUrl);
				}
		    }
		    
		    if(isMediaFileAdded){
		    	RequestItem updateMediaReqItem = new RequestItem();
		    	updateMediaReqItem.setActionTokenKey(actionToken);
		    	updateMediaReqItem.setContentType("obsalio-mobimera:mobimera");
		    	updateMediaReqItem.setPath(content.getPath());
		    	updateMediaReqItem.setContentData(mediaObject);
		    	updateMediaReqItem.setContentPrivacy("public");
		    	
		    	// Reuses updateContent's checks, so a null action token stops the media update
		    	// with EC_REQUIRED_FIELD after the files were already saved.
		    	Request updateMediaRequest = updateContent(updateMediaReqItem);
		    	Response updateMediaResp = ObsalioClient.send(updateMediaRequest);
		    	
		    	if(updateMediaResp != null){
		    		Model entry = updateMediaResp.getEntry();
		    		if(entry != null){
			    		json = new JSONObject(entry.toJSONString());
		    		}else
		    			throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE, 
		    					"Error occurred while extracting data from response in create media method.");
		    	}else
		    		throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, 
		    				"Response of create media method is null");
		    }
		    // Stays null when no value was an ObsalioMedia, which tells the caller to keep its own
		    // create or update response.
		    return json;
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, 
					"Json in the response of creating media file is invalid");
		} catch (RequestException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_REQUEST, 
					"Request exception occurred while saving media data");
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION,
					"IO Exception occurred while saving media data");
		}
	}

}
