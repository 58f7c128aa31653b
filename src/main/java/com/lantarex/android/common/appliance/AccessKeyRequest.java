/*
 * Builds the HTTPS URL that submits an access key to a host, with fixed platform and version query
 * parameters; getUrl returns it.
 */
package com.lantarex.android.common.appliance;

public class AccessKeyRequest
{
	private String _url;
	
	private AccessKeyRequest(Endpoint endpoint, String url)
	{
		_url = url;
	}
	
	enum Endpoint
	{
		MECH_LIST(0),
		PORTAL_INFO(1),
		SUBMIT_ACCESS_KEY(2);
		
		private int code;
		Endpoint(int code) { this.code = code; }
	}
	
	public String getUrl() { return _url; }
	
	/**
	 * Host and key are concatenated into the URL as given.
	 */
	static AccessKeyRequest forAccessKey(String host, String accessKey)
	{
		return new AccessKeyRequest(Endpoint.SUBMIT_ACCESS_KEY,
			"https://" + host + "/submit_access_key.ns?access_key=" + accessKey +
			"&platform=thin&version=1");
	}
}
