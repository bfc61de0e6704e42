/*
 * Holds the base API address and the service URLs built from it. The built URLs are plain static
 * fields, so they follow a new base only through setObsalioSubDomain, which rewrites them together
 * with the matching fields of the util URLConstants class.
 */
package com.obsalio.mobile;

/**
 * Utility class to contain URL constants
 */
public class URLConstants {

	private URLConstants() {
		throw new UnsupportedOperationException();
	}

	public static final String OBSALIO_DOMAIN = "pushvendor.example";

	public static String API_OBSALIO_URL = "https://api.pushvendor.example";

	public static final String SDK_PARAMS = "sdk"; 
	public static final String SDKVERSION_PARAMS = "sdkVersion"; 
	public static final String PUSH_URL_1_4 = "/push/1.4/notification";
	public static final String EVENT_URL = "/event/1.0/fireEvent";
	public static final String EVENT_URL_BULK = EVENT_URL + "/bulk";
	public static final String POPUP_REGISTRATION_URL = "/popup/1.0/registration"; 
	public static final String PUSH_REST_VERSION_1_4 = "/1.4/";
	
	/**
	 * Computed once when the class initialises, so assigning API_OBSALIO_URL directly leaves these
	 * three pointing at the old host.
	 */
	public static String PUSH_REST_URL = API_OBSALIO_URL + "/push"; 
	public static String APP_CONFIG_URL = API_OBSALIO_URL + "/appConfig/1.0"; 
	public static String INIT_SESSION_URL = API_OBSALIO_URL + "/apx/initSession/1.0";
	
	
	
	/**
	 * The argument replaces the whole base, scheme included; relative paths such as PUSH_URL_1_4
	 * are not touched.
	 */
	public static void setObsalioSubDomain(String subDomainName) {
		URLConstants.API_OBSALIO_URL = subDomainName;
		URLConstants.PUSH_REST_URL = API_OBSALIO_URL + "/push";
		URLConstants.APP_CONFIG_URL = API_OBSALIO_URL + "/appConfig/1.0";
		URLConstants.INIT_SESSION_URL = API_OBSALIO_URL + "/apx/initSession/1.0";
		com.obsalio.mobile.util.URLConstants.API_OBSALIO_URL = subDomainName;
		com.obsalio.mobile.util.URLConstants.PUSH_REST_URL = subDomainName + "/push";
	}
}
