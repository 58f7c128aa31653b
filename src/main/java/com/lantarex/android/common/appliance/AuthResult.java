/*
 * Immutable outcome of an authentication attempt: a success flag and a message.
 */
package com.lantarex.android.common.appliance;

public class AuthResult
{
	public final boolean success;
	public final String message;
	
	public AuthResult(boolean success, String message)
	{
		this.success = success;
		this.message = message;
	}
}
