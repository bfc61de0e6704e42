/*
 * Holds string constants only, grouped by area: key names, HTTP header names and values, type
 * values, REST method names, settings names and a few display texts. The class is final and its
 * one constructor is private and throws, so no instance exists and every member is read
 * statically. Many values are short codes, and several different constants share the same text, so
 * two of them used in one JSON object or map would overwrite each other. The comments below point
 * out these shared values.
 */
package com.obsalio.mobile.util;

public final class ObsalioMobileConstants {

	public static final String OBSALIO_APIKEY = "apiKey";
	/**
	 * Being private, the constructor cannot be called from outside the class. The throw below also
	 * stops a call from inside the class or through reflection, where Constructor.newInstance
	 * wraps the UnsupportedOperationException in an InvocationTargetException.
	 */
	private ObsalioMobileConstants() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * These are upper case because HTTP method tokens are case-sensitive, so get would name a
	 * different method.
	 */
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String CONTEXT = "context";
	/**
	 * HTTP compares header names without regard to case, so the mixed case here does not matter on
	 * the wire. Java string comparisons against these constants are still exact.
	 */
	public static final String HTTP_HEADER_APIKEY = "X-obsalio-api-key";
	public static final String HTTP_HEADER_SDK = "X-obsalio-sdk";
	public static final String HTTP_HEADER_SDK_VERSION = "X-obsalio-sdk-version";
	/**
	 * This is a complete Content-Type value, not a header name: a media type plus a charset
	 * parameter whose text matches CHARSET_UTF_8.
	 */
	public static final String HTTP_HEADER_JSON_CONTENT_TYPE = "application/json;charset=UTF-8";
	/**
	 * UTF-8 is a charset every Java platform must support, so Charset.forName and String.getBytes
	 * with this name do not fail for lack of it.
	 */
	public static final String CHARSET_UTF_8 = "UTF-8";
	
	/**
	 * A SimpleDateFormat pattern in which the quoted T and Z are literal letters. A formatted
	 * value has a four-digit year, then two-digit month, day, 24-hour hour, minutes and seconds,
	 * three-digit milliseconds and a trailing Z. The Z is printed as a letter and does not shift
	 * the time, which follows the formatter's own time zone.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	
	/**
	 * Paging names. PAGE shares its text with OBSALIO_PUSH_ACTION_PAGE.
	 */
	public static final String MAX = "max";
	public static final String PAGE = "page";
	
	/**
	 * Four constants hold st: this one, EVENT_STACK_TRACE, OBSALIO_USER_SECURITY_TOKEN and
	 * OBSALIO_PUSH_SECURITY_TOKEN, so no two of them can sit side by side in one object.
	 * NOTIFICATION_SUMMARY_TEXT holds _st, which is a different string.
	 */
	public static final String OBSALIO_SECURITY_TOKEN = "st";
	public static final String OBSALIO_CACHE_USER_KEY = "obsalioUser";
	
	/**
	 * These are lowercase field names, and lookups by name are case-sensitive, so Code or Result
	 * would not match.
	 */
	public static final String JSON_CODE = "code";
	public static final String JSON_RESULT = "result";
	public static final String JSON_MESSAGE = "message";
	
	/**
	 * These three have no leading slash, while PUSH_REST_COUNT starts with one. Joining
	 * PUSH_REST_SEND and PUSH_REST_COUNT gives notification/count with no extra separator.
	 */
	public static final String PUSH_REST_REGISTER = "registration";
	public static final String PUSH_REST_SAVE_BUTTON_SETS = "saveButtonSets";
	public static final String PUSH_REST_SEND = "notification";
	public static final String PUSH_REST_COUNT = "/count";
	
	/**
	 * A simple class name, whereas OBSALIO_PUSH_INBOX_ACTIVITY_CLASS is fully qualified. Only the
	 * fully qualified form can be passed to Class.forName as it stands.
	 */
	public static final String OBSALIO_PUSH_ACTIVITY_CLASS = "ObsalioPushActivity";
	/**
	 * Class.forName with this name throws ClassNotFoundException when the class is not on the
	 * classpath, so a lookup cannot assume the class is present.
	 */
	public static final String OBSALIO_PUSH_INBOX_ACTIVITY_CLASS = "com.obsalio.pushinbox.ObsalioPushInboxActivity";
	
