package com.lantarex.android.util.value;

/**
 * A mutable slot that a listener fills and the caller reads back, such as a reply to a request.
 */
public class ValueHolder<T>
{
	private volatile T value;

	public ValueHolder() { }

	public T get()
	{
		return value;
	}

	public void set(T value)
	{
		this.value = value;
	}
}
