/*
 * Plain holder for a push outcome's path, status, error, message and two counts; getters are
 * public while setters are protected, so only same-package code or subclasses can fill it in.
 */
package com.obsalio.mobile;

public class ObsalioPushDetail {

	String path;
	String status;
	String error;
	/**
	 * Boxed Integer counts stay null until set, unlike int, which would default to zero.
	 */
	Integer successful;
	Integer failed;
	String message;

	public String getPath() {
		return path;
	}

	protected void setPath(String path) {
		this.path = path;
	}

	public String getStatus() {
		return status;
	}

	protected void setStatus(String status) {
		this.status = status;
	}

	public String getError() {
		return error;
	}

	protected void setError(String error) {
		this.error = error;
	}

	public Integer getSuccessful() {
		return successful;
	}

	protected void setSuccessful(Integer successful) {
		this.successful = successful;
	}

	public Integer getFailed() {
		return failed;
	}

	protected void setFailed(Integer failed) {
		this.failed = failed;
	}

	public String getMessage() {
		return message;
	}

	protected void setMessage(String message) {
		this.message = message;
	}
}
