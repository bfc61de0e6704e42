package com.obsalio.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ObsalioBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Every intent is passed to ObsalioIntentService, and RESULT_OK is reported for ordered
	 * broadcasts.
	 */
	public void onReceive(Context context, Intent intent) {
		ObsalioIntentService.runIntentInService(context, intent);
		setResult(Activity.RESULT_OK, null, null);
	}
}
