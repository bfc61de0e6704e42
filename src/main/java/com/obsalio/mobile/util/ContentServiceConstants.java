/*
 * String constants for calls to a content service: parameter names, HTTP method names and dotted
 * method names. The method names are built at class load by joining CONTENT, a dot and an
 * operation name. The location suffixes are appended to a field name to form the names of its
 * derived fields.
 */
package com.obsalio.mobile.util;

public class ContentServiceConstants {

	public static final String SERVICE = "service";
	public static final String ACTION = "action";

	public static final String PATH = "path";
	public static final String NEW_PARENT_PATH = "newParentPath";
	public static final String PARENT_PATH = "parentPath";

	public static final String CONTENT_ACTION_TOKEN = "contentActionToken";

	public static final String CONTENT_TYPE = "contentType";
	public static final String CONTENT_NAME = "contentName";
	public static final String OWNER_ID = "ownerId";
	/**
	 * Has the same text, "content", as CONTENT below, though one names a request parameter and the
	 * other is the method-name prefix.
	 */
	public static final String CONTENT_DATA = "content";
	public static final String CONTENT_PRIVACY = "contentPrivacy";

	public static final String PATH_FROM = "pathFrom";
	public static final String PATH_TO = "pathTo";
	public static final String RELATION_TYPE = "relationType";
	public static final String CATEGORY_PATHS = "categoryPaths";

	public static final String PROPERTY = "property";
	public static final String PROPERTY_MAP = "propertyMap";
	public static final String CUSTOM_CONDITION = "customCondition";
	public static final String SEARCH_TEXT = "searchText";
	public static final String MAX = "max";
	public static final String PAGE = "page";
	public static final String SORT_BY = "sortBy";
	public static final String SORT_ORDER = "sortOrder";
	/**
	 * The string values here do not all match the constant names: FILTER is "filterBy" and
	 * FILTER_OPERATION is "filterOp".
	 */
	public static final String FILTER = "filterBy";
	public static final String FILTER_VALUE = "filterValue";
	public static final String FILTER_OPERATION = "filterOp";
	public static final String SEARCH_TYPE = "searchType";

	/**
	 * The parameter is sent as "fieldName"; a field name passed this way is the base that the
	 * suffixes below extend.
	 */
	public static final String LOCATION_FIELD = "fieldName";
	/**
	 * These are suffixes. For example, "home" + LOCATION_LATITUDE_SUFFIX gives
	 * "home_obsalio_mobile_latitude".
	 */
	public static final String LOCATION_FIELD_SUFFIX = "_obsalio_mobile_loc";
	public static final String LOCATION_LATITUDE_SUFFIX = "_obsalio_mobile_latitude";
	public static final String LOCATION_LONGITUDE_SUFFIX = "_obsalio_mobile_longitude";
	public static final String LOCATION_DISTANCE = "distance";
	public static final String LOCATION_LATITUDE = "latitude";
	/**
	 * Unsuffixed names for a search point, unlike the suffixed forms above, which belong to a
	 * named field.
	 */
	public static final String LOCATION_LONGITUDE = "longitude";

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";



	public static final String CONTENT = "content";

	/**
	 * Evaluates to "content.createActionToken"; every method name below follows the same CONTENT +
	 * "." + operation pattern, for example "content.locationSearch".
	 */
	public static final String CREATE_ACTIONTOKEN = CONTENT+"."+"createActionToken";
	public static final String CREATE_CONTENT = CONTENT+"."+"createContent";

	public static final String UPDATE_CONTENT = CONTENT+"."+"updateContent";

	public static final String GET_CONTENT = CONTENT+"."+"get";
	public static final String MOVE_CONTENT = CONTENT+"."+"moveContent";
	public static final String LIST_CONTENT = CONTENT+"."+"list";
	public static final String SEARCH_CONTENT = CONTENT+"."+"search";

	public static final String DELETE_CONTENT = CONTENT+"."+"deleteContent";

	public static final String SET_PROPERTIES = CONTENT+"."+"setProperties";
	public static final String REMOVE_PROPERTY = CONTENT+"."+"removeProperty";

	public static final String CREATE_RELATION = CONTENT+"."+"createRelation";
	public static final String DELETE_RELATION = CONTENT+"."+"deleteRelation";

	public static final String LOCATION_SEARCH = CONTENT+"."+"locationSearch";

}
