/*
 * Fires four values to QuadSink subscribers through Channel.deliver; subscribing without an
 * executor runs the sink on the firing thread, and the unchecked cast holds because subscribe
 * accepts only QuadSink.
 */
package com.lantarex.android.util.signal;

import java.util.concurrent.Executor;

public class BlobChannel<A, B, C, D> extends Channel
{
	public void fire(final A a, final B b, final C c, final D d)
	{
		deliver(new Delivery()
		{
			@Override
			@SuppressWarnings("unchecked")
			public void deliver(Object sink)
			{
				((QuadSink<A, B, C, D>) sink).receive(a, b, c, d);
			}
		});
	}

	public void subscribe(SignalQueue queue, QuadSink<A, B, C, D> sink)
	{
		add(queue, sink, null);
	}

	public void subscribe(SignalQueue queue, QuadSink<A, B, C, D> sink, Executor executor)
	{
		add(queue, sink, executor);
	}
}
