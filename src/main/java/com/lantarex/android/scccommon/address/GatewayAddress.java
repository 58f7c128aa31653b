package com.lantarex.android.scccommon.address;

import com.lantarex.android.common.appliance.ServerAddress;

/**
 * A gateway that hands out a session key for an issue code.
 */
public class GatewayAddress extends ServerAddress
{
	public final String accessCode;

	public GatewayAddress(String host, int port, String company, String accessCode)
	{
		super(host, port, company);
		this.accessCode = accessCode;
	}
}
