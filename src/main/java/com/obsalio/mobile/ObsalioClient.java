package com.obsalio.mobile;

import android.content.Context;

/**
 * ObsalioClient class is kept for backward compatibility; it delegates to {@link Obsalio}.
 * 
 */
@Deprecated
public class ObsalioClient {
	
	/**
	 * Static-only facade, never instantiated.
	 */
	private ObsalioClient(){
		
	}

	/**
	 * Initializes the Obsalio SDK.
	 * 
	 * @param context
	 *            Application context.
	 * @param apiKey
	 *            API key of the application.
	 */
	@Deprecated
	public static void init(final Context context, final String apiKey) {
		// Every method forwards its arguments unchanged to the Obsalio method of the same name, so
		// behaviour, including null handling, is Obsalio's.
		Obsalio.init(context, apiKey);
	}
	
	/**
	 * Sets the application context.
	 * 
	 * @param context
	 *            Application context.
	 */
	@Deprecated
	public static void setContext(Context context) {
		Obsalio.setContext(context);
	}

	/**
	 * Gets the application context.
	 * 
	 * @return Context of the Android application.
	 */
	@Deprecated
	public static Context getContext() {
		return Obsalio.getContext();
	}

	/**
	 * Gets Installation ID.
	 * 
	 * @return The installation ID.
	 */
	@Deprecated
	public static String getInstallationID() {
		return Obsalio.getInstallationID();
	}
	
	/**
	 * Gets the installation security token.
	 * 
	 * @param context
	 *            The application context.
	 * @return The installation security token.
	 */
	@Deprecated
	public static String getSecurityToken(Context context) {
		return Obsalio.getSecurityToken(context);
	}
	
}
