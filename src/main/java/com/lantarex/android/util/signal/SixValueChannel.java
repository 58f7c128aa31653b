/*
 * Fires six values to SixArgSink subscribers; fire returns only after each subscription has run,
 * since Channel waits on each executor task, and the unchecked cast holds because subscribe
 * accepts only SixArgSink.
 */
package com.lantarex.android.util.signal;

import java.util.concurrent.Executor;

public class SixValueChannel<A, B, C, D, E, F> extends Channel
{
	public void fire(final A a, final B b, final C c, final D d, final E e, final F f)
	{
		deliver(new Delivery()
		{
			@Override
			@SuppressWarnings("unchecked")
			public void deliver(Object sink)
			{
				((SixArgSink<A, B, C, D, E, F>) sink).receive(a, b, c, d, e, f);
			}
		});
	}

	public void subscribe(SignalQueue queue, SixArgSink<A, B, C, D, E, F> sink)
	{
		add(queue, sink, null);
	}

	public void subscribe(SignalQueue queue, SixArgSink<A, B, C, D, E, F> sink, Executor executor)
	{
		add(queue, sink, executor);
	}
}
