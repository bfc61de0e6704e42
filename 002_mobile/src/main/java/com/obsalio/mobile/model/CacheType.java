package com.obsalio.mobile.model;

/**
 * A cache type is required for fetching requests to select from which
 * source data is desired. It is possible to fetch data directly from 
 * server, from cache, or try fetching first from cache then from server.
 * See {@link CacheType#DEFAULT}, {@link CacheType#FROM_CACHE}, {@link CacheType#FROM_NETWORK}, {@link CacheType#FIRST_CACHE_THEN_NETWORK}, {@link CacheType#FIRST_NETWORK_THEN_CACHE}
 */
public enum CacheType {
	
	/**
	 * Uses the default cache behavior.
	 */
	DEFAULT,
	
	/**
	 * Only Gets data from cache.
	 * 
	 */
	FROM_CACHE,
	
	/**
	 * Only Gets data from server.
	 */
	FROM_NETWORK,

	/**
	 * Tries to get data from cache first, then from server.
	 */
	FIRST_CACHE_THEN_NETWORK,

	/**
	 * Tries to get data from server first, then from cache.
	 */
	
	FIRST_NETWORK_THEN_CACHE
	
}
