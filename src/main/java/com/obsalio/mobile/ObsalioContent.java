package com.obsalio.mobile;

import com.obsalio.mobile.model.RequestItem;
import com.obsalio.mobile.util.ObsalioPrivacy;
import com.obsalio.mobile.util.StringUtils;
import com.obsalio.mobile.util.URLConstants;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles CRUD operations of a content in Obsalio cloud storage. The content
 * is stored as key-value data under the object name given at construction,
 * which is kept in the 'obsalio-mobimera:api-content-type' key of the data.
 * 
 * <pre>
 * ObsalioContent newBook = new ObsalioContent("BOOKS");
 * newBook.createInBackground(new ObsalioCallback&lt;ObsalioContent&gt;() {
 *     public void handleResponse(ObsalioContent content, ObsalioException exception) {
 *         if (exception != null) {
 *             //handle exception
 *         } else {
 *             //handle callback
 *         }
 *     }
 * });
 * </pre>
 */
public class ObsalioContent extends BaseContent {

	/** The objectName */
	private String objectName;
	/** The path */
	private String path;
	/** Creation date */
	private Date createDate;
	/** Last updated date */
	private Date updateDate;
	/** Content privacy eg: private,public */
	private String privacy;
	/** The content */
	private JSONObject content;
	/** The information holder for who owns this content */
	private JSONObject owner;
	/** The content type */
	private JSONObject contentType;

	/**
	 * Instantiates an empty {@code ObsalioContent} class, used for holding
	 * responses.
	 */
	ObsalioContent() {
	}

	/**
	 * Instantiates a new {@code ObsalioContent} class
	 * 
	 * @param objectName
	 *            will be assigned to Obsalio key 'obsalio-mobimera:api-content-type'
	 */
	public ObsalioContent(String objectName) {
		// A null name fails here with a NullPointerException from length(), and an empty name is
		// rejected with IllegalArgumentException. Either way no data or media objects are created.
		if (objectName.length() == 0){
			throw new IllegalArgumentException("Content type cannot be empty.");
		}
		this.data = new JSONObject();
		this.mediaData = new JSONObject();
		this.objectName = objectName;
	}

	/**
	 * Method for making request to Obsalio for create new Content.
	 * 
	 * @throws ObsalioException
	 *             the exception occurs at build up stage of the service call.
	 * @see ObsalioContent#createInBackground(ObsalioCallback)
	 */

	public void create() throws ObsalioException {
		JSONObject json = null;
		try {
			// The object name is written into the payload on every create, so the server stores it
			// with the data and setContent can read it back from the response.
			data.put("obsalio-mobimera:api-content-type", this.objectName);
			// Any JSONException raised while building the request or parsing the reply is reported
			// as EC_INVALID_OBJECT_NAME.
			json = create(data);
		} catch (JSONException e) {
			throw new ObsalioException(
					ObsalioException.ErrorCode.EC_INVALID_OBJECT_NAME,
					"Objectname is invalid");
		} catch (IOException e) {
			throw new ObsalioException(
					ObsalioException.ErrorCode.EC_IO_EXCEPTION,
					"IO Exception occurred while creating data");
		}

		// Fills path, dates, privacy and data from the server entry, which lets a later update or
		// delete find this content without a setPath call.
		this.setContent(json);
	}

	/**
	 * Method for making request to Obsalio for create new Content.
	 * 
	 * @param callback
	 *            this is returned with modified ObsalioContent.
	 * @see ObsalioContent#create()
	 */

	public void createInBackground(final ObsalioCallback<ObsalioContent> callback) {
		BackgroundService<ObsalioContent> createService = new BackgroundService<ObsalioContent>(callback) {
			@Override
			public ObsalioContent run() throws ObsalioException {
				ObsalioContent.this.create();
				// The callback receives this same instance, already refreshed by create().
				return ObsalioContent.this;
			}
		};
		BackgroundService.execute(createService);
	}

	/**
	 * Method for making request to Obsalio for create new Content with async
	 * calling and without a callback.
	 * 
	 * @see ObsalioContent#createInBackground(ObsalioCallback)
	 */

	public void createInBackground() {
		createInBackground(null);
	}

	/**
	 * Method for making request to Obsalio for update the content.
	 * 
	 * @throws ObsalioException is an exception object that can cause throws to the runtime.
	 */

