package com.lantarex.android.util.signal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Groups subscriptions so that they can be dropped together.
 */
public class SignalQueue
{
	private final List<Channel.Subscription> subscriptions = new CopyOnWriteArrayList<Channel.Subscription>();

	void add(Channel.Subscription subscription)
	{
		subscriptions.add(subscription);
	}

	/** Removes every subscription made through this queue. */
	public void clear()
	{
		for (Channel.Subscription subscription : subscriptions)
			subscription.cancel();
		subscriptions.clear();
	}
}
