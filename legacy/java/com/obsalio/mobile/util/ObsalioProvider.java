/*
 * Configures an OpenSocial provider whose RPC, REST and OAuth endpoints all derive from one base
 * domain, defaulting to a shared constant.
 */
package com.obsalio.mobile.util;

import org.opensocial.providers.Provider;

public class ObsalioProvider extends Provider {
	
	private static final long serialVersionUID = -5425648653453594258L;
	
	private static final String obsalioDomainUrl;	
	
	static {
		obsalioDomainUrl = URLConstants.DEFAULT_OBSALIO_URL; 
	}
	
	public ObsalioProvider() {
		this(obsalioDomainUrl);
	}
	
	public ObsalioProvider(String domain) {
		
		if (StringUtils.isNotBlank(domain)) {
			if (!domain.startsWith("http://") && !domain.startsWith("https://")) {
				domain = "https://" + domain;
			}
		} else {
			// Falls back to the same default the no-argument constructor passes.
			domain = obsalioDomainUrl;					
		}
		
		setName("Obsalio");
		setVersion("0.8");
		setSignBodyHash(false);		
		setRpcEndpoint(domain + "/social/rpc");
		setRestEndpoint(domain + "/social/rest");
		setAuthorizeUrl(domain + "/oauth/authorize");
		setAccessTokenUrl(domain + "/oauth/access_token");
		setRequestTokenUrl(domain + "/oauth/request_token");
	}
}
