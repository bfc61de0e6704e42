package com.obsalio.mobile;

/**
 * Session helper class. It provides session id
 * Reading and ending the id do not interleave: events read it on background threads while the
 * app's close ends the session.
 */
class Session {

	private static final String SESSION_SETTINGS = "sessionSetting";

	private static final String SESSION_ID_LAST_USED = "lastUseTime";
	private static final String SESSION_ID = "sessionId";

	protected static synchronized String getSessionId() {

		ObsalioLocalSession nls = ObsalioLocalSession.getInstance(Obsalio
				.getContext());
		long idLastUseTime = nls.getLong(SESSION_SETTINGS, SESSION_ID_LAST_USED, 0);
				
		long now = System.currentTimeMillis();
		String sessionId = null;
		// reuse the stored session id if it was used within the last 5 minutes
		if ((now - idLastUseTime) <= 300000L) { 
			sessionId = nls.getString(SESSION_SETTINGS, SESSION_ID, null);
		}
		
		if (sessionId == null) {
			String iid = Obsalio.getInstallationID();
			long time = System.currentTimeMillis();
			sessionId = iid + "." + time;
		}
		
		nls.put(SESSION_SETTINGS, SESSION_ID, sessionId);
		nls.put(SESSION_SETTINGS, SESSION_ID_LAST_USED, System.currentTimeMillis());
		return sessionId;
	}
	
	protected static synchronized void endSession() {

		ObsalioLocalSession nls = ObsalioLocalSession.getInstance(Obsalio
				.getContext());
		nls.clearAttributes(SESSION_SETTINGS);

	}
}
