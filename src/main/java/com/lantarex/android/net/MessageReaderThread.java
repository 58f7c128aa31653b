/*
 * Runs a read loop on its own thread. For each message it calls ThinMessage.parse, which returns
 * how many bytes to read next, reads exactly that many, and fires the finished message on
 * messageQueue. An IOException ends the loop and fires disconnectHandler unless setStopped(true)
 * came first.
 */
package com.lantarex.android.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.ValueNotifier;

public class MessageReaderThread extends Thread {
	private DataInputStream input;
	/**
	 * volatile, so a stop requested from another thread is seen by the loop.
	 */
	private volatile boolean stopped = false;
	public ValueNotifier<ThinMessage> messageQueue;
	public Signal disconnectHandler;

	public MessageReaderThread(DataInputStream input)
	{
		super("MessageReader");
		this.messageQueue = new ValueNotifier<ThinMessage>();
		this.disconnectHandler = new Signal();
		this.input = input;
		this.stopped = false;

	}

	@Override
	public void run()
	{
		while (!stopped)
		{
			int frameSize = 0;
			ThinMessage msg = new ThinMessage();
			// The first parse call, with an empty buffer, only moves the state forward and asks
			// for 1 byte: the header size.
			byte[] data = new byte[0];

			try
			{
				// The loop asks for 1 byte, then the header, then the payload. It ends at 0 when
				// the message is complete or at -1 when the frame is rejected.
				while ((frameSize = msg.parse(data)) > 0)
				{
					if (frameSize > 100000)
						BlogLogger.warn(this, "Reading large message (" + frameSize + " bytes)");
					data = readFrame(frameSize);
					if (frameSize > 100000)
						BlogLogger.warn(this, "Finished reading large message (" + frameSize + " bytes)");
				}

				// A rejected frame is dropped without notice and the loop starts a new message.
				if (frameSize == 0)
					messageQueue.fire(msg);
			}
			catch (IOException ex)
			{
				BlogLogger.error(this, "MessageReader had an IOException: " + ex.getMessage());
				if (!stopped)
					disconnectHandler.fire();
				// Set even after a requested stop, so the loop always exits after an IOException.
				stopped = true;
			}
		}
	}
	
	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
	}

	// Reads the frame in pieces so memory grows only with the bytes actually received.
	private byte[] readFrame(int size) throws IOException
	{
		// Example: 20000 bytes are read as 8192, 8192 and 3616. readFully blocks until each piece
		// arrives or throws at end of stream.
		byte[] chunk = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0)
		{
			int n = Math.min(remaining, chunk.length);
			input.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

}