	/**
	 * registrationId and platform are separate strings from the shorter regId and type held by
	 * OBSALIO_PUSH_REGISTRATION_ID and OBSALIO_PUSH_TYPE. platforms, the plural, is a third,
	 * distinct key.
	 */
	public static final String PUSH_REGISTRATION_ID = "registrationId";
	public static final String PUSH_PLATFORM = "platform";
	public static final String PUSH_PLATFORMS = "platforms";
	public static final String PUSH_TARGET = "target";
	/**
	 * Same value as PUSH_REST_SEND. Likewise PUSH_RICH_HTML equals OBSALIO_RICH_PUSH_HTML, and
	 * PUSH_SEND_DATE equals POPUP_SEND_DATE. Editing one of a pair does not update the other.
	 */
	public static final String PUSH_NOTIFICATION = "notification";
	public static final String PUSH_TAGS = "tags";
	/**
	 * In this group the values do not repeat the constant names word for word.
	 * PUSH_OVERRIDE_INTERACTIVE holds isInteractive and PUSH_MESSAGE holds notificationMsg, so
	 * tracing a key by its value is more reliable than tracing it by its constant name.
	 */
	public static final String PUSH_OVERRIDE_TAGS_FLAG = "overrideTags";
	public static final String PUSH_OVERRIDE_INTERACTIVE = "isInteractive";
	public static final String PUSH_TIMEZONE = "timeZoneHourOffset";
	public static final String PUSH_LATEST_LOCATION = "latestLocation";
	/**
	 * title is also the value of POPUP_TITLE.
	 */
	public static final String PUSH_TITLE = "title";
	public static final String PUSH_MESSAGE = "notificationMsg";
	public static final String PUSH_LOCATION = "pushLocation";
	/**
	 * customJson and eventCustomJson are separate keys, although both constant names end in
	 * PARAMETER.
	 */
	public static final String PUSH_PARAMETER = "customJson";
	public static final String PUSH_CUSTOM_EVENT_PARAMETER = "eventCustomJson";
	public static final String PUSH_CUSTOM_FIELDS = "customFields";
	public static final String PUSH_RICH_HTML = "richPushHtml";
	public static final String PUSH_SEND_IN_BACKGROUND = "sendInBackground";
	
	/**
	 * Platform values are upper case, and String.equals is case-sensitive, so android would not
	 * match.
	 */
	public static final String OBSALIO_PUSH_TYPE_ANDROID = "ANDROID";
	public static final String OBSALIO_PUSH_TYPE_IOS = "IOS";
	
	/**
	 * Intent action and permission names in reverse-domain form. Android matches them as exact
	 * strings, so changing either text breaks any filter or declaration written with the old one.
	 */
	public static final String OBSALIO_PUSH_DISPLAY_MESSAGE_ACTION = "com.obsalio.mobile.DISPLAY_MESSAGE";
	public static final String OBSALIO_PUSH_PERMISSION_RECEIVE = "com.obsalio.mobile.permission.RECEIVE";
	/**
	 * JSON_MESSAGE, this key and OBSALIO_PUSH_MESSAGE all hold "message". They are independent
	 * constants that share the same text.
	 */
	public static final String OBSALIO_PUSH_EXTRA_MESSAGE = "message";
	/**
	 * obsalio_sound_path and obsalio_vibration use snake case, while OBSALIO_PUSH_BIG_ICON_PATH
	 * holds the short code _nip.
	 */
	public static final String OBSALIO_PUSH_SOUND_PATH = "obsalio_sound_path";
	public static final String OBSALIO_PUSH_BIG_ICON_PATH = "_nip";
	public static final String OBSALIO_PUSH_VIBRATE = "obsalio_vibration";
	public static final String OBSALIO_PUSH_DEFAULT_APPLICATION_NAME = "ObsalioPush";
	public static final String OBSALIO_PUSH_MESSAGE = "message";
	
	/**
	 * A dotted name, unlike the camelCase keys around it.
	 */
	public static final String OBSALIO_LAST_PUSH_ID = "obsalio.last.push.id";
	
