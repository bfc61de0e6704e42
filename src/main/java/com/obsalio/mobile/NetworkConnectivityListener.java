package com.obsalio.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to Android's connectivity broadcasts and, each time the device is connected, sends
 * every registered handler its message code.
 */
class NetworkConnectivityListener {

	private final Map<Handler, Integer> handlers = new HashMap<Handler, Integer>();
	private BroadcastReceiver receiver;

	synchronized void registerHandler(Handler handler, int what) {
		handlers.put(handler, what);
	}

	/**
	 * Starts listening; a listener that already listens keeps its one receiver.
	 */
	synchronized void startListening(Context context) {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
					notifyHandlers();
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private synchronized void notifyHandlers() {
		for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
			entry.getKey().sendEmptyMessage(entry.getValue());
		}
	}
}
