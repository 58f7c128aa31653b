/*
 * Contract for a capture source: availability, readiness, lifecycle, frame capturer.
 */
package com.lantarex.android.common.android.screensharing.capture;

public interface CaptureSource
{
	String getName();
	boolean isAvailable();
	FrameCapturer getFrameCapturer();
	void start();
	void stop();
	boolean isReady();
}
