// Stand-in for the Twitter sign-in client (a sign-in service that is not rebuilt here): it signs in
// the account given to Twitter.setAccount, and its consumer is signpost's, so requests are really signed.
package com.obsalio.mobile.twitter;

public class TwitterError extends Throwable {

	private static final long serialVersionUID = 1L;

	public TwitterError(String message) {
		super(message);
	}
}
