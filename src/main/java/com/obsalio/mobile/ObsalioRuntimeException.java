/*
 * Unchecked exception for the SDK, with constructors for a message, a cause, or both.
 */
package com.obsalio.mobile;

public class ObsalioRuntimeException extends RuntimeException{
	private static final long serialVersionUID = 1594536436703105620L;

	public ObsalioRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public ObsalioRuntimeException(String detailMessage) {
		super(detailMessage);
	}
	
	public ObsalioRuntimeException(Throwable throwable) {
		super(throwable);
	}
}
