/*
 * Each REST call fills one instance, setting only the fields its action uses, and reads them back
 * through the getters. Setters store exactly what they are given, with no checks, and getters
 * return the same references.
 */
package com.obsalio.mobile.model;

import com.obsalio.mobile.ObsalioService.SortOrder;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the parameters of one request to the Obsalio REST API. Fields without a setter are never
 * filled by the SDK, so their getters return null and the request leaves them out.
 */
public class RequestItem {
	private String service;
	private String action;
	private String path;
	private String contentType;
	private String contentName;
	/**
	 * Stored by reference, so later edits the caller makes to the JSONObject show through in this
	 * item.
	 */
	private JSONObject contentData;
	private String ownerId;
	private List<String> categoryPaths;
	private String contentPrivacy;
	private String searchText;
	/**
	 * Primitive, so an unset value reads as 0, and a caller cannot tell an explicit 0 from a value
	 * that was never set. page behaves the same way.
	 */
	private int max;
	private int page;
	private String sortBy;
	/**
	 * Enum from ObsalioService. It stays null until setSortOrder is called, unlike the numeric
	 * fields, which default to 0.
	 */
	private SortOrder sortOrder;
	private String customCondition;
	private List<String> fields;
	private String filterBy;
	private String filterValue;
	private String filterOp;
	private String searchType;
	/**
	 * Defaults to 0.0 when unset, with the same ambiguity as max and page.
	 */
	private double distance;
	/**
	 * Kept as strings rather than numbers, so no range or format check happens here; the getter
	 * returns whatever text was set.
	 */
	private String latitudes;
	private String longitudes;
	private String locationSearchField;
	private String email;
	/**
	 * Held as a plain String with a getter, like every other field, so the value stays readable
	 * for as long as the item is reachable.
	 */
	private String password;
	private String nickname;
	private String name;
	private String surname;
	/**
	 * Values are typed as Object, so the map can mix strings, numbers and nested values. The map
	 * itself is kept by reference, not copied.
	 */
	private Map<String, Object> profileAttributes;
	private String fbId;
	private String twId;

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public JSONObject getContentData() {
		return contentData;
	}

	public void setContentData(JSONObject contentData) {
		this.contentData = contentData;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public List<String> getCategoryPaths() {
		return categoryPaths;
	}

	public String getContentPrivacy() {
		return contentPrivacy;
	}

	public void setContentPrivacy(String contentPrivacy) {
		this.contentPrivacy = contentPrivacy;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getCustomCondition() {
		return customCondition;
	}

	public void setCustomCondition(String customCondition) {
		this.customCondition = customCondition;
	}

	public List<String> getFields() {
		return fields;
	}

	public String getFilterBy() {
		return filterBy;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public String getFilterOp() {
		return filterOp;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getLatitudes() {
		return latitudes;
	}

	public void setLatitudes(String latitudes) {
		this.latitudes = latitudes;
	}

	public String getLongitudes() {
		return longitudes;
	}

	public void setLongitudes(String longitudes) {
		this.longitudes = longitudes;
	}

	public String getLocationSearchField() {
		return locationSearchField;
	}

	public void setLocationSearchField(String locationSearchField) {
		this.locationSearchField = locationSearchField;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public Map<String, Object> getProfileAttributes() {
		return profileAttributes;
	}

	public void setProfileAttributes(Map<String, Object> profileAttributes) {
		this.profileAttributes = profileAttributes;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public String getTwId() {
		return twId;
	}

	/**
	 * As with every setter here, the value is overwritten without checks, and passing null returns
	 * the field to its unset state.
	 */
	public void setTwId(String twId) {
		this.twId = twId;
	}
}
