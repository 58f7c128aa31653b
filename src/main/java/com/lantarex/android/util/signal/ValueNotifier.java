/*
 * Fires one value to AbstractSink subscribers; the three-argument subscribe sends delivery to an
 * executor, and Channel blocks the firing thread until that sink finishes unless the executor
 * would run on that same thread.
 */
package com.lantarex.android.util.signal;

import java.util.concurrent.Executor;

public class ValueNotifier<T> extends Channel
{
	public void fire(final T value)
	{
		deliver(new Delivery()
		{
			@Override
			@SuppressWarnings("unchecked")
			public void deliver(Object sink)
			{
				((AbstractSink<T>) sink).receive(value);
			}
		});
	}

	public void subscribe(SignalQueue queue, AbstractSink<T> sink)
	{
		add(queue, sink, null);
	}

	public void subscribe(SignalQueue queue, AbstractSink<T> sink, Executor executor)
	{
		add(queue, sink, executor);
	}
}
