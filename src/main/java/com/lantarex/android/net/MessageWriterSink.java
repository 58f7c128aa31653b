package com.lantarex.android.net;

import com.lantarex.android.util.signal.AbstractSink;

/**
 * Hands each outgoing message of the client to the writer thread.
 */
public class MessageWriterSink extends AbstractSink<byte[]>
{
	private final MessageWriter writer;

	public MessageWriterSink(MessageWriter writer)
	{
		this.writer = writer;
	}

	@Override
	public void receive(byte[] message)
	{
		writer.enqueue(message);
	}
}
