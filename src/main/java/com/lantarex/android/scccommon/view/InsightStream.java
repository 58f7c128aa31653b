package com.lantarex.android.scccommon.view;

import android.app.Activity;
import android.hardware.Camera;

import com.lantarex.android.common.android.screensharing.ScreenTransform;
import com.lantarex.android.common.android.screensharing.capture.FrameCapturer;
import com.lantarex.android.sdk.LantarexInsightView;
import com.lantarex.android.sdk.session.AbstractSessionCore;
import com.lantarex.android.util.signal.AbstractSink;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.SignalQueue;

import java.io.IOException;
import java.util.List;

/**
 * Shares a camera instead of the screen: the preview shows in the insight view and its NV21
 * frames become the session's capture target. Annotation state from the rep is passed on as
 * annotationsStarted and annotationsEnded.
 */
public class InsightStream implements FrameCapturer
{
	public final Signal annotationsStarted = new Signal();
	public final Signal annotationsEnded = new Signal();

	private final LantarexInsightView view;
	private final AbstractSessionCore core;
	private final SignalQueue subscriptions = new SignalQueue();
	private Camera camera;
	private Camera.Size previewSize;
	private volatile byte[] latestFrame;

	public InsightStream(Activity activity, LantarexInsightView view, int cameraId, AbstractSessionCore core) throws IOException
	{
		this.view = view;
		this.core = core;
		open(cameraId);
		core.getEventHandler().drawingActive.subscribe(subscriptions, new AbstractSink<Boolean>()
		{
			@Override
			public void receive(Boolean active)
			{
				if (active)
					annotationsStarted.fire();
				else
					annotationsEnded.fire();
			}
		});
		core.getStreamController().setCaptureTarget(this);
	}

	private void open(int cameraId) throws IOException
	{
		camera = Camera.open(cameraId);
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewDisplay(view.streamSurface.getHolder());
		camera.setPreviewCallback(new Camera.PreviewCallback()
		{
			@Override
			public void onPreviewFrame(byte[] data, Camera source)
			{
				latestFrame = data;
			}
		});
		camera.startPreview();
	}

	private void close()
	{
		if (camera == null)
			return;
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		latestFrame = null;
	}

	public void stop()
	{
		core.getStreamController().setCaptureTarget(null);
		subscriptions.clear();
		close();
	}

	public void swapCamera(int cameraId) throws IOException
	{
		close();
		open(cameraId);
	}

	/** False when the camera has no torch. */
	public boolean setTorch(boolean on)
	{
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH))
			return false;
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		return true;
	}

	@Override
	public void deliverFrame(ScreenTransform transform)
	{
		byte[] frame = latestFrame;
		if (frame != null)
			transform.setFrame(frame, previewSize.width, previewSize.height);
	}

	@Override
	public boolean isPolling()
	{
		return true;
	}

	@Override
	public void release2()
	{
		// The camera stays open until stop.
	}
}
