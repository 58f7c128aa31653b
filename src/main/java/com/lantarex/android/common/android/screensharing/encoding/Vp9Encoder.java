/*
 * Encodes frames with a native VP9 encoder for a remote client. initialize, which Encoder calls
 * when the output size changes, closes any previous encoder, opens one for the new size and
 * records a start time. Each frame is passed with its age in milliseconds since then, and the
 * result is sent as a full-size thinScreenFormat64 draw command at 0,0. release, also run from
 * finalize, closes the handle and resets it to 0. The tile-mode and refresh flags are ignored.
 */
package com.lantarex.android.common.android.screensharing.encoding;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.Image;

import com.lantarex.android.common.android.screensharing.ScreenTransform;
import com.lantarex.android.net.ThinProtocol.ScreenFormat;
import com.lantarex.android.net.thinfile.ThinChannelRegistry;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;

import java.nio.ByteBuffer;

public class Vp9Encoder extends Encoder
{
	public Vp9Encoder(ThinChannelRegistry session)
	{
		super(session);
	}
	
	@Override public EncodingType getType()
	{
		return EncodingType.VP9;
	}
	
	@Override public void release()
	{
		// The zero check lets release run more than once, such as from initialize and later from
		// finalize, without closing a handle twice.
		if(nativeHandle != 0) Vp9Encoding.nativeClose(nativeHandle);
		nativeHandle = 0;
		startTime = 0;
	}
	
	@Override protected void initialize(ByteArray client)
	{
		release();
		nativeHandle = Vp9Encoding.nativeInit(size.dx, size.dy);
		// Timestamps are relative: a frame encoded 1500 ms after initialize is passed time 1500.
		startTime = System.currentTimeMillis();
	}

	/**
	 * Output is always thinScreenFormat64, so the requested format has no effect here.
	 */
	@Override protected void onFormatChanged(ByteArray client)
	{
		// DOES NOTHING
	}
	
	@Override protected void encodeFrame(ByteArray client, ScreenTransform transform, boolean pWdgMode, boolean forceRefresh)
	{
		ByteBuffer buffer;
		// The frame type selects the native input path: Bitmap, packed RGBA ByteBuffer, byte[]
		// taken as NV21, or an Image in YV12 or RGBA_8888.
		if(transform.frame instanceof Bitmap)
		{
			buffer = Vp9Encoding.nativeEncodeBitmap(
					nativeHandle, (System.currentTimeMillis() - startTime), (Bitmap) transform.frame, 
					transform.rotatedSize.dx, transform.rotatedSize.dy, transform.outputSize.dx, transform.outputSize.dy, 
					transform.mirrored, transform.rotation, transform.flipped);
		}
		else if(transform.frame instanceof ByteBuffer)
		{
			PixelFormat info = new PixelFormat();
			PixelFormat.getPixelFormatInfo(PixelFormat.RGBA_8888, info);
			// Packed RGBA: the row size is width times 4, so 1280 pixels gives 5120 bytes.
			buffer = Vp9Encoding.nativeEncodeRgba(
					nativeHandle, System.currentTimeMillis() - startTime, (ByteBuffer) transform.frame, 
					transform.inputSize.dx * info.bytesPerPixel, transform.alignedSize.dx, transform.alignedSize.dy, 
					transform.rotatedSize.dx, transform.rotatedSize.dy, transform.outputSize.dx, transform.outputSize.dy, 
					transform.mirrored, transform.rotation, transform.flipped);
		}
		else if(transform.frame instanceof byte[])
		{
			buffer = Vp9Encoding.nativeEncodeNv21(
					nativeHandle, System.currentTimeMillis() - startTime, (byte[]) transform.frame, 
					transform.alignedSize.dx, transform.alignedSize.dy, 
					transform.rotatedSize.dx, transform.rotatedSize.dy, transform.outputSize.dx, transform.outputSize.dy, 
					transform.mirrored, transform.rotation, transform.flipped);
		}
		else if(transform.frame instanceof Image)
		{
			Image image = (Image) transform.frame;
			// YV12 images have three planes, Y then U then V, each passed with its own row stride
			// since the chroma planes are narrower and may be padded.
			if(image.getFormat() == ImageFormat.YV12)
			{
				Image.Plane Y = image.getPlanes()[0];
				Image.Plane U = image.getPlanes()[1];
				Image.Plane V = image.getPlanes()[2];
				buffer = Vp9Encoding.nativeEncodeYv12(
						nativeHandle, System.currentTimeMillis() - startTime, 
						Y.getBuffer(), Y.getRowStride(), U.getBuffer(), U.getRowStride(), V.getBuffer(), V.getRowStride(), 
						transform.alignedSize.dx, transform.alignedSize.dy, 
						transform.rotatedSize.dx, transform.rotatedSize.dy, transform.outputSize.dx, transform.outputSize.dy, 
						transform.mirrored, transform.rotation, transform.flipped);
			}
			else if(image.getFormat() == PixelFormat.RGBA_8888)
			{
				// RGBA images use plane 0 and its row stride, which may exceed width times 4.
				ByteBuffer RGBA = image.getPlanes()[0].getBuffer();
				int rowStride = image.getPlanes()[0].getRowStride();
				buffer = Vp9Encoding.nativeEncodeRgba(
						nativeHandle, System.currentTimeMillis() - startTime, 
						RGBA, rowStride, transform.alignedSize.dx, transform.alignedSize.dy, 
						transform.rotatedSize.dx, transform.rotatedSize.dy, transform.outputSize.dx, transform.outputSize.dy, 
						transform.mirrored, transform.rotation, transform.flipped);
			}
			else
			{
				BlogLogger.warn(this, "Unsupported Image format: "+image.getFormat()+", ImageFormat.YV12 ("+ImageFormat.YV12+") or PixelFormat.RGBA_8888 ("+PixelFormat.RGBA_8888+") required.");
				return;
			}
		}
		else
		{
			BlogLogger.warn(this, "Unsupported imageData type: "+transform.frame.getClass().getSimpleName());
			return;
		}
		
		int x = 0;
		int y = 0;
		// Only a non-null result is sent, and frameCounter increments only on a send, so each sent
		// frame gets the next id.
		if(buffer != null) session.sendDrawCommand(client, x, y, transform.outputSize.dx, transform.outputSize.dy, ScreenFormat.thinScreenFormat64, buffer, ++frameCounter);
	}
	
	private static native long nativeInit(int width, int height);
	private static native void nativeClose(long handle);
	private static native ByteBuffer nativeEncodeBitmap(long handle, long time, Bitmap frame, int srcW, int srcH, int dstW, int dstH, boolean pMirrored, int pRotation, boolean invert);
	private static native ByteBuffer nativeEncodeYv12(long handle, long time, ByteBuffer y, int yStride, ByteBuffer u, int uStride, ByteBuffer v, int vStride, int inw, int inh, int srcW, int srcH, int dstW, int dstH, boolean mirrored, int rotation, boolean invert);
	private static native ByteBuffer nativeEncodeNv21(long handle, long time, byte[] data, int inw, int inh, int srcW, int srcH, int dstW, int dstH, boolean mirrored, int rotation, boolean invert);
	private static native ByteBuffer nativeEncodeRgba(long handle, long time, ByteBuffer frame, int rowByteSize, int inw, int inh, int srcW, int srcH, int dstW, int dstH, boolean mirrored, int rotation, boolean invert);
	
	/**
	 * Zero means no native encoder is open.
	 */
	private long nativeHandle;
	private long frameCounter;
	private long startTime;
}
