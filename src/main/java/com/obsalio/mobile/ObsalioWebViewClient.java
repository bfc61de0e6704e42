/*
 * Both onPageFinished and onReceivedError call one dismiss helper. Whichever callback arrives
 * first closes the dialog, and the later one does nothing. Only market-scheme links are taken away
 * from the WebView.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a rich push page: dismisses the progress dialog once the page finishes or fails, and hands
 * market: links on to the store app.
 */
class ObsalioWebViewClient extends WebViewClient {

	private final ProgressDialog progressDialog;

	ObsalioWebViewClient(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView the app has handled the URL. Returning false lets the
		// WebView load the URL itself, which is what happens for every scheme other than market.
		if ("market".equals(Uri.parse(url).getScheme())) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// The cast needs the WebView to have been created with an Activity as its context;
				// any other context type throws ClassCastException here.
				Activity host = (Activity) view.getContext();
				host.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException anfe) {
				// When no installed app can view the market URL, the WebView is left to load it
				// itself.
				return false;
			}
		}
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		dismissProgress();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		dismissProgress();
	}

	/**
	 * The null and isShowing checks make a second callback, or a client built without a dialog, do
	 * nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
