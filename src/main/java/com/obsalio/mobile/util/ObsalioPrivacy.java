/*
 * Two privacy values, PUBLIC and PRIVATE, as plain enum constants.
 */
package com.obsalio.mobile.util;

public enum ObsalioPrivacy {
	PUBLIC,
	PRIVATE
}
