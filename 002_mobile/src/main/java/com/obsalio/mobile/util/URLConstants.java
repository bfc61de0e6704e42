package com.obsalio.mobile.util;

public class URLConstants {

    // Not meant to be instantiated
    private URLConstants() {
        throw new UnsupportedOperationException();
    }

    // Backend web site domain
    public static String OBSALIO_DOMAIN = "mobile-backend.example";

    public static final String SERVICE_NAME = "obsalio-mobimera";
    /**
     * Both names are SERVICE_NAME plus ":" and a local part, so keep the prefix in step with
     * SERVICE_NAME.
     */
    public static final String CONTENT_TYPE_NAME = "obsalio-mobimera:mobimera";
    public static final String CREATE_ACTION_NAME = "obsalio-mobimera:create-mobimera";
    public static final String UPDATE_ACTION_NAME = "obsalio-mobimera:update-mobimera";

    // Predefined default parent path
    public static final String DEFAULT_PARENT_PATH = "/mobimeracontents";
    public static final String PEOPLE_PATH = "/people";

    /**
     * OBSALIO_DOMAIN is not final, so this and the other derived URLs are built once, at class
     * load, from its initial value. Reassigning the domain later changes none of them, nor
     * ObsalioProvider's default.
     */
    public static final String DEFAULT_OBSALIO_URL = "https://" + OBSALIO_DOMAIN;

    // CDN domain constant
    public static final String CDN_DOMAIN = "https://" + OBSALIO_DOMAIN + "/cdn";

    public static final String API_CONTENT_TYPE = "obsalio-mobimera:api-content-type";

    // Privacy
    public static final String PRIVACY_PUBLIC = "public";

    // site host url for photo upload
    public static final String UPLOAD_URL = "https://" + OBSALIO_DOMAIN + "/photo/app/upload/entry?";
    /**
     * These URLs end in "?" and every parameter key ends in "=", so a query is base + key + value,
     * with PARAMS_SPLITTER between pairs. For example: SAVE_PHOTO_URL + "st=" + token + "&" +
     * "album=" + name.
     */
    public static final String SWF_URL = "https://" + OBSALIO_DOMAIN + "/cdn/app/upload/swfUpl?";
    public static final String SAVE_PHOTO_URL = "https://" + OBSALIO_DOMAIN + "/photo/app/upload/save?";

    // site keys for photo upload
    public static final String UPLOAD_URL_PARAMS_ST = "st=";
    public static final String UPLOAD_URL_PARAMS_CONTENT_PATH = "contentPath=";
    public static final String UPLOAD_URL_PARAMS_OPENSOCIAL_VIEWER_ID = "opensocial_viewer_id=";
    public static final String UPLOAD_URL_PARAMS_OPENSOCIAL_OBSALIO_DOMAIN = "opensocial_obsalio_domain=";
    public static final String UPLOAD_URL_PARAMS_OPENSOCIAL_APP_ID = "opensocial_app_id=";

    public static final String SWF_URL_PARAMS_UPLOAD_TYPE = "uploadType_site_domain=";

    public static final String SAVE_PHOTO_URL_PARAMS_ST = "st=";
    public static final String SAVE_PHOTO_URL_PARAMS_ALBUM = "album=";
    public static final String SAVE_PHOTO_URL_PARAMS_UPLOADED_PHOTO_HASH = "uploadedPhotoHash=";
    public static final String SAVE_PHOTO_URL_PARAMS_PRIVACY = "privacy=";
    public static final String SAVE_PHOTO_URL_PARAMS_CDN_DOMAIN = "cdnDomain=";
    public static final String SAVE_PHOTO_URL_PARAMS_OPENSOCIAL_APP_ID = "opensocial_app_id=";
    public static final String SAVE_PHOTO_URL_PARAMS_OPENSOCIAL_OBSALIO_DOMAIN = "opensocial_obsalio_domain=";
    public static final String SAVE_PHOTO_URL_PARAMS_OPENSOCIAL_VIEWER_ID = "opensocial_viewer_id=";
    
    public static final String PARAMS_SPLITTER = "&";
    public static final String SITE = "site";

    public static final String DOMAIN = "domain";

    public static final String PATH = "path";
    
    public static final String ALBUM_LIST = "albumList";

    public static final String UPLOAD_KEY = "uploadKey";

    public static final String LOCATION_SEARCH_TYPE_CIRCLE = "circle";
    public static final String LOCATION_SEARCH_TYPE_BOX = "box";

}
