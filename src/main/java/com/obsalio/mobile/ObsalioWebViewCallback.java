package com.obsalio.mobile;

import android.webkit.WebView;

/**
 * Callback interface for WebView events
 */
public interface ObsalioWebViewCallback {
	boolean shouldOverrideUrlLoading(WebView webView, String url);

	/**
	 * Called once the content is loaded into the web view.
	 */
	void viewLoaded(WebView webView);

	/**
	 * Called when the content can not be fetched or shown.
	 */
	void onError(ObsalioException exception);
}