	public void update() throws ObsalioException {
		JSONObject json = null;
		try {
			data.put("obsalio-mobimera:api-content-type", this.objectName);
			// The path comes from setPath first, or else from the last server response, so update
			// needs a prior create, a fetch or an explicit path.
			json = update(data, getPath());
		} catch (JSONException e) {
			throw new ObsalioException(
					ObsalioException.ErrorCode.EC_INVALID_OBJECT_NAME,
					"Objectname is invalid");
		} catch (IOException e) {
			throw new ObsalioException(
					ObsalioException.ErrorCode.EC_IO_EXCEPTION,
					"IO Exception occurred while updating data");
		}

		this.setContent(json);
	}

	/**
	 * Method for making request to Obsalio for update the content. This call is 
	 * an async task wrapper for handy usage.
	 * 
	 * @param callback is a lambda or anonymous object that will be called
	 *  for the affected content entry from Obsalio.
	 * @see ObsalioContent#update()
	 */

	public void updateInBackground(final ObsalioCallback<ObsalioContent> callback) {

		BackgroundService<ObsalioContent> updateService = new BackgroundService<ObsalioContent>(
				callback) {
			@Override
			public ObsalioContent run() throws ObsalioException {
				ObsalioContent.this.update();
				return ObsalioContent.this;
			}
		};
		BackgroundService.execute(updateService);
	}
	
	/**
	 * Method for making request to Obsalio for update the content.
	 */
	public void updateInBackground(){
		updateInBackground(null);
	}

	/**
	 * Method for deleting Content from Obsalio.
	 * 
	 * @return true if the content deleted successfully
	 * @throws ObsalioException is an exception object that can cause throws to the runtime.
	 */

