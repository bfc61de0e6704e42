/*
 * Fixed names and URL pieces for one service and its photo upload. The three upload base URLs end
 * in "?", and each parameter constant ends in "=", so a query string forms by appending a value
 * after each parameter and joining pairs with PARAMS_SPLITTER.
 */
package com.obsalio.mobile.util;

public class UtilsConstants {


	public static final String SERVICE_NAME = "obsalio-mobimera";
	/**
	 * Each of these names is SERVICE_NAME, a colon, then a suffix. For example, "obsalio-mobimera"
	 * + ":" + "mobimera".
	 */
	public static final String CONTENT_TYPE_NAME = "obsalio-mobimera:mobimera";
	/**
	 * Same "service:name" form as CONTENT_TYPE_NAME, with "create-mobimera" and "update-mobimera"
	 * as the suffixes.
	 */
	public static final String CREATE_ACTION_NAME = "obsalio-mobimera:create-mobimera";
	public static final String UPDATE_ACTION_NAME = "obsalio-mobimera:update-mobimera";
	/**
	 * Leading slash makes this an absolute path.
	 */
	public static final String DEFAULT_PARENT_PATH = "/mobimeracontents";
	public static final String DEFAULT_OBSALIO_URL = "http://platform.example";
	
	public static final String API_CONTENT_TYPE = "obsalio-mobimera:api-content-type";
	
	public static final String PRIVACY_PUBLIC = "public";

	//Upload Constants
	
	public static final String UPLOAD_URL = "https://platform.example/photo/app/upload/entry?";
	/**
	 * Because the base ends in "?", only the first parameter follows it directly; each later one
	 * needs "&" before it.
	 */
	public static final String SWF_URL = "https://platform.example/cdn/app/upload/swfUpl?";
	public static final String SAVE_PHOTO_URL = "https://platform.example/photo/app/upload/save?";
	
	/**
	 * Example: UPLOAD_URL + "st=" + token + "&" + "contentPath=" + path gives the base, then
	 * "st=token&contentPath=path".
	 */
	public static final String UPLOAD_URL_PARAMS_ST = "st=";
	public static final String UPLOAD_URL_PARAMS_CONTENT_PATH = "contentPath=";
	public static final String UPLOAD_URL_PARAMS_OPENSOCIAL_VIEWER_ID = "opensocial_viewer_id=";
	public static final String UPLOAD_URL_PARAMS_OPENSOCIAL_OBSALIO_DOMAIN = "opensocial_obsalio_domain=";
	public static final String UPLOAD_URL_PARAMS_OPENSOCIAL_APP_ID = "opensocial_app_id=";
	
	public static final String SWF_URL_PARAMS_UPLOAD_TYPE = "uploadType_site_domain=";
	
	/**
	 * Several save parameters repeat the upload ones exactly, such as "st=", "opensocial_app_id="
	 * and "opensocial_viewer_id=".
	 */
	public static final String SAVE_PHOTO_URL_PARAMS_ST = "st=";
	public static final String SAVE_PHOTO_URL_PARAMS_ALBUM = "album=";
	public static final String SAVE_PHOTO_URL_PARAMS_UPLOADED_PHOTO_HASH = "uploadedPhotoHash=";
	public static final String SAVE_PHOTO_URL_PARAMS_PRIVACY = "privacy=";
	public static final String SAVE_PHOTO_URL_PARAMS_CDN_DOMAIN = "cdnDomain=";
	public static final String SAVE_PHOTO_URL_PARAMS_OPENSOCIAL_APP_ID = "opensocial_app_id=";
	public static final String SAVE_PHOTO_URL_PARAMS_OPENSOCIAL_OBSALIO_DOMAIN = "opensocial_obsalio_domain=";
	public static final String SAVE_PHOTO_URL_PARAMS_OPENSOCIAL_VIEWER_ID = "opensocial_viewer_id=";
	
	public static final String PARAMS_SPLITTER = "&";
	
	/**
	 * Carries a scheme and path, whereas OBSALIO_DOMAIN is the bare host, so the two cannot be
	 * swapped in concatenation.
	 */
	public static final String CDN_DOMAIN = "http://platform.example/cdn";
	public static final String OBSALIO_DOMAIN = "platform.example";
	
	public static final String SITE = "site";
	public static final String DOMAIN = "domain";
	public static final String PATH = "path";
	public static final String ALBUM_LIST = "albumList";
	public static final String UPLOAD_KEY = "uploadKey";
	
	/**
	 * The two search-type values, "circle" and "box".
	 */
	public static final String LOCATION_SEARCH_TYPE_CIRCLE = "circle";
	public static final String LOCATION_SEARCH_TYPE_BOX = "box";

}