	/**
	 * The 1 and 2 suffixes pair each latitude with its longitude: lat1 goes with lng1, and lat2
	 * with lng2.
	 */
	public static final String OBSALIO_PUSH_SEARCH_LATITUDE1 = "lat1";
	public static final String OBSALIO_PUSH_SEARCH_LONGITUDE1 = "lng1";
	public static final String OBSALIO_PUSH_SEARCH_LATITUDE2 = "lat2";
	public static final String OBSALIO_PUSH_SEARCH_LONGITUDE2 = "lng2";
	public static final String OBSALIO_PUSH_LOCATION_TYPE = "locationType";
	/**
	 * distance is also the value of LOCATION_DISTANCE. BOX and CIRCLE below are upper-case values,
	 * not keys.
	 */
	public static final String OBSALIO_PUSH_SEARCH_DISTANCE = "distance";
	public static final String OBSALIO_PUSH_SEARCH_BOX = "BOX";
	public static final String OBSALIO_PUSH_SEARCH_CIRCLE = "CIRCLE";
	/**
	 * Short codes. sip differs from the _sip of NOTIFICATION_SMALL_ICON_PATH only by the leading
	 * underscore, and the two are different strings.
	 */
	public static final String OBSALIO_PUSH_SHOW_INBOX = "sip";
	public static final String OBSALIO_PUSH_BACKGROUND_PUSH = "bg";
	public static final String OBSALIO_PUSH_DELIVERY_REPORT_REQUEST = "drr";
	
	public static final String OBSALIO_PUSH_ID_LIST = "pushIdList";
	
	/**
	 * Type values in this class are upper case: INTERACTIVE here, RICH and URLPUSH below, and
	 * POPUP in POPUP_PUSH_TYPE.
	 */
	public static final String OBSALIO_PUSH_TYPE_INTERACTIVE = "INTERACTIVE";
	public static final String OBSALIO_PUSH_INTERACTIVE_ACTION = "interactiveAction";
	public static final String OBSALIO_PUSH_INTERACTIVE_FIRST_BUTTON = "firstButton";
	public static final String OBSALIO_PUSH_INTERACTIVE_SECOND_BUTTON = "secondButton";
	public static final String OBSALIO_PUSH_INTERACTIVE_BUTTON_SET_NAME = "buttonSetName";
	/**
	 * action is also the value of ACTION.
	 */
	public static final String OBSALIO_PUSH_INTERACTIVE_BUTTON_ACTION = "action";
	
	public static final String OBSALIO_PUSH_TYPE_RICH = "RICH";
	public static final String OBSALIO_PUSH_TYPE_URL = "URLPUSH";
	public static final String OBSALIO_RICH_PUSH_HTML = "richPushHtml";
	public static final String OBSALIO_RICH_PUSH_URL = "urlPushUrl";
	public static final String OBSALIO_RICH_PUSH_SCRIPT = "injectRichPushScript";
	/**
	 * count has no slash, unlike the /count held by PUSH_REST_COUNT.
	 */
	public static final String OBSALIO_PUSHINBOX_PUSH_COUNT = "count";
	
	public static final String OBSALIO_PUSH_STYLE_ACTION_LIST= "notificationStyleActions"; 
	/**
	 * From here on, the first-button and second-button keys come in pairs whose values differ only
	 * in their first letter: fbt and sbt, fbi and sbi, fb_act and sb_act, and so on. aa has no
	 * pair.
	 */
	public static final String OBSALIO_PUSH_ACTION_FIRST_BUTTON_TITLE = "fbt"; 
	public static final String OBSALIO_PUSH_ACTION_SECOND_BUTTON_TITLE = "sbt";
	public static final String OBSALIO_PUSH_ACTION_FIRST_ICON_NAME = "fbi";
	public static final String OBSALIO_PUSH_ACTION_SECOND_ICON_NAME = "sbi";
	public static final String OBSALIO_PUSH_ACTION_ACTIVITY = "aa";
	/**
	 * Each prefix is seven characters long and ends in an underscore. fb_prm_ followed by color
	 * gives fb_prm_color, and cutting the first seven characters gives color back. fb_act, fb_pg
	 * and fb_dl do not start with fb_prm_, so they never match the prefix.
	 */
	public static final String OBSALIO_PUSH_ACTION_FIRST_BUTTON_PARAM_PREFIX = "fb_prm_";
	public static final String OBSALIO_PUSH_ACTION_SECOND_BUTTON_PARAM_PREFIX = "sb_prm_";
	
