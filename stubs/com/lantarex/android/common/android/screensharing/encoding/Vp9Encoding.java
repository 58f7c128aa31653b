/*
 * Plain stand-in for the native library "vp9_encoding" that Vp9Encoder loaded: a VP9 video encoder
 * that is not part of this project and that no served package provides. It hands out encoder
 * handles and yields no encoded frame, so in VP9 mode no screen update is sent.
 */
package com.lantarex.android.common.android.screensharing.encoding;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

final class Vp9Encoding
{
	private static final AtomicLong handles = new AtomicLong();

	private Vp9Encoding() { }

	static long nativeInit(int width, int height)
	{
		return handles.incrementAndGet();
	}

	static void nativeClose(long handle) { }

	static ByteBuffer nativeEncodeBitmap(long handle, long time, Bitmap frame, int srcW, int srcH, int dstW, int dstH, boolean mirrored, int rotation, boolean invert)
	{
		return null;
	}

	static ByteBuffer nativeEncodeYv12(long handle, long time, ByteBuffer y, int yStride, ByteBuffer u, int uStride, ByteBuffer v, int vStride, int inw, int inh, int srcW, int srcH, int dstW, int dstH, boolean mirrored, int rotation, boolean invert)
	{
		return null;
	}

	static ByteBuffer nativeEncodeNv21(long handle, long time, byte[] data, int inw, int inh, int srcW, int srcH, int dstW, int dstH, boolean mirrored, int rotation, boolean invert)
	{
		return null;
	}

	static ByteBuffer nativeEncodeRgba(long handle, long time, ByteBuffer frame, int rowByteSize, int inw, int inh, int srcW, int srcH, int dstW, int dstH, boolean mirrored, int rotation, boolean invert)
	{
		return null;
	}
}
