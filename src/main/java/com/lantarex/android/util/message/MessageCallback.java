/*
 * Receives a scheduled message by its what code and its parameter.
 */
package com.lantarex.android.util.message;

public interface MessageCallback
{
	void handleMessage(int what, Object param);
}
