/*
 * Fires three values to TriSink subscribers through Channel.deliver, which handles them one at a
 * time; the two-argument subscribe leaves the executor null, so that sink runs on the firing
 * thread.
 */
package com.lantarex.android.util.signal;

import java.util.concurrent.Executor;

public class KeyValueChannel<A, B, C> extends Channel
{
	public void fire(final A a, final B b, final C c)
	{
		deliver(new Delivery()
		{
			@Override
			@SuppressWarnings("unchecked")
			public void deliver(Object sink)
			{
				((TriSink<A, B, C>) sink).receive(a, b, c);
			}
		});
	}

	public void subscribe(SignalQueue queue, TriSink<A, B, C> sink)
	{
		add(queue, sink, null);
	}

	public void subscribe(SignalQueue queue, TriSink<A, B, C> sink, Executor executor)
	{
		add(queue, sink, executor);
	}
}
