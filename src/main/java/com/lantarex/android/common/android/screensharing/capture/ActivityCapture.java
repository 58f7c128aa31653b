/*
 * Captures the current activity's window by drawing its decor view into a reused ARGB_8888 bitmap
 * and passing that bitmap to a ScreenTransform on each deliverFrame call. It is available only
 * once setActivity has supplied a non-null activity. It needs no start, stop or release work, is
 * ready at once and reports itself as polling.
 */
package com.lantarex.android.common.android.screensharing.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lantarex.android.common.android.screensharing.ScreenTransform;

public class ActivityCapture implements FrameCapturer, CaptureSource
{
	private Activity activity;
	private Bitmap bitmap;
	private final Canvas canvas = new Canvas();
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	@Override public String getName() { return "Activity"; }
	@Override public boolean isAvailable() { return activity != null; }

	@Override public void deliverFrame(ScreenTransform transform)
	{
		if (activity == null) return;
		
		final View view = activity.getWindow().getDecorView();
		
		// Round frame dimensions down to even values
		final int width = (view.getWidth() / 2) * 2;
		final int height = (view.getHeight() / 2) * 2;
		
		if (width > 0 && height > 0)
		{
			// The bitmap is reallocated only when the even size changes, so views of 1081x2339 and
			// 1080x2339 both map to 1080x2338 and share one bitmap. The transform gets that same
			// bitmap each time, and the next call draws over it.
			if (bitmap == null || width != bitmap.getWidth() || height != bitmap.getHeight())
			{
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(bitmap);
			}
			view.draw(canvas);
			transform.setFrame(bitmap, width, height);
		}
	}

	@Override public void start()
	{
		// Nothing required
	}

	@Override public void stop()
	{
		// Nothing required
	}

	@Override public FrameCapturer getFrameCapturer() { return this; }
	@Override public boolean isReady() { return true; }
	@Override public boolean isPolling() { return true; }

	@Override public void releaseCapture()
	{
		// Nothing required
	}
}
