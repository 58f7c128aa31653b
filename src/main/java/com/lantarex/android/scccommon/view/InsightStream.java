package com.lantarex.android.scccommon.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.lantarex.android.common.android.screensharing.ScreenTransform;
import com.lantarex.android.common.android.screensharing.capture.FrameCapturer;
import com.lantarex.android.scccommon.AnnotationProvider;
import com.lantarex.android.sdk.LantarexInsightView;
import com.lantarex.android.sdk.session.AbstractSessionCore;
import com.lantarex.android.util.signal.AbstractSink;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.SignalQueue;

import java.io.IOException;
import java.util.List;

/**
 * Shares a camera instead of the screen: the preview shows in the insight view and its NV21
 * frames, as bitmaps, become the session's capture target. While the rep draws, the annotation
 * provider holds the frame drawn on and is the capture target; annotation state is passed on as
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
				// Delivered inline: the presenter turns drawing on after a stroke begins and before
				// it ends, so the provider has its bitmap when the stroke is drawn.
				if (active)
				{
					AnnotationProvider annotations = core.getEventHandler().getAnnotations();
					if (!annotations.isInitialized())
					{
						synchronized (InsightStream.this)
						{
							byte[] frame = latestFrame;
							if (frame == null)
								return;
							annotations.setBitmap(toBitmap(frame));
						}
					}
					core.getStreamController().setCaptureTarget(annotations);
					annotationsStarted.fire();
				}
				else
				{
					core.getStreamController().setCaptureTarget(InsightStream.this);
					annotationsEnded.fire();
				}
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

	public synchronized void swapCamera(int cameraId) throws IOException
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
	public synchronized void deliverFrame(ScreenTransform transform)
	{
		byte[] frame = latestFrame;
		if (frame != null)
			transform.setFrame(toBitmap(frame), previewSize.width, previewSize.height);
	}

	/** The NV21 frame as a bitmap (BT.601), the form that the NSTV encoder and the annotation provider take. */
	private Bitmap toBitmap(byte[] frame)
	{
		int width = previewSize.width;
		int[] argb = new int[width * previewSize.height];
		for (int i = 0; i < argb.length; i++)
		{
			int uv = argb.length + i / width / 2 * width + (i % width & ~1);
			int y = 1192 * Math.max((frame[i] & 0xFF) - 16, 0);
			int v = (frame[uv] & 0xFF) - 128;
			int u = (frame[uv + 1] & 0xFF) - 128;
			argb[i] = 0xFF000000 | channel(y + 1634 * v) << 16 | channel(y - 833 * v - 400 * u) << 8 | channel(y + 2066 * u);
		}
		return Bitmap.createBitmap(argb, width, previewSize.height, Bitmap.Config.ARGB_8888);
	}

	private static int channel(int value)
	{
		return Math.min(Math.max(value >> 10, 0), 255);
	}

	@Override
	public boolean isPolling()
	{
		return true;
	}

	@Override
	public void releaseCapture()
	{
		// The camera stays open until stop.
	}
}
