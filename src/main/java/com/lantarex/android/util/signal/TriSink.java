/*
 * Receives the three values fired on a KeyValueChannel it subscribes to.
 */
package com.lantarex.android.util.signal;

public interface TriSink<A, B, C>
{
	void receive(A a, B b, C c);
}
