package com.obsalio.mobile;

import java.util.ArrayList;
import java.util.List;

public class ObsalioPush extends BasePush {
	
	private boolean sendToAndroid = true;   // by default: send push to Android devices
	private boolean sendToIOS = true;       // by default: send push to IOS devices
	
	/**
	 * true for sending push messages to Android devices.
	 * default: true.
	 * @param sendToAndroid
	 */
	public void setSendToAndroid(boolean sendToAndroid) {
		this.sendToAndroid = sendToAndroid;
	}
	
	/**
	 * true for sending push messages to IOS devices.
	 * default: true.
	 * @param sendToIOS
	 */
	public void setSendToIos(boolean sendToIOS) {
		this.sendToIOS = sendToIOS;
	}

	@Override
	public void sendNotification() throws ObsalioException {

		List<String> channels = new ArrayList<String>();
		boolean isPlatformSelected = false;            // to detect whether channels list is really empty or not
		
		if (sendToAndroid) {
			channels.add("ANDROID");
			isPlatformSelected = true;
		}
			
		if (sendToIOS) {
			channels.add("IOS");
			isPlatformSelected = true;
		}
			
		// send push message only if channels list is not empty
		if (channels.isEmpty()) {
			if (!isPlatformSelected)
				throw new ObsalioException(ObsalioException.ErrorCode.EC_REQUIRED_FIELD, "You should set either sendToAndroid or sendToIos to true");
			// in this case, we don't send the push message... (return without any action)
		} else
			super.sendPushMessage(channels);
			
	}
}
