/*
 * Sends a push notification to the IOS channel only, through the inherited sendPushMessage.
 */
package com.obsalio.mobile;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ObsalioIOSPush extends BasePush {

	@Override
	@Deprecated
	public void sendNotification() throws ObsalioException {
		List<String> channels = new ArrayList<String>();
		// This is the only channel added; ObsalioPush can also add ANDROID.
		channels.add("IOS");
		super.sendPushMessage(channels);
	}

}