	public static final String OBSALIO_PUSH_ACTION_FIRST_BUTTON_ACTION = "fb_act";
	public static final String OBSALIO_PUSH_ACTION_SECOND_BUTTON_ACTION = "sb_act";
	
	public static final String OBSALIO_PUSH_ACTION_FIRST_BUTTON_WEB_PAGE = "fb_pg";
	public static final String OBSALIO_PUSH_ACTION_SECOND_BUTTON_WEB_PAGE = "sb_pg";
	
	/**
	 * Here the second-button key is declared before the first, unlike the other pairs. Declaration
	 * order has no effect on the values.
	 */
	public static final String OBSALIO_PUSH_ACTION_SECOND_BUTTON_DISMISS = "sb_dismiss";
	public static final String OBSALIO_PUSH_ACTION_FIRST_BUTTON_DISMISS = "fb_dismiss";
	
	public static final String OBSALIO_PUSH_ACTION_FIRST_BUTTON_DEEPLINK = "fb_dl";
	public static final String OBSALIO_PUSH_ACTION_SECOND_BUTTON_DEEPLINK = "sb_dl";
	
	public static final String OBSALIO_CLICKED_ACTION_BUTTON = "clickedButton";
	public static final String OBSALIO_ACTION_BUTTON_DEEPLINK = "buttonDeepLink";
	
	/**
	 * Upper-case values, so a comparison with equals does not match a lowercase deeplink or
	 * web_page.
	 */
	public static final String OBSALIO_PUSH_ACTION_PASS_PARAM = "PASS_PARAM";
	public static final String OBSALIO_PUSH_ACTION_WEB_PAGE = "WEB_PAGE";
	public static final String OBSALIO_PUSH_ACTION_DEEPLINK = "DEEPLINK";
	
	/**
	 * page is also the value of PAGE. params is a separate key.
	 */
	public static final String OBSALIO_PUSH_ACTION_PAGE = "page";
	public static final String OBSALIO_PUSH_ACTION_PARAMS = "params";
	
	/**
	 * The version is held as text, so comparing two versions as strings orders them character by
	 * character, not by number.
	 */
	public static final String OBSALIO_SDK = "android";
	public static final String OBSALIO_SDK_VERSION = "2.9.7";

	/**
	 * Settings group names in camelCase, each ending in Settings.
	 */
	public static final String OBSALIO_GENERAL_SETTINGS = "generalSettings";
	public static final String OBSALIO_GEOFENCE_SETTINGS = "geoFenceSettings";
	public static final String OBSALIO_PUSH_SETTINGS = "pushSettings";
	
	/**
	 * isFirst is camelCase while unregister_called is snake case, so these two keys do not follow
	 * one naming rule.
	 */
	public static final String OBSALIO_SETTINGS_PARAM_IS_FIRST = "isFirst";
	public static final String OBSALIO_SETTINGS_PARAM_UNREGISTER_CALLED = "unregister_called";

	/**
	 * Three constants hold category: this one, PUSH_CATEGORY and
	 * NOTIFICATION_ACTION_BUTTON_SET_NAME.
	 */
	public static final String POPUP_PARAM_PUSH_TYPE = "pushType";
	public static final String POPUP_PARAM_PUSH_INBOX_STATUS = "pushInboxStatus";
	public static final String POPUP_PARAM_PUSH_INBOX_CATEGORY = "category";
	public static final String POPUP_PUSH_TYPE = "POPUP";
	public static final String POPUP_TITLE = "title";
	
	/**
	 * createDate is also the value of CONTENT_CREATE_DATE.
	 */
	public static final String PUSH_NOTIFICATION_ID = "notificationId";
	public static final String PUSH_CREATE_DATE = "createDate";
	public static final String PUSH_SEND_DATE = "sendDate";
	public static final String PUSH_EXPIRATION_DATE = "expirationDate";
	
