package com.lantarex.android.util.signal;

import com.lantarex.android.util.BlogLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Base of the signal family. Each subscription belongs to a SignalQueue, which drops it again, and
 * runs on the firing thread or on its executor. fire returns once every listener has run, so a
 * listener can fill a reply holder that the firing code reads next.
 */
public abstract class Channel
{
	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
	private volatile boolean enabled = true;

	final class Subscription
	{
		final SignalQueue queue;
		final Object sink;
		final Executor executor;

		Subscription(SignalQueue queue, Object sink, Executor executor)
		{
			this.queue = queue;
			this.sink = sink;
			this.executor = executor;
		}

		void cancel()
		{
			subscriptions.remove(this);
		}
	}

	interface Delivery
	{
		void deliver(Object sink);
	}

	protected final void add(SignalQueue queue, Object sink, Executor executor)
	{
		Subscription subscription = new Subscription(queue, sink, executor);
		subscriptions.add(subscription);
		if (queue != null)
			queue.add(subscription);
	}

	public void unsubscribe(SignalQueue queue)
	{
		for (Subscription subscription : subscriptions)
			if (subscription.queue == queue)
				subscription.cancel();
	}

	/** A disabled channel drops what is fired on it. */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void block()
	{
		setEnabled(false);
	}

	public void unblock()
	{
		setEnabled(true);
	}

	final void deliver(final Delivery delivery)
	{
		if (!enabled)
			return;
		for (final Subscription subscription : subscriptions)
		{
			Runnable call = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						delivery.deliver(subscription.sink);
					}
					catch (RuntimeException e)
					{
						BlogLogger.errorStackTrace(Channel.this, e);
					}
				}
			};
			if (subscription.executor == null || SignalExecutors.runsInline(subscription.executor))
			{
				call.run();
				continue;
			}
			FutureTask<Void> task = new FutureTask<Void>(call, null);
			subscription.executor.execute(task);
			boolean interrupted = false;
			while (true)
			{
				try
				{
					task.get();
					break;
				}
				catch (InterruptedException e)
				{
					interrupted = true;
				}
				catch (Exception e)
				{
					BlogLogger.warnStackTrace(this, e);
					break;
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
		}
	}
}
