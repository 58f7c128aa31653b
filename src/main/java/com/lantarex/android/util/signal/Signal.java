/*
 * Fires an event without values to EventCallback subscribers; each fire builds one Delivery that
 * Channel runs for every subscription, inline or on that subscription's executor.
 */
package com.lantarex.android.util.signal;

import java.util.concurrent.Executor;

public class Signal extends Channel
{
	public void fire()
	{
		deliver(new Delivery()
		{
			@Override
			public void deliver(Object sink)
			{
				((EventCallback) sink).onEvent();
			}
		});
	}

	public void subscribe(SignalQueue queue, EventCallback callback)
	{
		add(queue, callback, null);
	}

	public void subscribe(SignalQueue queue, EventCallback callback, Executor executor)
	{
		add(queue, callback, executor);
	}
}
