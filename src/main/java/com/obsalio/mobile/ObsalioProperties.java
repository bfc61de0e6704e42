/*
 * Holds SDK configuration in a process-wide singleton that a fluent Builder creates. Each
 * Builder.build() runs the private constructor, which copies the builder fields, applies the
 * builder's log level through Logging.setLogLevel and replaces the static instance that get()
 * returns, so the last object built wins. Class initialization supplies a default instance, with
 * every flag false and log level NONE, before any caller builds one. Setters then change that
 * shared instance in place, so the changes are seen by every caller of get().
 */
package com.obsalio.mobile;

import android.app.Activity;

public class ObsalioProperties {
	private String apiKey;
	private String googleProjectNumber;
	private boolean locationTrackingEnabled = false;
	private boolean exceptionReportingEnabled = false;
	private boolean popupEnabled = false;
	private boolean pushInboxEnabled = false;
	
	private Class<? extends Activity> pushActivityClass;
	
    /**
     * Flag that indicates whether the GCM registration id should be refreshed.
     * Default value is false.
     */
	private Boolean refreshGcmId = false;

	/**
	 * Built during class initialization so get() does not return null before the first build. The
	 * constructor assigns properties itself, so it and this initializer store the same object.
	 * Building it also sets the log level to NONE.
	 */
	private static ObsalioProperties properties = new ObsalioProperties.Builder("").build();
	
	public static class Builder {
		private String apiKey;
		private String googleProjectNumber;
		private boolean locationTrackingEnabled = false;
		private boolean exceptionReportingEnabled = false;
		private boolean popupEnabled = false;
		private boolean pushInboxEnabled = false;
		private Class<? extends Activity> pushActivityClass;
		/**
		 * Defaults to NONE. Passing null to logLevel() makes build() throw NullPointerException
		 * when the constructor calls getLevel().
		 */
		private Logging.LogLevel logLevel = Logging.LogLevel.NONE;
		
		public Builder(String apiKey) {
			this.apiKey = apiKey;
		}
		
		public Builder apiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}
		
		public Builder googleProjectNumber(String googleProjectNumber) {
			this.googleProjectNumber = googleProjectNumber;
			return this;
		}
		
		public Builder pushActivityClass(Class<? extends Activity> pushActivityClass) {
			this.pushActivityClass = pushActivityClass;
			return this;
		}
		
		public Builder locationTrackingEnabled(boolean enabled) {
			this.locationTrackingEnabled = enabled;
			return this;
		}
		
		public Builder exceptionReportingEnabled(boolean enabled) {
			this.exceptionReportingEnabled = enabled;
			return this;
		}
		
		public Builder popupEnabled(boolean enabled) {
			this.popupEnabled = enabled;
			return this;
		}
		
		public Builder pushInboxEnabled(boolean enabled) {
			this.pushInboxEnabled = enabled;
			return this;
		}
		
		public Builder logLevel(Logging.LogLevel logLevel) {
			this.logLevel = logLevel;
			return this;
		}
		
		public ObsalioProperties build() {
			return new ObsalioProperties(this);
		}
	}
	
	/**
	 * refreshGcmId is not copied, so every built instance starts with it false. The final
	 * assignment makes this instance the one get() returns, even while an earlier one is still
	 * referenced elsewhere.
	 */
	private ObsalioProperties(Builder builder) {
		apiKey = builder.apiKey;
		googleProjectNumber = builder.googleProjectNumber;
		locationTrackingEnabled = builder.locationTrackingEnabled;
		exceptionReportingEnabled = builder.exceptionReportingEnabled;
		popupEnabled = builder.popupEnabled;
		pushActivityClass = builder.pushActivityClass;
		pushInboxEnabled = builder.pushInboxEnabled;
		Logging.setLogLevel(builder.logLevel.getLevel());
		
		properties = this;
	}
	
	/**
	 * Returns the most recently constructed instance, or the class-initialization default if no
	 * Builder has been built yet.
	 */
	protected static ObsalioProperties get() {
		return properties;
	}

	public boolean isPushInboxEnabled() {
		return pushInboxEnabled;
	}

	public void setPushInboxEnabled(boolean pushInboxEnabled) {
		this.pushInboxEnabled = pushInboxEnabled;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getGoogleProjectNumber() {
		return googleProjectNumber;
	}

	public void setGoogleProjectNumber(String googleProjectNumber) {
		this.googleProjectNumber = googleProjectNumber;
	}

	public boolean isLocationTrackingEnabled() {
		return locationTrackingEnabled;
	}

	public void setLocationTrackingEnabled(boolean locationTrackingEnabled) {
		this.locationTrackingEnabled = locationTrackingEnabled;
	}

	public boolean isExceptionReportingEnabled() {
		return exceptionReportingEnabled;
	}

	public void setExceptionReportingEnabled(boolean exceptionReportingEnabled) {
		this.exceptionReportingEnabled = exceptionReportingEnabled;
	}

	public boolean isPopupEnabled() {
		return popupEnabled;
	}

	public void setPopupEnabled(boolean popupEnabled) {
		this.popupEnabled = popupEnabled;
	}

	public Class<? extends Activity> getPushActivityClass() {
		return pushActivityClass;
	}

	public void setPushActivityClass(Class<? extends Activity> pushActivityClass) {
		this.pushActivityClass = pushActivityClass;
	}

    protected Boolean isRefreshGcmId() {
        return this.refreshGcmId;
    }

    protected void setRefreshGcmId(Boolean refreshGcmId) {
        this.refreshGcmId = refreshGcmId;
    }
}
