/*
 * Fires five values to QuintSink subscribers; each fire wraps them in one Delivery that Channel
 * hands to every subscription, inline or on its executor, and a RuntimeException from a sink is
 * logged rather than passed to the caller.
 */
package com.lantarex.android.util.signal;

import java.util.concurrent.Executor;

public class RangeChannel<A, B, C, D, E> extends Channel
{
	public void fire(final A a, final B b, final C c, final D d, final E e)
	{
		deliver(new Delivery()
		{
			@Override
			@SuppressWarnings("unchecked")
			public void deliver(Object sink)
			{
				((QuintSink<A, B, C, D, E>) sink).receive(a, b, c, d, e);
			}
		});
	}

	public void subscribe(SignalQueue queue, QuintSink<A, B, C, D, E> sink)
	{
		add(queue, sink, null);
	}

	public void subscribe(SignalQueue queue, QuintSink<A, B, C, D, E> sink, Executor executor)
	{
		add(queue, sink, executor);
	}
}
