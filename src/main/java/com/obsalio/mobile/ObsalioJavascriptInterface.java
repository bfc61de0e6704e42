package com.obsalio.mobile;

/**
 * An object and the name under which a rich push page reaches it from JavaScript; see
 * {@link ObsalioPushService#handleRichPush(android.app.Activity, ObsalioJavascriptInterface)}.
 */
public class ObsalioJavascriptInterface {

	private final Object object;
	private final String name;

	/**
	 * @param object
	 *            the object whose {@code @JavascriptInterface} methods the page may call
	 * @param name
	 *            the name of the object in the page's JavaScript
	 */
	public ObsalioJavascriptInterface(Object object, String name) {
		this.object = object;
		this.name = name;
	}

	public Object getObject() {
		return object;
	}

	public String getName() {
		return name;
	}
}
