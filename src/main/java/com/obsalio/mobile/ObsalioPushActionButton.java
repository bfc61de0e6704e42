/*
 * Describes one push notification action button: a label, an optional icon name and a flag for
 * running in the background. The Builder sets only those three values. build() leaves action,
 * params and webPage null, and they can be filled in only through setters on the built object.
 */
package com.obsalio.mobile;

import java.util.Map;

public class ObsalioPushActionButton {
	private String label;
	private String iconName;
	private boolean performInBackground = false;
	
	private ButtonAction action;
	private Map<String, String> params;
	private String webPage;

	public static class Builder {
		private String label;
		private String iconName;
		private boolean performInBackground = false;
		
		/**
		 * This constructor leaves iconName null.
		 */
		public Builder(String label) {
			this.label = label;
		}
		
		public Builder(String label, String iconName) {
			this.label = label;
			this.iconName = iconName;
		}
		
		public Builder label(String label) {
			this.label = label;
			return this;
		}
		
		public Builder iconName(String iconName) {
			this.iconName = iconName;
			return this;
		}
		
		public Builder performInBackground(boolean performInBackground) {
			this.performInBackground = performInBackground;
			return this;
		}
		
		public ObsalioPushActionButton build() {
			return new ObsalioPushActionButton(this);
		}
	}
	
	private ObsalioPushActionButton(Builder builder) {
		label = builder.label;
		iconName = builder.iconName;
		performInBackground = builder.performInBackground;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public boolean isPerformInBackground() {
		return performInBackground;
	}

	public void setPerformInBackground(boolean performInBackground) {
		this.performInBackground = performInBackground;
	}

	public ButtonAction getAction() {
		return action;
	}

	public void setAction(ButtonAction buttonAction) {
		this.action = buttonAction;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * Stores the map reference as given, so later changes to the caller's map show through
	 * getParams().
	 */
	public void setParams(Map<String, String> buttonParams) {
		this.params = buttonParams;
	}

	public String getWebPage() {
		return webPage;
	}

	public void setWebPage(String webPage) {
		this.webPage = webPage;
	}

	/**
	 * Values that setAction accepts. Nothing in this class ties the chosen value to params or
	 * webPage.
	 */
	public enum ButtonAction {
		PASS_PARAM, WEB_PAGE
	}
}
