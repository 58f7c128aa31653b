/*
 * Captures the whole display by mirroring it into a virtual display that renders into an
 * ImageReader, then passes the newest image to a ScreenTransform. With CAPTURE_VIDEO_OUTPUT it
 * builds the mirror through DisplayManager. Otherwise the caller runs requestPermission, then
 * onActivityResult, which obtains the MediaProjection. start builds the reader and display from
 * the real metrics, deliverFrame follows size changes and relies on start having run, and stop
 * releases everything.
 */
package com.lantarex.android.common.android.screensharing.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;

import com.lantarex.android.common.android.screensharing.ScreenTransform;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.DeviceInfo;

public class ProjectionCapture implements FrameCapturer, CaptureSource
{
	private final Display display;
	private MediaProjectionManager projectionManager;
	private DisplayManager displayManager;
	private MediaProjection projection;
	private Image image;
	private DisplayMetrics metrics;
	private ImageReader imageReader;
	private VirtualDisplay virtualDisplay;
	private Intent resultData;
	private Integer resultCode;

	public ProjectionCapture(Context context, Display display)
	{
		this.display = display;
		// Only one manager is assigned here; createVirtualDisplay and isReady pick the path by
		// whether displayManager is null.
		if (DeviceInfo.hasPermission(context, "android.permission.CAPTURE_VIDEO_OUTPUT"))
		{
			this.displayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
		}
		else
		{
			this.projectionManager = (MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		}
	}
	
	public boolean isSupported() { return true; }

	public void requestPermission(android.app.Activity activity, int requestCode)
	{
		BlogLogger.info(this, "Requesting Projection scraping permission");
		activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCode);
	}

	public boolean onActivityResult(int resultCode, Intent resultData)
	{
		// The result is kept even when denied, for getResultCode and later retries. Returns true
		// only when consent was given, no projection existed yet and obtaining one did not throw;
		// a repeat approval keeps the old projection.
		this.resultCode = resultCode;
		this.resultData = resultData;
		BlogLogger.info(this, "Projection scraping "+(resultCode == android.app.Activity.RESULT_OK ? "allowed." : "denied."));

		if (resultCode == Activity.RESULT_OK)
		{
			try
			{
				if (projection == null)
				{
					projection = project();
					return true;
				}
			}
			catch (IllegalStateException ex)
			{
				BlogLogger.warnStackTrace(this, ex);
			}
		}
		return false;
	}
	
	public Integer getResultCode() { return this.resultCode; }

	/** From Android 14 a projection captures only once a callback is registered on it. */
	private MediaProjection project()
	{
		MediaProjection granted = projectionManager.getMediaProjection(resultCode, resultData);
		if (granted != null)
			granted.registerCallback(new MediaProjection.Callback() { }, new Handler(Looper.getMainLooper()));
		return granted;
	}

	private void createVirtualDisplay(DisplayMetrics metrics)
	{
		this.metrics = metrics;
		// The reader is created first because its surface is the display's output; metrics is kept
		// so deliverFrame can spot size changes.
		this.imageReader = createImageReader(metrics);
		if (displayManager != null)
		{
			virtualDisplay = displayManager.createVirtualDisplay("ScreenSharing", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, imageReader.getSurface(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR);
		}
		else
		{
			try
			{
				virtualDisplay = projection.createVirtualDisplay("ScreenSharing", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
			}
			catch (SecurityException ex)
			{
				// Stop the current projection and retry with a new one from the stored permission result
				BlogLogger.warn(this, ex.getMessage());
				// Retried only once: a SecurityException from the retry is not caught and reaches
				// the caller of start.
				projection.stop();
				if(resultCode == Activity.RESULT_OK)
				{
					projection = project();
					virtualDisplay = projection.createVirtualDisplay("ScreenSharing", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
				}
			}
		}
	}

	@Override public void releaseCapture()
	{
		// The virtual display is released first so nothing renders into a surface being closed;
		// each step is null-checked and nulled, so a second call does nothing.
		if (virtualDisplay != null)
		{
			virtualDisplay.release();
			virtualDisplay = null;
		}

		if (image != null) image.close();
		image = null;
		if (imageReader != null)
		{
			imageReader.getSurface().release();
			imageReader.close();
			imageReader = null;
		}
	}

	private ImageReader createImageReader(DisplayMetrics metrics)
	{
		// Three buffers leave room for a new image while the last delivered one stays open; from
		// API 29 the usage flag asks for CPU-readable buffers.
		if (Build.VERSION.SDK_INT >= 29) return ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 3, HardwareBuffer.USAGE_CPU_READ_OFTEN);
		else return ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 3);
	}

	@Override public void deliverFrame(ScreenTransform transform)
	{
		DisplayMetrics newMetrics = new DisplayMetrics();
		display.getRealMetrics(newMetrics);
		// Checked on every frame: a rotation from 1080x2340 to 2340x1080 resizes the virtual
		// display and swaps in a reader of the new size; a density change alone does not.
		if (newMetrics.widthPixels != metrics.widthPixels || newMetrics.heightPixels != metrics.heightPixels)
		{
			virtualDisplay.resize(newMetrics.widthPixels, newMetrics.heightPixels, newMetrics.densityDpi);
			metrics = newMetrics;
			// Dropped, not closed, since closing its reader invalidates it.
			image = null;
			imageReader.close();
			imageReader = createImageReader(newMetrics);
			virtualDisplay.setSurface(imageReader.getSurface());
		}

		// acquireLatestImage skips older queued images and returns null when nothing new arrived,
		// and then the held image is delivered again; a new image closes the previous one.
		final Image image2 = imageReader.acquireLatestImage();
		Image toDeliver = null;
		if (image2 != null)
		{
			if (image != null) image.close();
			image = image2;
			toDeliver = image;
		}
		else toDeliver = image;
		if (toDeliver != null) transform.setFrame(toDeliver, toDeliver.getWidth(), toDeliver.getHeight());
	}

	@Override public String getName() { return "Projection"; }

	@Override public void start()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		createVirtualDisplay(metrics);
	}

	@Override public void stop()
	{
		releaseCapture();
	}

	/**
	 * The DisplayManager path is ready at once; the projection path only after onActivityResult
	 * obtained a projection.
	 */
	@Override public boolean isReady() { return isSupported() && (projection != null || displayManager != null); }
	@Override public boolean isAvailable() { return true; }
	@Override public FrameCapturer getFrameCapturer() { return this; }
	@Override public boolean isPolling() { return false; }
}