	public static final String POPUP_SEND_DATE = "sendDate";
	public static final String PUSH_READ_STATUS = "readStatus";
	public static final String PUSH_CATEGORY = "category";
	public static final String PUSH_LOGO_URL = "pushLogoUrl"; 
	public static final String POPUP_AUTO_TRIGGER_OPTION = "autoTriggerOption";
	/**
	 * An upper-case value, unlike the camelCase readStatus held by PUSH_READ_STATUS.
	 */
	public static final String POPUP_READ_STATUS_READ = "READ";
	public static final String OBSALIO_PUSH_INBOX_SETTINGS = "pushInboxEnabled";
	
	/**
	 * et is a short key. Each of the thirteen event type values below starts with nm: and ends
	 * with Event, so a startsWith check on nm: matches them all and none of the nm_ style values.
	 */
	public static final String EVENT_TYPE = "et";
	public static final String EVENT_TYPE_PUSH_CLICKED = "nm:PushClickedEvent";
	public static final String EVENT_TYPE_PUSH_READ = "nm:PushReadEvent";
	public static final String EVENT_TYPE_PUSH_UNREAD = "nm:PushUnreadEvent";
	public static final String EVENT_TYPE_PUSH_DELETE = "nm:PushDeletedEvent";
	public static final String EVENT_TYPE_POPUP_SHOW = "nm:PopupShownEvent";
	public static final String EVENT_TYPE_PUSH_RECEIVED = "nm:PushReceivedEvent";
	public static final String EVENT_TYPE_RICH_PUSH_ACTION = "nm:RichPushActionEvent";
	public static final String EVENT_TYPE_POPUP_ACTION = "nm:PopupActionEvent";
	public static final String EVENT_TYPE_OPEN_APP = "nm:OpenAppEvent";
	public static final String EVENT_TYPE_CLOSE_APP = "nm:CloseAppEvent";
	public static final String EVENT_TYPE_USER_LOCATION_CHANGED = "nm:UserLocationChangedEvent";
	public static final String EVENT_TYPE_APP_EXCEPTION = "nm:AppExceptionEvent";
	public static final String EVENT_TYPE_TEST_GROUP = "nm:AddTestGroupEvent";
	
	/**
	 * Three constants hold data: this one, CONTENT_DATA and OBSALIO_MEDIA_DATA.
	 */
	public static final String EVENT_DATA = "data";
	public static final String APP_INFO = "info";
	/**
	 * Two- to four-letter codes. iid, sid and did differ only in their first letter, and each is a
	 * separate key.
	 */
	public static final String PUSH_ID = "pid";
	public static final String EVENT_ATTR_PUSH_TYPE = "pt";
	public static final String EVENT_ATTR_APP_STATUS = "as";
	public static final String EVENT_ATTR_ACTION_BUTTON = "btn";
	public static final String IID = "iid";
	public static final String UDID = "udid";
	public static final String SESSION_ID = "sid";
	public static final String DID = "did";
	public static final String EVENT_TIME_IN_APP = "tas";
	public static final String EVENT_TIME_IN_SCREENS = "tips";
	/**
	 * Lowercase snake-case text, unlike the nm: event type values above.
	 */
	public static final String EVENT_MESSAGE_PUSH_CLICKED = "push_clicked";
	
	/**
	 * Short exception codes. The st here is the value shared with OBSALIO_SECURITY_TOKEN and two
	 * other constants.
	 */
	public static final String EVENT_EXCEPTION_NAME = "exn";
	public static final String EVENT_ERROR_MESSAGE = "em";
	public static final String EVENT_STACK_TRACE = "st";
	public static final String EVENT_IS_HANDLED = "ih";
	public static final String EVENT_USER_LOCATION = "uloc";
	
	/**
	 * These values carry their Str suffix into the text, unlike the short codes around them.
	 */
	public static final String APP_INFO_STR = "appInfoStr";
	public static final String APP_IID_STR = "appIIDStr";
	public static final String APP_DID_STR = "appDIDStr";
	public static final String APP_INFO_LOC = "loc";
	public static final String APP_INFO_CLIENT_TIME_STAMP = "cts";
	
