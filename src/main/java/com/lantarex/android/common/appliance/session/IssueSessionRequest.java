/*
 * Gateway session request with start method "issue", whose extra "issue" parameter holds a nested
 * encoded map containing the code name.
 */
package com.lantarex.android.common.appliance.session;

import android.content.Context;

import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringCodec;

public class IssueSessionRequest extends GatewaySessionRequest
{
	private String _codeName;
	
	public IssueSessionRequest(Context context, String siteAddress, int port, String companyName, String platform, String codeName)
	{
		super(context, siteAddress, port, companyName, platform);
		_codeName = codeName;
	}
	
	@Override
	protected void addParams(SortedStringMap params)
	{
		// The nested map is encoded on its own and stored as one string value in the outer map,
		// which is encoded again later.
		SortedStringMap issueParams = new SortedStringMap();
		issueParams.put("code_name", _codeName);
		params.put("issue", StringCodec.encodeMap(issueParams));
	}

	@Override
	protected String getStartMethod()
	{
		return "issue";
	}
}
