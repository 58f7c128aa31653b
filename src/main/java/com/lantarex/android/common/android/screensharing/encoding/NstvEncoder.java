/*
 * Encodes frames for a remote client as 64-pixel tiles. An NstvEncoding routine converts, rotates
 * and scales the frame into buffer tile after tile and writes one hash per tile into
 * currentHashes. encodeBlocks compares each hash with the last frame's and sends a changed tile
 * either as deflated pixels or, when the client session already holds that hash, as a short
 * reference. Without pWdgMode the whole frame is deflated and sent as one draw command. Zeroed
 * previous hashes force tiles to be resent.
 */
package com.lantarex.android.common.android.screensharing.encoding;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;

import com.lantarex.android.common.android.screensharing.ScreenTransform;
import com.lantarex.android.net.thinfile.ThinChannelRegistry;
import com.lantarex.android.net.thinfile.ThinChannelRegistry.BlockChangeTracker;
import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.geometry.IntPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.util.zip.Deflater;

public class NstvEncoder extends Encoder
{
	private static final int BLOCK_SIZE = 64;
	/**
	 * Tile grid size, rounded up so partial tiles at the right and bottom edges count.
	 */
	private final IntPoint blockDims = new IntPoint(0, 0);
	private byte[] buffer = ArrayUtils.EMPTY_BYTES;
	/**
	 * Sent in the hash slot of full-frame draw commands, incremented before each send.
	 */
	private long frameCounter = 0;
	
	// BLOCK HASHES
	private LongBuffer currentHashes;
	private LongBuffer previousHashes;
	
	// CONSTRUCTOR
	public NstvEncoder(ThinChannelRegistry session)
	{
		super(session);
	}
	
	@Override public EncodingType getType()
	{
		return EncodingType.NSTV;
	}
	
	@Override protected void initialize(ByteArray client)
	{
		// Ceiling division: a 1000x600 output gives 16x10 tiles (1063/64 and 663/64).
		blockDims.dx = (size.dx + BLOCK_SIZE - 1) / BLOCK_SIZE;
		blockDims.dy = (size.dy + BLOCK_SIZE - 1) / BLOCK_SIZE;

		buffer = new byte[size.dx * size.dy * format.bytesPerPixel()];

		// Hash buffers hold one long per tile; allocateDirect zero-fills previousHashes, so the
		// next tiled frame resends every tile whose hash is non-zero.
		allocateHashes();
		
		currentHashes = ByteBuffer.allocateDirect(blockDims.dx * blockDims.dy * 8)
				.order(ByteOrder.nativeOrder())
					.asLongBuffer();
	}
	
	@Override protected void onFormatChanged(ByteArray client)
	{
		// A new pixel size changes every tile's bytes, so the buffer is resized, previous hashes
		// are zeroed to resend tiles and the client's recent data is cleared; the tile grid is
		// unchanged.
		buffer = new byte[size.dx * size.dy * format.bytesPerPixel()];
		allocateHashes();
		session.clearRecent(client);
	}
	
	@Override public void encodeFrame(ByteArray client, ScreenTransform transform, boolean pWdgMode, boolean forceRefresh)
	{
		BlockChangeTracker tracker = session.getSession(client);
		
		// Zeroing the previous hashes makes every tile with a non-zero hash count as changed, and
		// the session's tracker is cleared as well.
		if(forceRefresh)
		{
			allocateHashes();
			tracker.clear();
		}
		
		if(pWdgMode)
		{
			encodeBlocks(client, tracker, transform);
		}
		else
		{
			encodeFullFrame(client, transform);
		}
	}

	@Override protected void release()
	{
		// Nothing managed, VP9 implements this.
	}
	
	private void allocateHashes()
	{
		previousHashes = ByteBuffer.allocateDirect(blockDims.dx * blockDims.dy * 8)
				.order(ByteOrder.nativeOrder())
					.asLongBuffer();
	}
	
