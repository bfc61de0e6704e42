package com.obsalio.mobile.util;

/**
 * Wire-level keys and method names. Several constants share one string ("key", "value", "path",
 * "content", "type", "st"), so each context keeps its own constant, and changing one leaves its
 * twins as they were.
 */
public class ObsalioMobileConstants {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    public static final String KEY = "key";
    public static final String VALUE = "value";
    /**
     * Millisecond timestamp with a literal 'T' and a literal 'Z'. The 'Z' is quoted text, not a
     * zone pattern, so a formatter must be set to UTC itself or it will mark local time as UTC.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    // Keys for request params
    public static final String SERVICE = "service";
    public static final String ACTION = "action";
    public static final String PATH = "path";
    public static final String NEW_PARENT_PATH = "newParentPath";
    public static final String PARENT_PATH = "parentPath";
    public static final String CONTENT_ACTION_TOKEN = "contentActionToken";
    public static final String CONTENT_TYPE = "contentType";
    public static final String CONTENT_NAME = "contentName";
    public static final String OWNER_ID = "ownerId";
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
    public static final String FILTER = "filterBy";
    public static final String FILTER_VALUE = "filterValue";
    public static final String FILTER_OPERATION = "filterOp";
    public static final String SEARCH_TYPE = "searchType";
    public static final String LOCATION_FIELD = "fieldName";
    /**
     * These three are suffixes on a location field's name, so a field named "home" would become
     * "home_obsalio_mobile_loc", "home_obsalio_mobile_latitude" and
     * "home_obsalio_mobile_longitude".
     */
    public static final String LOCATION_FIELD_SUFFIX = "_obsalio_mobile_loc";
    public static final String LOCATION_LATITUDE_SUFFIX = "_obsalio_mobile_latitude";
    public static final String LOCATION_LONGITUDE_SUFFIX = "_obsalio_mobile_longitude";
    public static final String LOCATION_DISTANCE = "distance";
    public static final String LOCATION_LATITUDE = "latitude";
    public static final String LOCATION_LONGITUDE = "longitude";

    // Content API REST calls
    public static final String REST_CREATE_ACTIONTOKEN = "content.createActionToken";
    public static final String REST_CREATE_CONTENT = "content.createContent";
    public static final String REST_UPDATE_CONTENT = "content.updateContent";
    public static final String REST_GET_CONTENT = "content.get";
    public static final String REST_MOVE_CONTENT = "content.moveContent";
    public static final String REST_LIST_CONTENT = "content.list";
    public static final String REST_SEARCH_CONTENT = "content.search";
    public static final String REST_DELETE_CONTENT = "content.deleteContent";
    public static final String REST_SET_PROPERTIES = "content.setProperties";
    public static final String REST_REMOVE_PROPERTY = "content.removeProperty";
    public static final String REST_CREATE_RELATION = "content.createRelation";
    public static final String REST_DELETE_RELATION = "content.deleteRelation";
    public static final String REST_LOCATION_SEARCH = "content.locationSearch";

    // People API REST calls
    public static final String REST_REGISTER_USER = "site.register";
    public static final String REST_LOGIN_USER = "site.login";
    public static final String REST_ACTIVATE_USER = "site.activateUser";
    public static final String REST_DEACTIVATE_USER = "site.deactivateUser";
    /**
     * Search and updates go through the "people." service, while registration, login and
     * activation above go through "site."; each value is "service.method".
     */
    public static final String REST_PEOPLE_SEARCH = "people.search";
    public static final String REST_PEOPLE_PROFILE_UPDATE = "people.profileUpdate";
    public static final String REST_PEOPLE_ACCOUNT_UPDATE = "people.accountUpdate";

    // Obsalio user object and keys

    public static final String OBSALIO_USER = "user";
    public static final String OBSALIO_USER_EMAIL = "email";
    public static final String OBSALIO_USER_EMAIL_VALUE = "value";
    public static final String OBSALIO_USER_EMAILS = "emails";
    public static final String OBSALIO_USER_PASSWORD = "password";
    /**
     * Login sends the password under "pwd", while OBSALIO_USER_PASSWORD holds "password", so the
     * two keys are not interchangeable.
     */
    public static final String OBSALIO_USER_LOGIN_PASSWORD = "pwd";
    public static final String OBSALIO_USER_NICKNAME = "nickname";
    public static final String OBSALIO_USER_DEFAULT_NICKNAME = "defaultNickname";
    public static final String OBSALIO_USER_NAME = "name";
    public static final String OBSALIO_USER_GIVEN_NAME = "givenName";
    public static final String OBSALIO_USER_FAMILY_NAME = "familyName";
    public static final String OBSALIO_USER_SURNAME = "surname";
    public static final String OBSALIO_USER_SECURITY_TOKEN = "st";
    
    public static final String OBSALIO_USER_PROFILE_ATTRIBUTES = "profile";
    