	public boolean delete() throws ObsalioException {
		boolean returnValue = false;
		try {
			returnValue = delete(getPath());
		} catch (IOException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while deleting data");
		} catch (JSONException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "JSON Object name is invalid in response of delete request");
		}
		// The local state is cleared only when the request completes without an exception, even if
		// the server answered false.
		this.clearContent();
		return returnValue;
	}

	/**
	 * Method for deleting Content from Obsalio.
	 * 
	 * @param callback is a lambda or anonymous object that will be called
	 * 		after deleting operation has been finished.
	 * 
	 * @see ObsalioContent#delete()
	 */

    public void deleteInBackground(ObsalioCallback<Boolean> callback) {

        BackgroundService<Boolean> deleteService = new BackgroundService<Boolean>(callback) {
            @Override
            public Boolean run() throws ObsalioException {
                return ObsalioContent.this.delete();
            }
        };
        BackgroundService.execute(deleteService);
    }

    /**
     * Method for deleting Content from Obsalio with async calling and
     * without a callback.
     * 
     * @see ObsalioContent#deleteInBackground(ObsalioCallback)
     */
	public void deleteInBackground(){
		deleteInBackground(null);
	}

	/**
	 * Get path of {@code ObsalioContent}. Returns the stored path if it is not
	 * null, else it reads it from the content JSON.
	 * 
	 * @return path of the content.
	 * @throws ObsalioException 
	 */
	public String getPath() throws ObsalioException {
		// An explicitly set path takes priority over the one held in the response content.
		if (path != null) {
			return path;
		}
		// A content never created, fetched or given a path has no content JSON yet.
		if (content == null) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_PATH, "Path is invalid");
		}
		try {
			return content.getString("path");
		} catch (JSONException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_PATH, "Path is invalid");
		}
	}

	/**
	 * Set the path of ObsalioContent.
	 * 
	 * @param path
	 *            will be memorize as {@code ObsalioContent} path field.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Set the owner of the ObsalioContent. Checks the user data permission and
	 * uses the security token of the logged user for the requests.
	 * 
	 * @param user should be instance of {@code ObsalioUser}
	 * @throws ObsalioException 
	 */
	public void setOwner(ObsalioUser user) throws ObsalioException {
		if (user != null) {
			if (user instanceof ObsalioUser) {
				AppConfig.checkServicePermission("USER_DATA");
				// The token is read from the static ObsalioUser.securityToken, so the given
				// instance only takes part in the null check.
				Obsalio.setLoggedUserSecurityToken(ObsalioUser.securityToken);
			} else {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_DATA_TYPE,
						"You should set the object with the type of ObsalioUser.");
			}
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_NULL_EXCEPTION,
					"User cannot be null.You should set current logged user.");
		}
	}

	/**
	 * Get name of the model corresponding Obsalio namespace. 
	 * This is an alias of Obsalio content in your application domain.
	 * 
	 * @return according to 'obsalio-mobimera:api-content-type' key in data.
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * Get creation date of the ObsalioContent.
	 * 
	 * @return date of creation
	 * @throws ObsalioException 
	 */
	public Date getCreateDate() throws ObsalioException {
		if (this.createDate != null) {
			return this.createDate;
		} else {
			try {
				return StringUtils.convertStringToDate(this.content
						.getString("createDate"));
			} catch (JSONException e) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_DATE_FORMAT, "Create date is invalid");
			}
		}
	}

	/**
	 * Get update date for ObsalioContent.
	 * 
	 * @return date of updated.
	 * @throws ObsalioException 
	 */
	public Date getUpdateDate() throws ObsalioException {
		if (this.updateDate != null) {
			return this.updateDate;
		} else {
			try {
				return StringUtils.convertStringToDate(this.content
						.getString("updateDate"));
			} catch (JSONException e) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_DATE_FORMAT, "Update date is invalid");
			}
		}
	}

	/**
	 * Set the content memorize some cache for getters.
	 * 
	 * @param json 
	 * 				may include 'content', 'owner' and 'type'; the content holds
	 * 				<i>path, createDate, updateDate, privacyTypeName</i>
	 * 				and 'data' for user defined keys and values.
	 * @throws ObsalioException 
	 */
	protected void setContent(JSONObject json) throws ObsalioException {
		try {
			// Only keys present in the response overwrite fields, and absent keys leave earlier
			// values untouched. Content must be read before data, and data before objectName,
			// because each step reads the one before it.
			if (json.has("content")) {
				content = json.getJSONObject("content");
			}
			if (json.has("owner")) {
				owner = json.getJSONObject("owner");
			}
			if (json.has("type")) {
				contentType = json.getJSONObject("type");
			}

			if (content != null && content.has("data")) {
				// Local data is replaced by the server copy, so keys the server did not return are
				// dropped.
				data = content.getJSONObject("data");
			}
			if (data != null && data.has("obsalio-mobimera:api-content-type")) {
				objectName = (String) data.get("obsalio-mobimera:api-content-type");
			}
			if (content != null && content.has("path")) {
				path = content.getString("path");
			}
			if (content != null && content.has("updateDate")) {
				// Dates are parsed here once and cached, so the getters only fall back to the
				// content JSON when these stay null.
				updateDate = StringUtils.convertStringToDate(content.getString("updateDate"));
			}
			if (content != null && content.has("createDate")) {
				createDate = StringUtils.convertStringToDate(content.getString("createDate"));
			}
			if (content != null && content.has("privacyTypeName")) {
				privacy = content.getString("privacyTypeName");
			}
		} catch (JSONException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Json is invalid");
		}
	}

	/**
	 * Resets the data and content fields after the content is deleted.
	 */
	private void clearContent() {
		// After a delete, getPath throws EC_INVALID_PATH, and both date getters return the time
		// this method ran, not null.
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
	 * This method used for updating extended model classes with additional
	 * information from Obsalio after serialization request success.
	 * 
	 * @see #setContent(JSONObject)
	 * @return content field which is containing the data, "path", "createDate",
	 *         "updateDate" and "privacyTypeName".
	 */
	protected JSONObject getContent() {
		return content;
	}
	
	/**
	 * This method used for updating extended model classes with additional
	 * information from Obsalio after serialization request success.
	 * 
	 * @see #setContent(JSONObject)
	 * @return information about who owned the content.
	 */
	protected JSONObject getOwner() {
		return owner;
	}
	
	/**
	 * This method used for updating extended model classes with additional
	 * information from Obsalio after serialization request success.
	 * 
	 * @see #setContent(JSONObject)
	 * @return content data type.
	 */
	protected JSONObject getContentType() {
		return contentType;
	}

	/**
	 * Get the privacy setting of the content.
	 * 
	 * @return settings of the content privacy.
	 */
	public ObsalioPrivacy getPrivacy() {
		// Anything other than "private", including null, counts as PUBLIC.
		if ("private".equals(privacy)) {
			return ObsalioPrivacy.PRIVATE;
		} else {
			return ObsalioPrivacy.PUBLIC;
		}
	}

	/**
	 * Get the privacy setting of the content.
	 * 
	 * @return settings of visibility, default is public.
	 */
	protected String getPrivacyType(){
		// An unset or blank privacy is sent as "public", which matches getPrivacy's default.
		return StringUtils.isNotBlank(privacy) ? privacy : "public";
	}
	
	protected void setPrivacy(String privacy){
		this.privacy = privacy;
	}
	
	/**
	 * Set the privacy of the ObsalioContent, it will be used in create and
	 * update operations.
	 * 
	 * @param privacy is change ObsalioContent visibility policy on Obsalio.
	 */
	public void setPrivacy(ObsalioPrivacy privacy) {
		// A null argument throws a NullPointerException at the switch.
		switch (privacy) {
		case PUBLIC:
			this.privacy = "public";
			break;
		case PRIVATE:
			this.privacy = "private";
			break;
		default:
			this.privacy = "public";
			break;
		}
	}

	@Override
	public int hashCode() {
		// Only objectName and path take part, matching equals. With both null the result is 31 *
		// (31 * 1 + 0) + 0 = 961, so unsaved contents with the same name collide and compare
		// equal.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((objectName == null) ? 0 : objectName.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ObsalioContent other = (ObsalioContent) obj;
		if (objectName == null) {
			if (other.objectName != null)
				return false;
		} else if (!objectName.equals(other.objectName))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "ObsalioContent [objectName=" + objectName + ", path=" + path
				+ ", createDate=" + createDate + ", updateDate=" + updateDate
				+ ", privacy=" + privacy + ", content=" + content + "]";
	}

	private JSONObject create(JSONObject data) throws ObsalioException, IOException, JSONException {

		// The CRUD permission is checked before any request is built, so a missing permission
		// sends nothing.
		AppConfig.checkServicePermission("CRUD");
		RequestItem createReqItem = new RequestItem();
		createReqItem.setService("obsalio-mobimera");
		createReqItem.setAction("obsalio-mobimera:create-mobimera");
		createReqItem.setPath("/mobimeracontents");
		createReqItem.setContentType("obsalio-mobimera:mobimera");
		// The content name is the current time in milliseconds, so each create gets a new name.
		createReqItem.setContentName(String.valueOf(System.currentTimeMillis()));
		createReqItem.setContentData(data);
		
		// Private content also needs the USER_PRIVACY permission. The enum form drives this check,
		// while the string form is what gets sent.
		if (this.getPrivacy().equals(ObsalioPrivacy.PRIVATE)) {
			AppConfig.checkServicePermission("USER_PRIVACY");
		}
		createReqItem.setContentPrivacy(this.getPrivacyType());

		Map<String, String> attributes = createContent(createReqItem);
		String url = URLConstants.API_OBSALIO_URL + "/social/rest/content/createContentWithoutActionToken";

		String respContent = ObsalioConnectionUtils.makePostRequest(url, attributes);
		JSONObject json = new JSONObject();

		if (StringUtils.isNotBlank(respContent)) {
			json = new JSONObject(respContent);
			// A reply without "entry" throws JSONException, which create() turns into
			// EC_INVALID_OBJECT_NAME.
			json = json.getJSONObject("entry");
			ObsalioContent content = new ObsalioContent();
			// Parsing into a separate instance raises EC_INVALID_JSON for malformed fields before
			// this object is changed by the caller.
			content.setContent(json);
			// An empty entry means the server made nothing, and this is reported as a likely API
			// key problem.
			if (json != null && json.length() == 0) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_RESPONSE, "Error occurred when creating new content. Please check your api key.");
			}
			// Runs only after a non-blank, non-empty reply. Every error path above skips it.
			Obsalio.finish();
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_RESPONSE, "Error occurred while extracting data from response in create method.");
		}

		return json;
	}

	private JSONObject update(JSONObject data, String path) throws ObsalioException, IOException, JSONException {

		AppConfig.checkServicePermission("CRUD");
		RequestItem updateReqItem = new RequestItem();
		updateReqItem.setService("obsalio-mobimera");
		updateReqItem.setAction("obsalio-mobimera:update-mobimera");
		updateReqItem.setContentType("obsalio-mobimera:mobimera");
		updateReqItem.setPath(path);
		updateReqItem.setContentData(data);

		if (this.getPrivacy().equals(ObsalioPrivacy.PRIVATE)) {
			AppConfig.checkServicePermission("USER_PRIVACY");
		}
		updateReqItem.setContentPrivacy(this.getPrivacyType());

		Map<String, String> attrMap = updateContent(updateReqItem);
		String url = URLConstants.API_OBSALIO_URL + "/social/rest/content/updateContentWithoutActionToken";

		String respContent = ObsalioConnectionUtils.makePostRequest(url, attrMap);
		JSONObject json = new JSONObject();

		if (StringUtils.isNotBlank(respContent)) {
			json = new JSONObject(respContent);
			// As in create, a reply without "entry" throws JSONException, and the temporary parse
			// checks the fields first.
			json = json.getJSONObject("entry");
			ObsalioContent content = new ObsalioContent();
			content.setContent(json);
			Obsalio.finish();
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_RESPONSE, "Error occurred while extracting data from response in update method.");
		}

		return json;
	}

	private boolean delete(String path) throws ObsalioException, IOException, JSONException {

		AppConfig.checkServicePermission("CRUD");
		RequestItem item = new RequestItem();
		item.setPath(path);
		item.setContentType("obsalio-mobimera:mobimera");
		Map<String, String> deleteContent = deleteContent(item);
		String url = URLConstants.API_OBSALIO_URL + "/social/rest/content/deleteContent";

		String respContent = ObsalioConnectionUtils.makePostRequest(url, deleteContent);
		JSONObject json = new JSONObject();

		if (StringUtils.isNotBlank(respContent)) {
			json = new JSONObject(respContent);
			// Runs for any non-blank reply, before the result is interpreted.
			Obsalio.finish();
			if (json.has("entry")) {
				// A missing "result" key in the entry throws JSONException, which delete() reports
				// as EC_INVALID_JSON.
				if (json.getJSONObject("entry").getBoolean("result")) {
					return true;
				} else {
					return false;
				}
			} else if (json.has("code") && json.getString("code").equals("2000")) {
				throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_KEY,
						"Content with the given path can not be found on Obsalio.");
			} else {
				return false;
			}

		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_RESPONSE, "Error occurred while extracting data from response in update method.");
		}

	}
	private Map<String, String> createContent(RequestItem item) throws ObsalioException {

		Map<String, String> attributesMap = new HashMap<String, String>();

		// The checks run in this order, so the first missing field decides which EC_REQUIRED_FIELD
		// message is thrown.
		if (StringUtils.isNotBlank(item.getService())) {
			attributesMap.put("service", item.getService());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "service is required");
		}
		if (StringUtils.isNotBlank(item.getAction())) {
			attributesMap.put("action", item.getAction());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "action is required");
		}
		if (StringUtils.isNotBlank(item.getPath())) {
			attributesMap.put("path", item.getPath());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "path is required");
		}
		if (StringUtils.isNotBlank(item.getContentType())) {
			attributesMap.put("contentType", item.getContentType());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "contentType is required");
		}
		if (StringUtils.isNotBlank(item.getContentName())) {
			attributesMap.put("contentName", item.getContentName());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "contentName is required");
		}

		if (item.getContentData() != null) {
			attributesMap.put("content", item.getContentData().toString());
			// ownerId is copied as is, even when null, since HashMap accepts null values.
			attributesMap.put("ownerId", item.getOwnerId());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "content is required");
		}
		
		if (item.getCategoryPaths() != null){
			// Category paths are optional and are joined with commas, for example ["a", "b"]
			// becomes "a,b".
			String categoryPathsJoined = StringUtils.join(item.getCategoryPaths(), ",");
			attributesMap.put("categoryPaths", categoryPathsJoined);
		}
		
		if (StringUtils.isNotBlank(item.getContentPrivacy())) {
			attributesMap.put("contentPrivacy", item.getContentPrivacy());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "contentPrivacy is required");
		}
		return attributesMap;
	}

	/**
	 * Update sends neither contentName nor ownerId. Privacy is checked before content, unlike in
	 * createContent.
	 */
	private Map<String, String> updateContent(RequestItem item) throws ObsalioException {

		Map<String, String> map = new HashMap<String, String>();
		if (StringUtils.isNotBlank(item.getService())) {
			map.put("service", item.getService());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "service is required");
		}
		if (StringUtils.isNotBlank(item.getAction())) {
			map.put("action", item.getAction());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "action is required");
		}
		if (StringUtils.isNotBlank(item.getPath())) {
			map.put("path", item.getPath());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "path is required");
		}
		if (StringUtils.isNotBlank(item.getContentType())) {
			map.put("contentType", item.getContentType());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "contentType is required");
		}
		if (StringUtils.isNotBlank(item.getContentPrivacy())) {
			map.put("contentPrivacy", item.getContentPrivacy());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "contentPrivacy is required");
		}

		if (item.getContentData() != null) {
			map.put("content", item.getContentData().toString());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "content is required");
		}
		
		if (item.getCategoryPaths() != null){
			String categoryPathsJoined = StringUtils.join(item.getCategoryPaths(), ",");
			map.put("categoryPaths", categoryPathsJoined);
		}

		return map;
	}

	/**
	 * Delete sends only the path, and no service, action or content type.
	 */
	private Map<String, String> deleteContent(RequestItem item) throws ObsalioException {
		Map<String, String> map = new HashMap<String, String>();
		if (StringUtils.isNotBlank(item.getPath())) {
			map.put("path", item.getPath());
		} else {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "path is required");
		}
		return map;
	}
}
