package com.lantarex.android.util.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Builds a thin protocol payload. Numbers are big-endian; strings are UTF-8 and, like byte
 * blocks, carry a variable-int length before their bytes. InputReader reads the same forms.
 */
public class ByteSink
{
	private final ByteArrayOutputStream bytes;
	private final DataOutputStream out;

	public ByteSink()
	{
		this(32);
	}

	public ByteSink(int capacity)
	{
		bytes = new ByteArrayOutputStream(capacity);
		out = new DataOutputStream(bytes);
	}

	public void writeInt(int value) throws IOException
	{
		out.writeInt(value);
	}

	public void writeByte(int value) throws IOException
	{
		out.writeByte(value);
	}

	public void writeUnsignedByte(int value) throws IOException
	{
		out.writeByte(value & 0xFF);
	}

	public void writeUnsignedShort(int value) throws IOException
	{
		out.writeShort(value & 0xFFFF);
	}

	public void writeBoolean(boolean value) throws IOException
	{
		out.writeBoolean(value);
	}

	/** Seven bits a byte, lowest group first; the high bit marks that another byte follows. */
	public void writeVariableInt(int value) throws IOException
	{
		while ((value & ~0x7F) != 0)
		{
			out.writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		out.writeByte(value);
	}

	public void writeString(String value) throws IOException
	{
		writeBytes(value.getBytes("UTF-8"));
	}

	/** A presence flag, then the string when there is one. */
	public void writeNullableString(String value) throws IOException
	{
		writeBoolean(value != null);
		if (value != null)
			writeString(value);
	}

	public void writeBytes(byte[] data) throws IOException
	{
		writeByteRange(data, data.length);
	}

	/** The first length bytes of data, as a byte block. */
	public void writeByteRange(byte[] data, int length) throws IOException
	{
		writeVariableInt(length);
		out.write(data, 0, length);
	}

	/** The buffer's remaining bytes, as a byte block; the buffer's position is left as it was. */
	public void writeBuffer(ByteBuffer buffer) throws IOException
	{
		ByteBuffer view = buffer.duplicate();
		byte[] data = new byte[view.remaining()];
		view.get(data);
		writeBytes(data);
	}

	/** Raw bytes, with no length. */
	public void write(byte[] data) throws IOException
	{
		out.write(data);
	}

	public int size()
	{
		return out.size();
	}

	public byte[] toBytes()
	{
		return bytes.toByteArray();
	}
}
