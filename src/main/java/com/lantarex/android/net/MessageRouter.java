/*
 * Sends each unclaimed message to the Reader registered for its type and marks it complete. A
 * later registration for the same source type replaces the earlier one, and types with no Reader
 * stay unclaimed for other observers.
 */
package com.lantarex.android.net;

import java.util.HashMap;

import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.net.protocol.Readers.Reader;

public class MessageRouter extends MessageDispatcher {
	private final HashMap<MessageType, Reader> handlers = new HashMap<MessageType, Reader>();
	
	public void registerHandler(Reader handler)
	{
		handlers.put(handler.getSource(), handler);
	}

	@Override
	protected void handleMessage(ThinMessage msg) {
		if (msg.isComplete())
			return;
		
		Reader handler = handlers.get(msg.getType());
		if (handler != null)
		{
			handler.read(msg);
			msg.setComplete(true);
		}
	}
}
