/*
 * Wraps the byte array in a DataInputStream, so big-endian numbers, flags, variable ints and
 * length-prefixed blocks come off in the order they were written; available counts the unread
 * bytes and bounds each block.
 */
package com.lantarex.android.util.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the forms that ByteSink writes. Reading past the end throws an EOFException.
 */
public class InputReader
{
	private final ByteArrayInputStream bytes;
	private final DataInputStream in;

	public InputReader(byte[] data)
	{
		bytes = new ByteArrayInputStream(data);
		in = new DataInputStream(bytes);
	}

	public int available()
	{
		return bytes.available();
	}

	public int readInt() throws IOException
	{
		return in.readInt();
	}

	/** A presence flag, then the int when there is one. */
	public Integer readNullableInt() throws IOException
	{
		return in.readBoolean() ? Integer.valueOf(in.readInt()) : null;
	}

	public int readUnsignedByte() throws IOException
	{
		return in.readUnsignedByte();
	}

	public int readUnsignedShort() throws IOException
	{
		return in.readUnsignedShort();
	}

	public long readLong() throws IOException
	{
		return in.readLong();
	}

	public boolean readBoolean() throws IOException
	{
		return in.readBoolean();
	}

	public int readVariableInt() throws IOException
	{
		int value = 0;
		// Up to five bytes are read, at shifts 0, 7, 14, 21 and 28, and each adds its low seven
		// bits at its shift; for example bytes 0xAC 0x02 give 0x2C | (2 << 7) = 300.
		for (int shift = 0; shift < 35; shift += 7)
		{
			int b = in.readUnsignedByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0)
				return value;
		}
		// Reached only when the fifth byte still has its high bit set.
		throw new IOException("Variable int is too long.");
	}

	public byte[] readBytes() throws IOException
	{
		int length = readVariableInt();
		// A negative length, which the fifth variable-int byte can produce, or a length beyond the
		// unread bytes is rejected before any array is allocated.
		if (length < 0 || length > available())
			throw new IOException("Byte block of " + length + " bytes exceeds the payload.");
		byte[] data = new byte[length];
		in.readFully(data);
		return data;
	}

	public String readString() throws IOException
	{
		return new String(readBytes(), "UTF-8");
	}
}