	/**
	 * Long camelCase names, unlike the short exception codes exn, em and ih.
	 */
	public static final String EVENT_PARAM_EXCEPTION_DATE = "date";
	public static final String EVENT_PARAM_EXCEPTION_THREAD_NAME = "threadName";
	public static final String EVENT_PARAM_EXCEPTION_AVAILABLE_MEMORY= "availableMemory";
	public static final String EVENT_PARAM_EXCEPTION_TOTAL_MEMORY= "totalMemory";

	/**
	 * Short codes next to the much longer refreshGcmRegId.
	 */
	public static final String PARAM_INSTALL = "inst";
	public static final String PARAM_CONFIG = "cfg";
	public static final String PARAM_SOUNDS = "sounds";
	public static final String PARAM_POPUPS = "popups";
	public static final String PARAM_PUSH = "push";
	public static final String PARAM_REFRESH_GCM_ID = "refreshGcmRegId";
	
	/**
	 * The keys in this block are short and start with an underscore, as does
	 * OBSALIO_PUSH_BIG_ICON_PATH.
	 */
	public static final String NOTIFICATION_VIEW_TYPE = "_pvt";
	/**
	 * Unlike its neighbours, this value has no leading underscore. It equals PUSH_CATEGORY and
	 * POPUP_PARAM_PUSH_INBOX_CATEGORY.
	 */
	public static final String NOTIFICATION_ACTION_BUTTON_SET_NAME = "category";
	public static final String NOTIFICATION_SMALL_ICON_PATH = "_sip";
	public static final String NOTIFICATION_CUSTOM_PUSH_TITLE = "_cpt";
	/**
	 * _st is a different string from the st held by OBSALIO_SECURITY_TOKEN and three other
	 * constants.
	 */
	public static final String NOTIFICATION_SUMMARY_TEXT = "_st";
	public static final String NOTIFICATION_INBOX_LINE_MESSAGES = "_ilm";
	public static final String NOTIFICATION_BIG_PIC_BIG_PIC_PATH = "_bpp";
	public static final String NOTIFICATION_BIG_PIC_LARGE_ICON_PATH = "_bpli";
	public static final String NOTIFICATION_BIG_TEXT_MESSAGE = "_btm";
	public static final String NOTIFICATION_BIG_TEXT_CONTENT_TITLE = "_btct";
	
	/**
	 * These style values start with nm and an underscore, not with the nm: colon of the event
	 * types, so a check on one prefix never matches the other.
	 */
	public static final String NOTIFICATION_BIG_TEXT_STYLE = "nm_BT";
	public static final String NOTIFICATION_INBOX_STYLE = "nm_IS";
	public static final String NOTIFICATION_STANDARD = "nm_ST";

	
	/**
	 * appConfigData is a prefix of appConfigDataJson, so a startsWith check on appConfigData
	 * matches both keys.
	 */
	public static final String APP_CONFIG_DATA = "appConfigData";
	public static final String APP_CONFIG_DATA_JSON = "appConfigDataJson";
	public static final String APP_CONFIG_DATA_LAST_UPDATE_TIME = "appConfigLastUpdateTime";
	public static final String APP_CONFIG_OFFER_NAME_PARAM = "offerName";
	public static final String APP_CONFIG_SERVICES_NAME_PARAM = "services";
	
