/*
 * Receives the four values fired on a BlobChannel it subscribes to.
 */
package com.lantarex.android.util.signal;

public interface QuadSink<A, B, C, D>
{
	void receive(A a, B b, C c, D d);
}
