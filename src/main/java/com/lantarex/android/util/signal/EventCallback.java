/*
 * Called with no arguments each time a Signal it subscribes to fires.
 */
package com.lantarex.android.util.signal;

public interface EventCallback
{
	void onEvent();
}
