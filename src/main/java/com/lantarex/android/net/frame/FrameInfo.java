package com.lantarex.android.net.frame;

/**
 * A decoded bitmap: its size and one ARGB int per pixel, row by row.
 */
public class FrameInfo
{
	public final int width;
	public final int height;
	public final int[] pixels;

	public FrameInfo(int width, int height, int[] pixels)
	{
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	@Override
	public String toString()
	{
		return "FrameInfo[" + width + "x" + height + "]";
	}
}