	private void encodeBlocks(ByteArray client, BlockChangeTracker tracker, ScreenTransform transform)
	{
		// Each branch fills buffer and currentHashes; unsupported input returns before the
		// comparison, leaving the hash buffers unswapped.
		if(transform.frame instanceof Bitmap)
		{
			NstvEncoding.encodeBlocksBitmap(
					format.getValue(),buffer, 
					(Bitmap) transform.frame, 
					transform.rotatedSize.dx, transform.rotatedSize.dy, transform.outputSize.dx, transform.outputSize.dy, 
					blockDims.dx, blockDims.dy, currentHashes, BLOCK_SIZE, transform.mirrored, transform.rotation, transform.flipped);
		}
		else if(transform.frame instanceof ByteBuffer)
		{
			PixelFormat info = new PixelFormat();
			PixelFormat.getPixelFormatInfo(PixelFormat.RGBA_8888, info);
			// A plain ByteBuffer is taken as packed RGBA at 4 bytes per pixel, so a 720-pixel-wide
			// input has 2880-byte rows.
			NstvEncoding.encodeBlocksRgba(
					format.getValue(), buffer, 
					(ByteBuffer) transform.frame, 
					transform.inputSize.dx * info.bytesPerPixel, transform.alignedSize.dx, transform.alignedSize.dy, 
					transform.rotatedSize.dx, transform.rotatedSize.dy, transform.outputSize.dx, transform.outputSize.dy, 
					blockDims.dx, blockDims.dy, currentHashes, BLOCK_SIZE, transform.mirrored, transform.rotation, transform.flipped);
		}
		else if(transform.frame instanceof Image)
		{
			Image image = (Image) transform.frame;
			if(image.getFormat() == PixelFormat.RGBA_8888)
			{
				final Image.Plane[] planes = image.getPlanes();
				Image.Plane plane = planes[0];
				// Image planes may pad rows, so the plane's own row stride is used instead.
				NstvEncoding.encodeBlocksRgba(
						format.getValue(), buffer, 
						plane.getBuffer(), 
						plane.getRowStride(), 
						transform.alignedSize.dx, transform.alignedSize.dy, 
						transform.rotatedSize.dx, transform.rotatedSize.dy, transform.outputSize.dx, transform.outputSize.dy, 
						blockDims.dx, blockDims.dy, currentHashes, BLOCK_SIZE, transform.mirrored, transform.rotation, transform.flipped);
			}
			else
			{
				BlogLogger.warn(this, "Unsupported Image format: "+image.getFormat()+", PixelFormat.RGBA_8888 ("+PixelFormat.RGBA_8888+") required.");
				return;
			}
		}
		else
		{
			BlogLogger.warn(this, "Unsupported imageData type: "+transform.frame.getClass().getSimpleName());
			return;
		}
		
		// Edge tiles are smaller: for 1000x600 the last column is 1000 - 15*64 = 40 wide and the
		// last row 600 - 9*64 = 24 high.
		int lastBlockHeight = transform.outputSize.dy - ((blockDims.dy - 1) * BLOCK_SIZE);
		int lastBlockWidth = transform.outputSize.dx - ((blockDims.dx - 1) * BLOCK_SIZE);
		
		final Deflater deflater = new Deflater(Deflater.BEST_SPEED);
		byte[] compressedBlockBuffer = new byte[format.bytesPerPixel() * BLOCK_SIZE * BLOCK_SIZE];
		int bufferOffset = 0;
		
		int hashOffset = 0;

		// Tiles are walked row by row, matching the order of buffer and the hash array;
		// bufferOffset advances by each tile's real byte size, even for unchanged tiles.
		for(int y = 1; y <= blockDims.dy; y++)
		{
			int h = (y == blockDims.dy ? lastBlockHeight : BLOCK_SIZE);
			for(int x = 1; x <= blockDims.dx; x++)
			{
				int w = (x == blockDims.dx ? lastBlockWidth : BLOCK_SIZE);
				int blockLen = w * h * format.bytesPerPixel();
				long hash = currentHashes.get(hashOffset);
				if(hash != previousHashes.get(hashOffset))
				{
					// A hash the client session already holds is sent as a text reference at the
					// tile's pixel position instead of pixel data.
					if(!tracker.containsCacheId(hash))
					{
						deflater.setInput(buffer, bufferOffset, blockLen);
						deflater.finish();
						int compressedLen = deflater.deflate(compressedBlockBuffer);
						deflater.reset();

						session.sendDrawCommand(client, (x - 1) * BLOCK_SIZE, (y - 1) * BLOCK_SIZE, w, h, format, compressedBlockBuffer, compressedLen, hash);
					}
					else
					{
						session.sendMessage((x - 1) * BLOCK_SIZE, (y - 1) * BLOCK_SIZE, Long.toString(hash), client);
					}
				}
				
				bufferOffset += blockLen;
				hashOffset++;
			}
		}
			
		deflater.end();
		
		// This frame's hashes become the reference for the next frame, and the old buffer is
		// reused for the next frame's hashes, which overwrite it.
		LongBuffer tmp = previousHashes;
		previousHashes = currentHashes;
		currentHashes = tmp;
	}
	
	private void encodeFullFrame(ByteArray client, ScreenTransform transform)
	{
		final PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(PixelFormat.RGBA_8888, info);
		NstvEncoding.encodeBlockRgba(
				format.getValue(), buffer, 
				(ByteBuffer) transform.frame,
				transform.inputSize.dx * info.bytesPerPixel, transform.alignedSize.dx, transform.alignedSize.dy, 
				transform.rotatedSize.dx, transform.rotatedSize.dy, transform.outputSize.dx, transform.outputSize.dy, 
				transform.mirrored, transform.rotation, transform.flipped);
		final Deflater deflater = new Deflater(Deflater.BEST_SPEED);
		deflater.setInput(buffer);
		deflater.finish();
		
		// The whole frame is deflated in one pass and sent at 0,0 with the full size.
		byte[] compressedBlockBuffer = new byte[size.dx * size.dy * format.bytesPerPixel()];
		int compressedLen = deflater.deflate(compressedBlockBuffer);
		deflater.end();
		
		session.sendDrawCommand(client, 0, 0, size.dx, size.dy, format, compressedBlockBuffer, compressedLen, ++frameCounter);
	}

	private static native void nativeEncodeBlocksBitmap(int f, byte[] buffer, Bitmap frame, int srcW, int srcH, int dstW, int dstH, int blocksW, int blocksH, LongBuffer longBuffer, int blockSize, boolean pMirrored, int pRotation, boolean flip);
	private static native void nativeEncodeBlocksRgba(int f, byte[] buffer, ByteBuffer frame, int rowByteSize, int srcW, int srcH, int rotatedW, int rotatedH, int dstW, int dstH, int blocksW, int blocksH, LongBuffer longBuffer, int blockSize, boolean pMirrored, int pRotation, boolean flip);
	private static native void nativeEncodeBlockRgba(int f, byte[] buffer, ByteBuffer frame, int rowByteSize, int srcW, int srcH, int rotatedW, int rotatedH, int dstW, int dstH, boolean pMirrored, int pRotation, boolean flip);

	private static native void nativeInitCrc();
}
