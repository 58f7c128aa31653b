package com.lantarex.android.scccommon.address;

import com.lantarex.android.common.appliance.ServerAddress;

/**
 * A session server and the key that opens a session there. sessionId is set once the server has
 * accepted the key, so that a reconnect resumes that session.
 */
public class SessionAddress extends ServerAddress
{
	public final String accessCode;
	public String sessionId;

	public SessionAddress(String host, int port, String company, String accessCode)
	{
		super(host, port, company);
		this.accessCode = accessCode;
	}
}
