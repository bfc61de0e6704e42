// Stand-in for the repackaged Facebook SDK (a sign-in service that is not rebuilt here): it signs in
// the account given to Facebook.setAccount and answers the "me" request with that account.
package com.obsalio.facebook;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