    /**
     * The content property bag
     */
    public static final String CONTENT = "content";
    /**
     * Site or portal that the content belongs to
     */
    public static final String CONTENT_SITE = "site";
    /**
     * The name of the content type of this content.
     */
    public static final String CONTENT_TYPE_NAME = "typeName";
    /**
     * Current moderation status of contents.
     */
    public static final String CONTENT_MODERATION_STATUS = "moderationStatus";
    /**
     * Name of the content
     */
    public static final String CONTENT_ITEM_NAME = "itemName";
    /**
     * Service that created the content
     */
    public static final String CONTENT_CREATING_SERVICE_NAME = "creatingServiceName";
    /**
     * Privacy type of the content
     */
    public static final String CONTENT_PRIVACY_TYPE_NAME = "privacyTypeName";
    /**
     * Path of the content's owner
     */
    public static final String CONTENT_OWNER_PATH = "ownerPath";
    /**
     * Generic data associated with the content
     */
    public static final String CONTENT_DATA = "data";
    /**
     * Content's path.
     */
    public static final String CONTENT_PATH = "path";

    /**
     * Create date of the content
     */
    public static final String CONTENT_CREATE_DATE = "createDate";
    /**
     * Last update date of the content
     */
    public static final String CONTENT_UPDATE_DATE = "updateDate";

    /**
     * Owner property bag
     */
    public static final String OWNER = "owner";
    /**
     * Nickname of the owner
     */
    public static final String OWNER_NICKNAME = "nickname";
    /**
     * Absolute URL of the thumbnail of the owner
     */
    public static final String OWNER_THUMBNAIL_URL = "thumbnailUrl";
    /**
     * Node name of the owner
     */
    public static final String OWNER_NODE_NAME = "nodeName";
    /**
     * Repository path of the owner
     */
    public static final String OWNER_PATH = "path";

    /**
     * Type property bag
     */
    public static final String TYPE = "type";
    /**
     * Identifier of the content type
     */
    public static final String TYPE_ID = "id";
    /**
     * Name of the content type.
     */
    public static final String TYPE_TYPENAME = "typeName";
    /**
     * Description of the content type
     */
    public static final String TYPE_DESCRIPTION = "description";
    /**
     * Defining service of this content type.
     */
    public static final String TYPE_DEFINING_SERVICE_NAME = "definingServiceName";
    /**
     * Reference type of the content type's ACL link path
     */
    public static final String TYPE_ACL_LINK_PATH_TYPE = "aclLinkPathType";

    public static final String ACTION_TOKEN_KEY = "key";

    // Uploading Photos
    public static final String OBSALIO_MEDIA_PHOTO = "photo";
    public static final String OBSALIO_MEDIA_CONTENT = "content";
    public static final String OBSALIO_MEDIA_DATA = "data";
    public static final String OBSALIO_MEDIA_THUMBNAIL_URL = "thumbnailUrl";
    
    /**
     * Key under which the current user is cached. Reads and writes must use this same constant.
     */
    public static final String OBSALIO_CACHE_USER_KEY = "obsalioUser";
    
    // Obsalio Push
    /*
     * Obsalio Push server URL address
     */
    public static final String OBSALIO_PUSH_SERVER_URL = "/mobimera/app/push/";
    /**
     * The server path has both a leading and a trailing slash, so appending an operation gives
     * "/mobimera/app/push/register". It is relative, and a domain must still be put in front of
     * it.
     */
    public static final String OBSALIO_PUSH_REGISTER = "register";
    public static final String OBSALIO_PUSH_UNREGISTER = "unregister";
    public static final String OBSALIO_PUSH_DEVICES_LIST = "devicesList";
    public static final String OBSALIO_PUSH_REGISTRATION_ID = "regId";
    public static final String OBSALIO_PUSH_TYPE = "type";
    public static final String OBSALIO_PUSH_SECURITY_TOKEN = "st";

    /**
     * Platform values to pair with the OBSALIO_PUSH_TYPE key.
     */
    public static final String OBSALIO_PUSH_TYPE_ANDROID = "android";
    public static final String OBSALIO_PUSH_TYPE_IOS = "ios";
    
    /**
     * Action names are matched as exact strings, so a receiver filtering on this one stops getting
     * messages if the value changes.
     */
    public static final String OBSALIO_PUSH_DISPLAY_MESSAGE_ACTION = "com.obsalio.mobile.DISPLAY_MESSAGE";
    public static final String OBSALIO_PUSH_EXTRA_MESSAGE = "message";
    public static final String OBSALIO_PUSH_DATA = "obsalio_push_data";
    
    public static final String OBSALIO_PUSH_DEFAULT_APPLICATION_NAME = "ObsalioPush";
    
    // Not meant to be instantiated
    private ObsalioMobileConstants() {
        // The throw, together with the private constructor, also stops creation through reflection
        // or from inside the class.
        throw new UnsupportedOperationException();
    }
}
