package com.obsalio.mobile;

import android.os.AsyncTask;

/**
 * Runs run() on a worker thread and hands its result or ObsalioException to the callback on the UI
 * thread. Other exceptions are not caught.
 */
abstract class BackgroundService<T> extends AsyncTask<Void, Void, Void> {

	private ObsalioCallback<T> obsalioCallback;
	private ObsalioException obsalioException;
	private T result;

	BackgroundService(ObsalioCallback<T> callback) {
		this.obsalioCallback = callback;
		this.obsalioException = null;
		this.result = null;
	}

	static void execute(BackgroundService<?> backgroundService) {
		backgroundService.execute();
	}

	public abstract T run() throws ObsalioException;

	@Override
	protected Void doInBackground(Void... args) {
		try {
			result = run();
		} catch (ObsalioException e) {
			obsalioException = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		if(obsalioCallback != null) {
			ObsalioInternalCallback.innerCallback(obsalioCallback, result, obsalioException);
		}
	}
}
