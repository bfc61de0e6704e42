package com.obsalio.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Date;
import java.util.Locale;

/**
 * Rich push object handler class. Displays rich push content.
 */
public class ObsalioRichPushObject extends ObsalioPushObject {
	private String richPushHtml;
	private String injectScript;
	private Date expirationDate;
	private boolean isShownOnce = false;

	/**
	 * Returns rich push HTML content.
	 * 
	 * @return rich push HTML content if exists otherwise returns <b>null</b>.
	 */
	public String getRichPushHtml() {
		return richPushHtml;
	}

	/**
	 * Sets rich push HTML content.
	 * 
	 * @param richPushHtml
	 *            rich push HTML content.
	 */
	public ObsalioRichPushObject setRichPushHtml(String richPushHtml) {
		this.richPushHtml = richPushHtml;
		return this;
	}

	/**
	 * Returns JS file URL to be injected within {@link android.webkit.WebView
	 * }
	 * 
	 * @return JS file URL if exists otherwise returns <b>null</b>.
	 */
	public String getInjectScript() {
		return injectScript;
	}

	/**
	 * Sets JS file URL to be injected within {@link android.webkit.WebView
	 * }
	 * 
	 * @param injectScript
	 *            JS file URL.
	 */
	protected void setInjectScript(String injectScript) {
		this.injectScript = injectScript;
	}

	/**
	 * Returns expiration date of current rich push object. After this date rich
	 * push object will be expired
	 * 
	 * @return Date object
	 */
	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Sets expiration date.
	 * 
	 * @param expirationDate
	 *            Date object of current rich push.
	 */
	protected void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	private static String toJsStringLiteral(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '/' || c == ':'
					|| c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.append("'").toString();
	}

	/**
	 * Embeds HTML content to a {@link android.webkit.WebView} given as
	 * parameter.
	 * 
	 * @param pushWebView
	 *            WebView to embed HTML content
	 */
	@SuppressWarnings("deprecation")
	public void show(final WebView pushWebView) {
		pushWebView.setVisibility(View.VISIBLE);

		ObsalioActivity.webView = pushWebView;

		final ProgressDialog progressDialog = new ProgressDialog(pushWebView
				.getContext());
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading...");
		progressDialog.show();

		final String id = this.getNotificationId();
		final Long createDate = this.getCreateDate() != null ? this
				.getCreateDate().getTime() : null;
		final ObsalioRichPushObject object = this;
		object.isShownOnce = true;

		Activity activity = (Activity) pushWebView.getContext();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				WebSettings webSettings = pushWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccess(false);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					pushWebView.getSettings().setAllowContentAccess(false);
				}
				pushWebView.clearHistory();
				if (object.getPushType() == NotificationType.URLPUSH) {
					if (!richPushHtml.startsWith("http")) {
						pushWebView.loadUrl("http://" + richPushHtml);
					} else {
						pushWebView.loadUrl(richPushHtml);
					}
				} else if (object.getPushType() == NotificationType.RICH) {
					pushWebView.loadDataWithBaseURL("", richPushHtml,
							"text/html", "UTF-8", "");
				}
				pushWebView.clearHistory();
				// the JS bridge is only exposed where annotated interfaces are enforced
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					pushWebView.addJavascriptInterface(
							new JavascriptEventHandler(id, createDate),
							"jsEventHandler");
				}

				pushWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onConsoleMessage(ConsoleMessage cm) {
						Logging.warn("ObsalioRichPush", cm.message() 
								+ " -- From line "
								+ cm.lineNumber() + " of "
								+ cm.sourceId());
						return true;
					}
				});

				pushWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						if (Uri.parse(url).getScheme().equals("market")) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								Activity host = (Activity) view.getContext();
								host.startActivity(intent);
								return true;
							} catch (ActivityNotFoundException anfe) {
								return false;
							}
						}
						return false;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(pushWebView, url);
						if (object.isShownOnce) {
							pushWebView.clearHistory();
						}
						if (object.getPushType() == NotificationType.URLPUSH) {
							if (object.isShownOnce) {
								pushWebView
										.loadUrl("javascript: (function() { "
												+ "var script=document.createElement('script');"
												+ "script.type='text/javascript';"
												+ "script.src="
												+ toJsStringLiteral(object.getInjectScript())
												+ ";"
												+ "document.getElementsByTagName('head').item(0).appendChild(script);"
												+ "})()");
							}
						}
						object.isShownOnce = false;
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});

			}
		});

	}

}
