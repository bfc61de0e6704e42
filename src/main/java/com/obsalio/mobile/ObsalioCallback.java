package com.obsalio.mobile;

public interface ObsalioCallback <T> {
		
	/**
	 * Called with the result when the call succeeds.
	 */
	public void onSuccess(T obj);

	/**
	 * Called with the error when the call fails.
	 */
	public void onFail(ObsalioException ex);
	
}
