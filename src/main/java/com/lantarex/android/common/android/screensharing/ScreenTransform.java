package com.lantarex.android.common.android.screensharing;

import com.lantarex.android.util.geometry.IntPoint;

/**
 * One captured frame (a Bitmap, an RGBA ByteBuffer, an NV21 byte[] or an Image) and how it maps
 * to the picture sent: its input size, that size aligned for the encoder, the size after
 * rotating by rotation degrees, and the output size, which the encoders scale to. Mirroring flips
 * left and right, flipping top and bottom.
 */
public class ScreenTransform
{
	public Object frame;
	public IntPoint inputSize = new IntPoint(0, 0);
	public IntPoint alignedSize = new IntPoint(0, 0);
	public IntPoint rotatedSize = new IntPoint(0, 0);
	public IntPoint outputSize = new IntPoint(0, 0);
	public boolean mirrored;
	public boolean flipped;
	public int rotation;

	/** Sets a frame of width by height pixels; the output keeps the rotated size. */
	public void setFrame(Object frame, int width, int height)
	{
		this.frame = frame;
		inputSize = new IntPoint(width, height);
		alignedSize = new IntPoint(width, height);
		rotatedSize = (rotation == 90 || rotation == 270) ? new IntPoint(height, width) : new IntPoint(width, height);
		outputSize = new IntPoint(rotatedSize.dx, rotatedSize.dy);
	}
}
