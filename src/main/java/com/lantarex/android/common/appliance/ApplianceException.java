package com.lantarex.android.common.appliance;

/**
 * A failure to reach or use the appliance. A server's own text comes as SERVER_MESSAGE; any other
 * type carries its localized message.
 */
public class ApplianceException extends Exception
{
	public final ErrorCode errorType;

	public ApplianceException(ErrorCode errorType)
	{
		super(errorType.getMessage());
		this.errorType = errorType;
	}

	public ApplianceException(String serverMessage)
	{
		super(serverMessage);
		this.errorType = ErrorCode.SERVER_MESSAGE;
	}
}
