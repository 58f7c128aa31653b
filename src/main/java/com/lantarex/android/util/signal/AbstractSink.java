/*
 * Receives each single value fired on a ValueNotifier it subscribes to.
 */
package com.lantarex.android.util.signal;

public abstract class AbstractSink<T>
{
	public abstract void receive(T value);
}
