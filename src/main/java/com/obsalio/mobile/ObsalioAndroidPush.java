/*
 * Sends the inherited push message with the platform list set to just "ANDROID".
 */
package com.obsalio.mobile;

import java.util.ArrayList;
import java.util.List;

public class ObsalioAndroidPush extends BasePush{

	@Deprecated
	@Override
	public void sendNotification() throws ObsalioException {
		List<String> channels = new ArrayList<String>();
		channels.add("ANDROID");
		super.sendPushMessage(channels);
	}
}
