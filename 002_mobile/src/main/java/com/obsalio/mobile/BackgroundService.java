package com.obsalio.mobile;

import android.os.AsyncTask;

/**
 * Runs run() on a worker thread, then hands its result or ObsalioException to the callback on the
 * UI thread.
 */
abstract class BackgroundService<T> extends
		AsyncTask<Void, Void, Void> {
	
	private ObsalioCallback<T> obsalioCallback;

	private ObsalioException obsalioException;

	private T result;

	BackgroundService(ObsalioCallback<T> callback) {
		obsalioCallback = callback;
		obsalioException = null;
		result = null;
	}

	abstract public T run() throws ObsalioException;

	@Override
	protected Void doInBackground(Void... value) {
		try {
			// Only ObsalioException is caught; on failure result stays null.
			result = run();
		} catch (ObsalioException e) {
			obsalioException = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void value) {
		if (obsalioCallback != null) {
			obsalioCallback.callback(result, obsalioException);
		}
	}

	static void execute(BackgroundService<?> backgroundService) {
		backgroundService.execute();
	}

}