	/**
	 * Upper-case service names with underscores. Comparisons with equals are exact, so a lowercase
	 * name never matches.
	 */
	public static final String SERVICE_INTERACTIVE_PUSH = "INTERACTIVE_PUSH";
	public static final String SERVICE_PUSH_BROADCAST = "PUSH_BROADCAST";
	public static final String SERVICE_PUSH_SEGMENTATION = "PUSH_SEGMENTATION";
	public static final String SERVICE_RICHPUSH_INBOX = "RICHPUSH_INBOX";
	public static final String SERVICE_RICHPUSH_SEGMENTATION = "RICHPUSH_SEGMENTATION";
	public static final String SERVICE_RICHPUSH_LOCATION = "RICHPUSH_LOCATION";
	public static final String SERVICE_RICHPUSH_GEOFENCE = "RICHPUSH_GEOFENCE";
	public static final String SERVICE_RICHPUSH_BEHAVIOUR = "RICHPUSH_BEHAVIOUR";
	public static final String SERVICE_SUPPORT = "SUPPORT";
	public static final String SERVICE_SLA = "SLA";
	public static final String SERVICE_MULTI_USER_ROLE = "MULTI_USER_ROLE";
	public static final String SERVICE_CUSTOM_OPTION = "CUSTOM_OPTION";
	public static final String SERVICE_PUSH_POPUP = "PUSH_POPUP";
	public static final String SERVICE_CUSTOM_EVENT = "CUSTOM_EVENT";
	
	/**
	 * Display text ending in three dots, not a key.
	 */
	public static final String LOADING_MESSAGE = "Loading...";
	
	/**
	 * A file name that includes its .properties extension. The PROPERTIES_ constants below are
	 * camelCase names.
	 */
	public static final String PROPERTIES_FILE_NAME = "obsalio.properties";
	public static final String PROPERTIES_API_KEY = "apiKey";
	public static final String PROPERTIES_GOOGLE_PROJECT_NUMBER = "googleProjectNumber";
	public static final String PROPERTIES_PUSH_ACTIVITY_CLASS_NAME = "pushActivityClassName";
	public static final String PROPERTIES_LOG_LEVEL = "logLevel";
	public static final String PROPERTIES_LOCATION_ENABLED = "locationEnabled";
	public static final String PROPERTIES_EXCEPTION_REPORTING_ENABLED = "exceptionReportingEnabled";
	/**
	 * Same string as OBSALIO_PUSH_INBOX_SETTINGS. PROPERTIES_API_KEY likewise equals
	 * OBSALIO_APIKEY.
	 */
	public static final String PROPERTIES_PUSH_INBOX_ENABLED = "pushInboxEnabled";
	/**
	 * The values go beyond the constant names: PROPERTIES_POPUP_ENABLED holds
	 * popupRetrievalOnStartupEnabled, and PROPERTIES_SUB_DOMAIN holds obsalioSubDomain.
	 */
	public static final String PROPERTIES_POPUP_ENABLED = "popupRetrievalOnStartupEnabled";
	public static final String PROPERTIES_SUB_DOMAIN = "obsalioSubDomain";
	
	/**
	 * Dotted names in the com.obsalio.mobile namespace, the same form as the intent action and
	 * permission names above.
	 */
	public static final String METADATA_PUSH_ICON = "com.obsalio.mobile.push_icon";
    public static final String METADATA_PUSH_COLOR = "com.obsalio.mobile.push_color";

	// Keys for request params
	public static final String SERVICE = "service";
	public static final String ACTION = "action";
	/**
	 * Three constants hold path: PATH, CONTENT_PATH and OWNER_PATH.
	 */
	public static final String PATH = "path";
	public static final String NEW_PARENT_PATH = "newParentPath";
	public static final String PARENT_PATH = "parentPath";
	public static final String CONTENT_ACTION_TOKEN = "contentActionToken";
	/**
	 * contentType is distinct from typeName, which CONTENT_TYPE_NAME and TYPE_TYPENAME both hold.
	 */
	public static final String CONTENT_TYPE = "contentType";
	public static final String CONTENT_NAME = "contentName";
	/**
	 * ownerId differs from the ownerPath held by CONTENT_OWNER_PATH.
	 */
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
	public static final String SORT_BY = "sortBy";
	public static final String SORT_ORDER = "sortOrder";
	/**
	 * The filter values shorten or change the constant names: FILTER holds filterBy, and
	 * FILTER_OPERATION holds filterOp.
	 */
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
	/**
	 * distance is also the value of OBSALIO_PUSH_SEARCH_DISTANCE. latitude and longitude are the
	 * plain forms of the suffixed names above.
	 */
	public static final String LOCATION_DISTANCE = "distance";
	public static final String LOCATION_LATITUDE = "latitude";
	public static final String LOCATION_LONGITUDE = "longitude";

