/*
 * Receives the six values fired on a SixValueChannel it subscribes to.
 */
package com.lantarex.android.util.signal;

public interface SixArgSink<A, B, C, D, E, F>
{
	void receive(A a, B b, C c, D d, E e, F f);
}
