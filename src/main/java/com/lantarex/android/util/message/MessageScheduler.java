package com.lantarex.android.util.message;

/**
 * Delivers a message to its MessageCallback after a delay, unless it is removed before.
 */
public interface MessageScheduler
{
	boolean sendDelayed(int what, Object param, long delayMs);

	boolean hasMessages(int what);

	void removeMessages(int what);

	void removeMessages(int what, Object param);
}
