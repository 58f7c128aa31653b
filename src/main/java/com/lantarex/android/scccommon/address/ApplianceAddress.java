package com.lantarex.android.scccommon.address;

import com.lantarex.android.common.appliance.ServerAddress;

/**
 * An appliance, reached through the access key it is looked up by.
 */
public class ApplianceAddress extends ServerAddress
{
	public final String applianceName;

	public ApplianceAddress(String host, int port, String company, String applianceName)
	{
		super(host, port, company);
		this.applianceName = applianceName;
	}
}
