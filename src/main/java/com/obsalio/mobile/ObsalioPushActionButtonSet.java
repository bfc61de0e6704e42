/*
 * Groups push action buttons under a name, together with an Activity class for their actions,
 * built through a fluent Builder. The builder's button list is handed to the built set by
 * reference rather than copied. The set, the builder and any list the caller supplied therefore
 * share one list.
 */
package com.obsalio.mobile;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ObsalioPushActionButtonSet {
	private String name;
	private Class<? extends Activity> actionActivity;
	private List<ObsalioPushActionButton> buttons;
	
	public static class Builder {
		private String name;
		private Class<? extends Activity> actionActivity;
		/**
		 * Starts as an empty ArrayList so addButton works without setButtons. Passing null to
		 * setButtons or to the three-argument constructor makes a later addButton throw
		 * NullPointerException.
		 */
		private List<ObsalioPushActionButton> buttons = new ArrayList<ObsalioPushActionButton>();
		
		public Builder(String name) {
			this.name = name;
		}
		
		public Builder(String name, Class<? extends Activity> actionActivity, List<ObsalioPushActionButton> buttons) {
			this.name = name;
			this.actionActivity = actionActivity;
			this.buttons = buttons;
		}
		
		public Builder name(String name) {
			this.name = name;
			return this;
		}
		
		public Builder actionActivity(Class<? extends Activity> actionActivity) {
			this.actionActivity = actionActivity;
			return this;
		}
		
		/**
		 * Appends to the list the builder holds, so calling it after build() also changes sets
		 * already built.
		 */
		public Builder addButton(ObsalioPushActionButton button) {
			this.buttons.add(button);
			return this;
		}
		
		public Builder setButtons(List<ObsalioPushActionButton> buttons) {
			this.buttons = buttons;
			return this;
		}
		
		public ObsalioPushActionButtonSet build() {
			return new ObsalioPushActionButtonSet(this);
		}
	}

	private ObsalioPushActionButtonSet(Builder builder) {
		name = builder.name;
		actionActivity = builder.actionActivity;
		buttons = builder.buttons;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<? extends Activity> getActionActivity() {
		return actionActivity;
	}

	public void setActionActivity(Class<? extends Activity> actionActivity) {
		this.actionActivity = actionActivity;
	}

	public List<ObsalioPushActionButton> getButtons() {
		return buttons;
	}

	public void setButtons(List<ObsalioPushActionButton> buttons) {
		this.buttons = buttons;
	}
}
