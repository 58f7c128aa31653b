/*
 * Replacement for the native library "nstv_encoding" that NstvEncoder loaded and that is not part
 * of this project: it renders a frame into the encoder's pixel buffer, block by block, and hashes
 * each block. Plain Java (java.util.zip.CRC32); NstvEncoder itself deflates the blocks.
 */
package com.lantarex.android.common.android.screensharing.encoding;

import android.graphics.Bitmap;

import com.lantarex.android.net.ThinProtocol.ScreenFormat;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.util.zip.CRC32;

final class NstvEncoding
{
	/** Colour of an input pixel as 0xAARRGGBB. */
	private interface Pixels
	{
		int argb(int x, int y);
	}

	private NstvEncoding() { }

	static void encodeBlocksBitmap(int format, byte[] buffer, Bitmap frame, int rotatedW, int rotatedH, int dstW, int dstH,
			int blocksW, int blocksH, LongBuffer hashes, int blockSize, boolean mirrored, int rotation, boolean flip)
	{
		int inW = frame.getWidth();
		int inH = frame.getHeight();
		final int[] argb = new int[inW * inH];
		frame.getPixels(argb, 0, inW, 0, 0, inW, inH);
		final int stride = inW;
		encodeBlocks(format, buffer, new Pixels()
		{
			@Override
			public int argb(int x, int y)
			{
				return argb[y * stride + x];
			}
		}, inW, inH, rotatedW, rotatedH, dstW, dstH, blocksW, blocksH, hashes, blockSize, mirrored, rotation, flip);
	}

	static void encodeBlocksRgba(int format, byte[] buffer, ByteBuffer frame, int rowByteSize, int inW, int inH, int rotatedW, int rotatedH,
			int dstW, int dstH, int blocksW, int blocksH, LongBuffer hashes, int blockSize, boolean mirrored, int rotation, boolean flip)
	{
		encodeBlocks(format, buffer, rgba(frame, rowByteSize), inW, inH, rotatedW, rotatedH, dstW, dstH,
				blocksW, blocksH, hashes, blockSize, mirrored, rotation, flip);
	}

	/** The whole output picture, row by row, with no blocks and no hash. */
	static void encodeBlockRgba(int format, byte[] buffer, ByteBuffer frame, int rowByteSize, int inW, int inH, int rotatedW, int rotatedH,
			int dstW, int dstH, boolean mirrored, int rotation, boolean flip)
	{
		render(format, buffer, 0, rgba(frame, rowByteSize), inW, inH, rotatedW, rotatedH, dstW, dstH, 0, 0, dstW, dstH, mirrored, rotation, flip);
	}

	private static Pixels rgba(final ByteBuffer frame, final int rowByteSize)
	{
		return new Pixels()
		{
			@Override
			public int argb(int x, int y)
			{
				int i = frame.position() + y * rowByteSize + x * 4;
				return (frame.get(i + 3) & 0xFF) << 24 | (frame.get(i) & 0xFF) << 16 | (frame.get(i + 1) & 0xFF) << 8 | (frame.get(i + 2) & 0xFF);
			}
		};
	}

	/**
	 * Writes the blocks one after another in row-major block order, each w*h pixels; the last
	 * column and row of blocks hold the remainder. Each block's hash is its CRC32 with the block's
	 * byte length above it, so no hash is 0.
	 */
	private static void encodeBlocks(int format, byte[] buffer, Pixels pixels, int inW, int inH, int rotatedW, int rotatedH, int dstW, int dstH,
			int blocksW, int blocksH, LongBuffer hashes, int blockSize, boolean mirrored, int rotation, boolean flip)
	{
		CRC32 crc = new CRC32();
		int offset = 0;
		int index = 0;
		for (int by = 0; by < blocksH; by++)
		{
			int h = Math.min(blockSize, dstH - by * blockSize);
			for (int bx = 0; bx < blocksW; bx++)
			{
				int w = Math.min(blockSize, dstW - bx * blockSize);
				int length = render(format, buffer, offset, pixels, inW, inH, rotatedW, rotatedH, dstW, dstH,
						bx * blockSize, by * blockSize, w, h, mirrored, rotation, flip);
				crc.reset();
				crc.update(buffer, offset, length);
				hashes.put(index++, ((long) length << 32) | crc.getValue());
				offset += length;
			}
		}
	}

	/**
	 * Writes the output rectangle at x0, y0 of size w by h into buffer at offset and returns its
	 * byte length. Each output pixel is scaled to the rotated picture, mirrored and flipped there,
	 * then turned back by rotation degrees clockwise to find its input pixel.
	 */
	private static int render(int format, byte[] buffer, int offset, Pixels pixels, int inW, int inH, int rotatedW, int rotatedH,
			int dstW, int dstH, int x0, int y0, int w, int h, boolean mirrored, int rotation, boolean flip)
	{
		int bytesPerPixel = ScreenFormat.fromValue(format).bytesPerPixel();
		int out = offset;
		for (int y = y0; y < y0 + h; y++)
		{
			int ry = (int) ((long) y * rotatedH / dstH);
			if (flip) ry = rotatedH - 1 - ry;
			for (int x = x0; x < x0 + w; x++)
			{
				int rx = (int) ((long) x * rotatedW / dstW);
				if (mirrored) rx = rotatedW - 1 - rx;
				int ix, iy;
				switch (rotation)
				{
				case 90: ix = ry; iy = inH - 1 - rx; break;
				case 180: ix = inW - 1 - rx; iy = inH - 1 - ry; break;
				case 270: ix = inW - 1 - ry; iy = rx; break;
				default: ix = rx; iy = ry; break;
				}
				int c = pixels.argb(ix, iy);
				int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
				if (bytesPerPixel == 4)
				{
					buffer[out++] = (byte) r;
					buffer[out++] = (byte) g;
					buffer[out++] = (byte) b;
					buffer[out++] = (byte) (c >>> 24);
				}
				else if (bytesPerPixel == 2)
				{
					int rgb565 = (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3);
					buffer[out++] = (byte) rgb565;
					buffer[out++] = (byte) (rgb565 >> 8);
				}
				else
					buffer[out++] = (byte) ((r >> 6) << 4 | (g >> 6) << 2 | (b >> 6));
			}
		}
		return out - offset;
	}
}
