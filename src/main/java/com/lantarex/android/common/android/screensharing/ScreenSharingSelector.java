package com.lantarex.android.common.android.screensharing;

import android.content.Context;
import android.view.Display;

import com.lantarex.android.common.android.screensharing.capture.ActivityCapture;
import com.lantarex.android.common.android.screensharing.capture.CaptureSource;
import com.lantarex.android.common.android.screensharing.capture.ProjectionCapture;
import com.lantarex.android.common.android.screensharing.injectors.ActivityInjector;
import com.lantarex.android.common.android.screensharing.injectors.InputInjector;

/**
 * Picks how the screen is captured: the whole display once projection is granted, the running
 * activity otherwise. Remote input goes to the running activity.
 */
public class ScreenSharingSelector
{
	private final ProjectionCapture displayScraper;
	private final ActivityCapture activityScraper = new ActivityCapture();
	private final ActivityInjector injector = new ActivityInjector();

	public ScreenSharingSelector(Context context, Display display)
	{
		displayScraper = new ProjectionCapture(context, display);
	}

	public ProjectionCapture getDisplayScraper()
	{
		return displayScraper;
	}

	public CaptureSource findBestScraper()
	{
		return displayScraper.isReady() ? displayScraper : activityScraper;
	}

	public InputInjector findBestInjector()
	{
		return injector;
	}
}
