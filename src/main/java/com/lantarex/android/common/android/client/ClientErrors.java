/*
 * Holds WrappedException, a checked exception that keeps its cause's message and the cause itself.
 */
package com.lantarex.android.common.android.client;

public abstract class ClientErrors<ClientServer extends ApplianceClient>
{
	public static class WrappedException extends Exception
	{
		public WrappedException(Throwable t) { super(t.getMessage(), t); }
	}
}