	// Content API REST calls
	public static final String REST_CREATE_ACTIONTOKEN = "content.createActionToken";
	/**
	 * Method names in a dotted prefix.method form; splitting content.list at the dot gives content
	 * and list. Every name in this group, REST_CREATE_ACTIONTOKEN included, starts with content.
	 */
	public static final String REST_CREATE_CONTENT = "content.createContent";
	public static final String REST_UPDATE_CONTENT = "content.updateContent";
	/**
	 * content.get has no Content suffix, unlike moveContent or deleteContent.
	 */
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
	/**
	 * Register, login, activate and deactivate use the site prefix, while the search and the two
	 * updates use people.
	 */
	public static final String REST_LOGIN_USER = "site.login";
	public static final String REST_ACTIVATE_USER = "site.activateUser";
	public static final String REST_DEACTIVATE_USER = "site.deactivateUser";
	public static final String REST_PEOPLE_SEARCH = "people.search";
	public static final String REST_PEOPLE_PROFILE_UPDATE = "people.profileUpdate";
	public static final String REST_PEOPLE_ACCOUNT_UPDATE = "people.accountUpdate";

	// Obsalio user object and keys

	public static final String OBSALIO_USER = "user";
	/**
	 * email (singular) and emails (plural) are separate keys. value is also the value of VALUE.
	 */
	public static final String OBSALIO_USER_EMAIL = "email";
	public static final String OBSALIO_USER_EMAIL_VALUE = "value";
	public static final String OBSALIO_USER_EMAILS = "emails";
	public static final String OBSALIO_USER_PASSWORD = "password";
	/**
	 * Login sends the password under "pwd", while OBSALIO_USER_PASSWORD holds "password", so the
	 * two keys are not interchangeable.
	 */
	public static final String OBSALIO_USER_LOGIN_PASSWORD = "pwd";
	/**
	 * nickname is also the value of OWNER_NICKNAME.
	 */
	public static final String OBSALIO_USER_NICKNAME = "nickname";
	public static final String OBSALIO_USER_DEFAULT_NICKNAME = "defaultNickname";
	/**
	 * name, givenName, familyName and surname are four separate keys.
	 */
	public static final String OBSALIO_USER_NAME = "name";
	public static final String OBSALIO_USER_GIVEN_NAME = "givenName";
	public static final String OBSALIO_USER_FAMILY_NAME = "familyName";
	public static final String OBSALIO_USER_SURNAME = "surname";
	/**
	 * Another constant holding st, shared with three others.
	 */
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

	/**
	 * key is also the value of KEY.
	 */
	public static final String ACTION_TOKEN_KEY = "key";

	// Uploading Photos
	public static final String OBSALIO_MEDIA_PHOTO = "photo";
	/**
	 * content and thumbnailUrl repeat the values of CONTENT and OWNER_THUMBNAIL_URL, and data
	 * repeats that of EVENT_DATA.
	 */
	public static final String OBSALIO_MEDIA_CONTENT = "content";
	public static final String OBSALIO_MEDIA_DATA = "data";
	public static final String OBSALIO_MEDIA_THUMBNAIL_URL = "thumbnailUrl";

	// Obsalio Push
	/*
	 * Obsalio Push server URL address
	 */
	public static final String OBSALIO_PUSH_SERVER_URL = "/mobimera/app/push/";
	/**
	 * The server path above ends with a slash, so appending register or unregister needs no extra
	 * separator. register differs from the registration held by PUSH_REST_REGISTER.
	 */
	public static final String OBSALIO_PUSH_REGISTER = "register";
	public static final String OBSALIO_PUSH_UNREGISTER = "unregister";
	public static final String OBSALIO_PUSH_DEVICES_LIST = "devicesList";
	public static final String OBSALIO_PUSH_REGISTRATION_ID = "regId";
	/**
	 * type is also the value of TYPE.
	 */
	public static final String OBSALIO_PUSH_TYPE = "type";
	public static final String OBSALIO_PUSH_SECURITY_TOKEN = "st";

	/**
	 * A snake-case key, like obsalio_sound_path and obsalio_vibration.
	 */
	public static final String OBSALIO_PUSH_DATA = "obsalio_push_data";
}
