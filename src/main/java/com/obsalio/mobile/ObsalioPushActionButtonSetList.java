/*
 * Collects button sets in the order they were added, through a Builder whose list is passed to the
 * built object by reference. Adding to the same builder after build() therefore changes earlier
 * results too.
 */
package com.obsalio.mobile;

import java.util.ArrayList;
import java.util.List;

public class ObsalioPushActionButtonSetList {
	private List<ObsalioPushActionButtonSet> buttonSets;
	
	public static class Builder {
		private List<ObsalioPushActionButtonSet> buttonSets = new ArrayList<>();
		
		public Builder addNotificationActionButtonSet(ObsalioPushActionButtonSet buttonSet) {
			this.buttonSets.add(buttonSet);
			return this;
		}
		
		public ObsalioPushActionButtonSetList build() {
			return new ObsalioPushActionButtonSetList(this);
		}
	}
	
	private ObsalioPushActionButtonSetList(Builder builder) {
		buttonSets = builder.buttonSets;
	}
	
	/**
	 * Returns the live list, so changes to it affect this object.
	 */
	public List<ObsalioPushActionButtonSet> getButtonSets() {
		return buttonSets;
	}
	
	public void setButtonSets(List<ObsalioPushActionButtonSet> buttonSets) {
		this.buttonSets = buttonSets;
	}
}
