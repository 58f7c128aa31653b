/*
 * Adapts Observable notifications into handleMessage calls, dropping data that is not a
 * ThinMessage and messages an earlier observer already marked complete.
 */
package com.lantarex.android.net;

import java.util.Observable;
import java.util.Observer;

public abstract class MessageDispatcher implements Observer {
	protected abstract void handleMessage(ThinMessage msg);

	@Override
	public void update(Observable observable, Object data)
	{
		if (!(data instanceof ThinMessage))
			return;

		ThinMessage msg = (ThinMessage)data;
		
		if (msg.isComplete())
			return;
		
		handleMessage(msg);
	}
}
