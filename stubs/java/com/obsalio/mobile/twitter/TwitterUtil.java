// Stand-in for the Twitter sign-in client (a sign-in service that is not rebuilt here): it signs in
// the account given to Twitter.setAccount, and its consumer is signpost's, so requests are really signed.
package com.obsalio.mobile.twitter;

import android.content.Context;
import android.webkit.CookieManager;

public class TwitterUtil {

	/**
	 * Drops the cookies that a sign-in page left in the app's web views.
	 */
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
