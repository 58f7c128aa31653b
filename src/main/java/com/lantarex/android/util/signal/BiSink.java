/*
 * Receives the two values fired on a SingleKeyChannel it subscribes to.
 */
package com.lantarex.android.util.signal;

public interface BiSink<A, B>
{
	void receive(A a, B b);
}
