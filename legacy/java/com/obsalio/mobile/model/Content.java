package com.obsalio.mobile.model;

import com.obsalio.mobile.ObsalioException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.opensocial.models.Model;

/**
 * Each getter returns the locally set field when it is non-null and otherwise falls back to the
 * model field of the same name. Setters change only the local copy, never the underlying field
 * map.
 */
public class Content extends Model {

	/**
	 * Changing this value stops previously serialized instances from deserializing. The same value
	 * is used by the other models.
	 */
	private static final long serialVersionUID = -4634333218935648616L;

	private String typeName;
	private String site;
	private String moderationStatus;
	private String itemName;
	private String privacyTypeName;
	private String creatingServiceName;
	private String ownerPath;
	private String path;
	private JSONObject data;
	private Date createDate;
	private Date updateDate;

	/**
	 * 
	 * @return Returns the name of the content type.
	 */
	public String getTypeName() {
		if (typeName != null) {
			return typeName;
		}
		return getFieldAsString("typeName");
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * 
	 * @return Returns site field of the content.
	 */
	public String getSite() {
		if (site != null) {
			return site;
		}
		return getFieldAsString("site");
	}

	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * 
	 * @return Returns the moderation status field of the content item.
	 */
	public String getModerationStatus() {
		if (moderationStatus != null) {
			return moderationStatus;
		}
		return getFieldAsString("moderationStatus");
	}

	public void setModerationStatus(String moderationStatus) {
		this.moderationStatus = moderationStatus;
	}

	/**
	 * 
	 * @return Returns the name of the item.
	 */
	public String getItemName() {
		if (itemName != null) {
			return itemName;
		}
		return getFieldAsString("itemName");
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * 
	 * @return Returns the privacy field of the content.
	 */
	public String getPrivacyTypeName() {
		if (privacyTypeName != null) {
			return privacyTypeName;
		}
		return getFieldAsString("privacyTypeName");
	}

	public void setPrivacyTypeName(String privacyTypeName) {
		this.privacyTypeName = privacyTypeName;
	}

	/**
	 * 
	 * @return Returns the name of the service that created the content.
	 */
	public String getCreatingServiceName() {
		if (creatingServiceName != null) {
			return creatingServiceName;
		}
		return getFieldAsString("creatingServiceName");
	}

	public void setCreatingServiceName(String creatingServiceName) {
		this.creatingServiceName = creatingServiceName;
	}
	/**
	 * 
	 * @return Returns owner path field of the content item.
	 */
	public String getOwnerPath() {
		if (ownerPath != null) {
			return ownerPath;
		}
		return getFieldAsString("ownerPath");
	}

	public void setOwnerPath(String ownerPath) {
		this.ownerPath = ownerPath;
	}
	/**
	 * 
	 * @return Returns the path of the content.
	 */
	public String getPath() {
		if (path != null) {
			return path;
		}
		return getFieldAsString("path");
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * This reads the "data" field directly and ignores anything passed to setData, unlike
	 * getDataAsJSON.
	 */
	public Map<String, String> getData() {
		return getFieldAsMap("data");
	}

	/**
	 * 
	 * @return An instance of JSONObject that contains all the fields of the
	 *         content item.
	 * @throws ObsalioException if a field cannot be put into the JSONObject
	 */
	public JSONObject getDataAsJSON() throws ObsalioException {
		// A JSONObject given to setData is returned as the same instance, so changes made by the
		// caller affect this content.
		if (data != null) {
			return data;
		} else {
			// Otherwise a new JSONObject is built on every call from the string map in the "data"
			// field, so every value in it is a String.
			final Map<String, String> map = getFieldAsMap("data");
			final JSONObject obj = new JSONObject();
			for (final Map.Entry<String, String> entry : map.entrySet()) {
				try {
					obj.put(entry.getKey(), entry.getValue());
				} catch (final JSONException e) {
					// The failing key and value go into the exception arguments, so the entry that
					// could not be put can be identified.
					throw new ObsalioException(
							ObsalioException.ErrorCode.EC_JSON_PUT_EXCEPTION, new Object[] {
									entry.getKey(), entry.getValue() });
				}
			}
			return obj;
		}

	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * 
	 * @return Returns the creation date of the item.
	 * @throws ObsalioException if the date cannot be parsed
	 */

	public Date getCreateDate() throws ObsalioException {
		if (createDate != null) {
			return createDate;
		}
		final String dateStr = getFieldAsString("createDate");
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
		// not thread-safe. Do not share one instance without synchronization.
		final DateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// The 'Z' in the pattern is matched as a literal character, not as an offset. This time
		// zone alone makes the value read as GMT; without it the device's zone would shift the
		// result.
		formatter.setTimeZone(new SimpleTimeZone(0, "GMT"));
		Date date = null;
		try {
			date = formatter.parse(dateStr);
		} catch (final ParseException e) {
			// The parse error is kept as the cause, but no arguments are passed, so the message
			// cannot include the bad string.
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_DATE_FORMAT, e,
					new Object[] {});
		}
		return date;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * 
	 * @return Returns the update date of the item.
	 * @throws ObsalioException if the date cannot be parsed
	 */

	public Date getUpdateDate() throws ObsalioException {
		if (updateDate != null) {
			return updateDate;
		}
		// This follows the same GMT parsing rules as getCreateDate. Keep the two in step if the
		// format changes.
		final String dateStr = getFieldAsString("updateDate");
		final DateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		formatter.setTimeZone(new SimpleTimeZone(0, "GMT"));
		Date date = null;
		try {
			date = formatter.parse(dateStr);
		} catch (final ParseException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_DATE_FORMAT, e,
					new Object[] {});
		}
		return date;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}


}
