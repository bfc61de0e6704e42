// Stand-in for Google Play services location (its AAR needs the Play services app): only what LocationService and GeofenceService call, handing on to Android's LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects when GooglePlayServicesUtil reports SUCCESS. onConnected is posted to the main thread,
 * as the real client calls back asynchronously there; onConnectionFailed is called right away.
 */
public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		/** Only LocationServices.API exists here, so there is nothing to record. */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Runnable deliverConnected = new Runnable() {
		@Override
		public void run() {
			if (connected) {
				for (ConnectionCallbacks callbacks : connectionCallbacks) {
					callbacks.onConnected(null);
				}
			}
		}
	};
	private volatile boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
		failedListeners = new ArrayList<>(builder.failedListeners);
	}

	/** Context the client was built with; FusedLocationProviderApi takes its LocationManager from it. */
	public Context getContext() {
		return context;
	}

	/** Connected at once; onConnected(null) follows on the main thread. Does nothing while connected. */
	public void connect() {
		if (connected) {
			return;
		}
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (code != ConnectionResult.SUCCESS) {
			ConnectionResult result = new ConnectionResult(code);
			for (OnConnectionFailedListener listener : failedListeners) {
				listener.onConnectionFailed(result);
			}
			return;
		}
		connected = true;
		mainHandler.post(deliverConnected);
	}

	/** Not connected any more; an onConnected still waiting on the main thread is dropped. */
	public void disconnect() {
		connected = false;
		mainHandler.removeCallbacks(deliverConnected);
	}

	public boolean isConnected() {
		return connected;
	}
}
