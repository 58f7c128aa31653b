/*
 * Receives the five values fired on a RangeChannel it subscribes to.
 */
package com.lantarex.android.util.signal;

public abstract class QuintSink<A, B, C, D, E>
{
	public abstract void receive(A a, B b, C c, D d, E e);
}
