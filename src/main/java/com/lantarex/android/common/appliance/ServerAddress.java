/*
 * Immutable appliance address made of host, port and company name.
 */
package com.lantarex.android.common.appliance;

public class ServerAddress
{
	public final String host;
	public final int port;
	public final String company;
	
	public ServerAddress(String host, int port, String company)
	{
		this.host = host;
		this.port = port;
		this.company = company;
	}
	
	public String getHostAndPort()
	{
		// A port of 0 or less yields the host alone; port 443 would give "host:443".
		if (port > 0)
			return host + ":" + String.valueOf(port);
		else
			return host;
	}
}
