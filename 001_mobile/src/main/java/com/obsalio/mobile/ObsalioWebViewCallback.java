package com.obsalio.mobile;

import android.webkit.WebView;

/**
 * Callback interface for WebView events
 */
public interface ObsalioWebViewCallback {
	boolean shouldOverrideUrlLoading(WebView webView, String url);
}
