/*
 * Stacks a video SurfaceView, a black ImageView overlay and a centered status label on a black,
 * clickable RelativeLayout. The overlay and the label start hidden. On every size change,
 * fitSurface rescales the surface to fit inside the new bounds while keeping its current aspect
 * ratio. raiseOverlay moves the overlay to the top of the drawing order. Subclasses supply a
 * preview ratio tolerance and a minimum preview height.
 */
package com.lantarex.android.scccommon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class StreamLayout extends RelativeLayout
{
	public SurfaceView streamSurface;
	ImageView annotationOverlay;
	TextView statusLabel;

	public StreamLayout(Context context)
	{
		this(context, null);
	}

	public StreamLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public StreamLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// The surface and the overlay share this params object, so when fitSurface resizes the
		// surface, the overlay takes the same size.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		streamSurface = new SurfaceView(context);
		streamSurface.setLayoutParams(rlp);
		streamSurface.setTag("insight_stream_surface");
		streamSurface.setId(1);
		addView(streamSurface);
		annotationOverlay = new ImageView(context);
		annotationOverlay.setLayoutParams(rlp);
		annotationOverlay.setTag("insight_annotation_overlay");
		annotationOverlay.setBackgroundColor(Color.BLACK);
		// The overlay is added after the surface, so once visible it draws over the video.
		annotationOverlay.setVisibility(INVISIBLE);
		addView(annotationOverlay);
		statusLabel = new TextView(context);
		TypedValue textAppearance = new TypedValue();
		// Resolves the theme's large text appearance and applies its resource id to the label.
		context.getTheme().resolveAttribute(android.R.attr.textAppearanceLarge, textAppearance, true);
		statusLabel.setTextAppearance(context, textAppearance.resourceId);
		statusLabel.setShadowLayer(3, 0, 0, Color.BLACK);
		// A fresh params object keeps the label at its own wrap-content size instead of sharing
		// the surface's.
		rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		statusLabel.setLayoutParams(rlp);
		statusLabel.setVisibility(GONE);
		addView(statusLabel);
		setBackgroundColor(Color.BLACK);
		setClickable(true);
	}

	public abstract double getMaximumPreviewRatioTolerance();

	public abstract int getMinimumPreviewHeight();

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		fitSurface(width, height);
	}

	// Scales the surface to fit the given size while keeping its aspect ratio.
	void fitSurface(int width, int height)
	{
		Point containerSize = new Point(width, height);
		ViewGroup.LayoutParams params = streamSurface.getLayoutParams();
		// The first time, width and height are MATCH_PARENT, which is negative, so the container
		// size is used instead. This gives a ratio of 1 and makes the surface fill the container
		// exactly.
		int paramWidth = params.width > 0 ? params.width : width;
		int paramHeight = params.height > 0 ? params.height : height;
		// The smaller ratio is the tighter axis, which keeps the whole surface inside the
		// container. For example, a 1280x720 surface in a 1000x1000 container gives ratios 0.78125
		// and about 1.39, so the scale is 0.78125.
		double scaleRatio = Math.min(containerSize.x / (double) paramWidth, containerSize.y / (double) paramHeight);
		// The int cast truncates, so the example above ends up 1000x562 rather than 562.5.
		containerSize.x = (int) (paramWidth * scaleRatio);
		containerSize.y = (int) (paramHeight * scaleRatio);
		params.width = containerSize.x;
		params.height = containerSize.y;
		streamSurface.setLayoutParams(params);
	}

	void raiseOverlay()
	{
		// Removing and re-adding the overlay puts it last among the children, so it draws above
		// both the surface and the label.
		removeView(annotationOverlay);
		addView(annotationOverlay);
	}
}
