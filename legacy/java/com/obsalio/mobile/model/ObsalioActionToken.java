/*
 * Read-only view of an action token: it has no fields or setters, so each getter reads its value
 * straight from the Model data under the key shown.
 */
package com.obsalio.mobile.model;

import org.opensocial.models.Model;

public class ObsalioActionToken extends Model {

	private static final long serialVersionUID = -4634333218935648616L;

	public String getKeyString() {
		return getFieldAsString("key");
	}

	public String getPath() {
		return getFieldAsString("path");
	}

	public String getViewerPath() {
		return getFieldAsString("viewerPath");
	}

	public String getOwnerPath() {
		return getFieldAsString("ownerPath");
	}

	public String getServiceName() {
		return getFieldAsString("serviceName");
	}

	public String getActionName() {
		return getFieldAsString("actionName");
	}

}
