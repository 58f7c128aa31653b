/*
 * Contract for pushing one frame into a ScreenTransform, reporting polling, releasing capture.
 */
package com.lantarex.android.common.android.screensharing.capture;

import com.lantarex.android.common.android.screensharing.ScreenTransform;

public interface FrameCapturer
{
	void deliverFrame(ScreenTransform transform);
	boolean isPolling();
	void releaseCapture();
}
