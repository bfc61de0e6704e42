/*
 * Holds the string constants for the Obsalio service: host, service and action names, request
 * paths and query-parameter keys. Most URLs are built by concatenation in static initializers,
 * which run in textual order, so OBSALIO_DOMAIN and API_OBSALIO_URL must stay declared above the
 * fields built from them. Relative paths such as PUSH_URL and the social REST methods carry no
 * host and need one prefixed.
 */
package com.obsalio.mobile.util;

public class URLConstants {
    /**
     * Throwing, rather than only being private, also stops instantiation through reflection.
     */
    private URLConstants(){
        throw new UnsupportedOperationException();
    }

    /**
     * Both domain fields are non-final and start equal; the derived fields below copy
     * OBSALIO_DOMAIN alone.
     */
    public static String OBSALIO_DOMAIN = "obsalio.com";
    public static String OBSALIO_DOMAIN_COM = "obsalio.com";

    public static final String HTTP_CONNECTION_TYPE = "https://";

    public static final String SERVICE_NAME = "obsalio-mobimera";
    /**
     * For example, this yields "obsalio-mobimera:mobimera". Renaming SERVICE_NAME changes all four
     * names.
     */
    public static final String CONTENT_TYPE_NAME = SERVICE_NAME + ":mobimera";
    public static final String CREATE_ACTION_NAME = SERVICE_NAME + ":create-mobimera";
    public static final String UPDATE_ACTION_NAME = SERVICE_NAME + ":update-mobimera";

    /**
     * These start with "/", so appending them to a host with no trailing slash, such as
     * DEFAULT_OBSALIO_URL, gives a well-formed URL.
     */
    public static final String DEFAULT_PARENT_PATH = "/mobimeracontents";
    public static final String PEOPLE_PATH = "/people";

    /**
     * OBSALIO_DOMAIN is not final, so this and the other derived URLs are built once, at class
     * load, from its initial value. Reassigning the domain later changes none of them, nor
     * ObsalioProvider's default.
     */
    public static final String DEFAULT_OBSALIO_URL = "https://" + OBSALIO_DOMAIN;

    public static final String CDN_DOMAIN = HTTP_CONNECTION_TYPE + OBSALIO_DOMAIN + "/cdn";

    public static final String API_CONTENT_TYPE = SERVICE_NAME + ":api-content-type";
    public static String API_OBSALIO_URL = HTTP_CONNECTION_TYPE + "api." + OBSALIO_DOMAIN;
    public static final String PRIVACY_PUBLIC = "public";

    /**
     * These end in "?", so the first pair follows directly; for example UPLOAD_URL +
     * UPLOAD_URL_PARAMS_ST + token + PARAMS_SPLITTER + UPLOAD_URL_PARAMS_CONTENT_PATH + path gives
     * ".../upload/entry?st=<token>&contentPath=<path>".
     */
    public static final String UPLOAD_URL = HTTP_CONNECTION_TYPE + OBSALIO_DOMAIN + "/photo/app/upload/entry?";
    public static final String SWF_URL = HTTP_CONNECTION_TYPE + OBSALIO_DOMAIN + "/cdn/app/upload/swfUpl?";
    public static final String SAVE_PHOTO_URL = HTTP_CONNECTION_TYPE + OBSALIO_DOMAIN + "/photo/app/upload/save?";

    /**
     * Each key includes its trailing "=", so callers append only the value.
     */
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

    public static final String SDK_PARAMS = "sdk";
    public static final String SDKVERSION_PARAMS = "sdkVersion";

    /**
     * These are relative paths, unlike PUSH_REST_URL and APP_CONFIG_URL, which already carry the
     * API host. API_OBSALIO_URL and PUSH_REST_URL move with com.obsalio.mobile.URLConstants
     * .setObsalioSubDomain.
     */
    public static final String PUSH_URL = "/push/1.1/notification";
    public static final String EVENT_URL = "/event/1.0/fireEvent";
    public static final String POPUP_REGISTRATION_URL = "/popup/1.0/registration";

    public static final String PUSH_REST_VERSION = "/1.1/";
    public static final String PUSH_REST_VERSION_12 = "/1.2/";

    public static String PUSH_REST_URL = API_OBSALIO_URL + "/push";
    public static final String APP_CONFIG_URL = API_OBSALIO_URL + "/appConfig/1.0";

    /**
     * Every REST_METHOD_ path builds on this, for example "/social/rest/site/login"; none of them
     * includes a host.
     */
    public static final String REST_SOCIAL_REST = "/social/rest";

    public static final String REST_METHOD_CONTENT_GET = REST_SOCIAL_REST + "/content/get";
    public static final String REST_METHOD_CONTENT_CREATECONTENT_WITHOUT_ACTIONTOKEN = REST_SOCIAL_REST + "/content/createContentWithoutActionToken";
    public static final String REST_METHOD_CONTENT_UPDATECONTENT_WITHOUT_ACTIONTOKEN = REST_SOCIAL_REST + "/content/updateContentWithoutActionToken";
    public static final String REST_METHOD_CONTENT_DELETE = REST_SOCIAL_REST + "/content/deleteContent";

    public static final String REST_METHOD_CONTENT_SEARCH = REST_SOCIAL_REST + "/content/search";
    public static final String REST_METHOD_CONTENT_LIST = REST_SOCIAL_REST + "/content/list";
    public static final String REST_METHOD_CONTENT_LOCATION_SEARCH = REST_SOCIAL_REST + "/content/locationSearch";

    public static final String REST_METHOD_SITE_LOGIN = REST_SOCIAL_REST + "/site/login";
    public static final String REST_METHOD_SITE_FACEBOOK_LOGIN = REST_SOCIAL_REST + "/site/facebookLogin";
    public static final String REST_METHOD_SITE_TWITTER_LOGIN = REST_SOCIAL_REST + "/site/twitterLogin";
    public static final String REST_METHOD_SITE_ACTIVATE_USER = REST_SOCIAL_REST + "/site/activateUser";
    public static final String REST_METHOD_SITE_DEACTIVATE_USER = REST_SOCIAL_REST + "/site/deactivateUser";
    public static final String REST_METHOD_SITE_GUEST_LOGIN = REST_SOCIAL_REST + "/site/guestLogin";
    public static final String REST_METHOD_SITE_REGISTER = REST_SOCIAL_REST + "/site/register";

    public static final String REST_METHOD_PEOPLE_SEARCH = REST_SOCIAL_REST + "/people/search";
    public static final String REST_METHOD_PROFILE_UPDATE = REST_SOCIAL_REST + "/people/profileUpdate";
    public static final String REST_METHOD_ACCCOUNT_UPDATE = REST_SOCIAL_REST + "/people/accountUpdate";

}
