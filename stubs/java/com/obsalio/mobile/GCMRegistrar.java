// Stand-in for Google's GCM client helper, whose service is gone: it keeps the registration id and
// the registered-on-server flag, and does what GCM did, delivering the REGISTRATION broadcast with
// a new registration id to the app's receiver.
package com.obsalio.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

final class GCMRegistrar {

	static final String TOKEN = UUID.randomUUID().toString();

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * The service is this stand-in, so every device has it.
	 */
	static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException unless the app declares a receiver for GCM's REGISTRATION and
	 * RECEIVE broadcasts.
	 */
	static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			Intent intent = new Intent(action).setPackage(context.getPackageName());
			if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receiver for " + action + " in the manifest.");
			}
		}
	}

	static void register(Context context, String senderId) {
		internalRegister(context, senderId);
	}

	static void internalRegister(Context context, String senderId) {
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, senderId + ":" + UUID.randomUUID());
		context.sendOrderedBroadcast(intent, null);
	}

	static void unregister(Context context) {
		internalUnregister(context);
	}

	static void internalUnregister(Context context) {
		setRegistrationId(context, "");
		setRegisteredOnServer(context, false);
	}

	/**
	 * The registration id, or "" when the app has none.
	 */
	static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
