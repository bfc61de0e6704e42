package com.obsalio.mobile;

import android.app.Activity;
import android.webkit.WebView;

/**
 * A push landing activity for apps to extend. It keeps the web view that shows the current rich
 * push, and the callback of that rich push, so that back goes back through the pages the push
 * opened before it leaves the activity.
 */
public class ObsalioActivity extends Activity {

	protected static WebView webView;

	protected static ObsalioWebViewCallback callback;

	@Override
	public void onBackPressed() {
		if (webView != null && webView.getContext() == this && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
