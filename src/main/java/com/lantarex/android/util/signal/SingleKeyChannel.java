/*
 * Fires two values to BiSink subscribers, at once or after a delay. One daemon Timer is shared by
 * every instance and created lazily under the class lock, so subscribers without an executor get
 * delayed values on its thread.
 */
package com.lantarex.android.util.signal;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

public class SingleKeyChannel<A, B> extends Channel
{
	private static Timer timer;

	public void fire(final A a, final B b)
	{
		deliver(new Delivery()
		{
			@Override
			@SuppressWarnings("unchecked")
			public void deliver(Object sink)
			{
				((BiSink<A, B>) sink).receive(a, b);
			}
		});
	}

	/** Fires the values once the delay has passed, on a timer thread. */
	public void postDelayed(Long delayMs, final A a, final B b)
	{
		synchronized (SingleKeyChannel.class)
		{
			if (timer == null)
				timer = new Timer("SignalTimer", true);
			// Unboxing a null delayMs throws NullPointerException, and Timer rejects a negative
			// delay with IllegalArgumentException.
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					fire(a, b);
				}
			}, delayMs);
		}
	}

	public void subscribe(SignalQueue queue, BiSink<A, B> sink)
	{
		add(queue, sink, null);
	}

	public void subscribe(SignalQueue queue, BiSink<A, B> sink, Executor executor)
	{
		add(queue, sink, executor);
	}
}
