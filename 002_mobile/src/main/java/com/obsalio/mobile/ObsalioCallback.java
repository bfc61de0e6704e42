package com.obsalio.mobile;

public interface ObsalioCallback <T> {
		
	/**
	 * On failure ex is set and obj is null.
	 */
	public void callback(T obj, ObsalioException ex);
	
}
