package com.obsalio.mobile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Details of the app that the session start reports.
 */
class SessionUtils {

	private SessionUtils() {
	}

	/**
	 * The names of the app's raw resources, which a push may name as its sound.
	 */
	static List<String> getPushSounds() {
		List<String> sounds = new ArrayList<String>();
		try {
			Class<?> raw = Class.forName(Obsalio.getContext().getPackageName() + ".R$raw");
			for (Field field : raw.getFields()) {
				sounds.add(field.getName());
			}
		} catch (ClassNotFoundException e) {
			Logging.info("SessionUtils", "The app has no raw resources for push sounds.");
		}
		return sounds;
	}

	/**
	 * True for the first open after the installation, false afterwards.
	 */
	static boolean isFirstOpen() {
		ObsalioLocalSession nls = ObsalioLocalSession.getInstance(Obsalio.getContext());
		boolean first = nls.getBoolean("generalSettings", "isFirst", false);
		if (first) {
			nls.put("generalSettings", "isFirst", false);
		}
		return first;
	}
}
