package com.lantarex.android.net;

import com.lantarex.android.util.BlogLogger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes serialized messages to the socket on its own thread, in the order they were queued.
 */
public class MessageWriter extends Thread
{
	private final DataOutputStream output;
	private final LinkedBlockingQueue<byte[]> pending = new LinkedBlockingQueue<byte[]>();
	private volatile boolean stopped = false;

	public MessageWriter(DataOutputStream output)
	{
		super("MessageWriter");
		this.output = output;
	}

	public void enqueue(byte[] message)
	{
		pending.add(message);
	}

	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
	}

	@Override
	public void run()
	{
		try
		{
			while (!stopped)
			{
				byte[] message = pending.poll(200, TimeUnit.MILLISECONDS);
				if (message == null)
					continue;
				output.write(message);
				if (pending.isEmpty())
					output.flush();
			}
		}
		catch (IOException | InterruptedException ex)
		{
			BlogLogger.error(this, "MessageWriter stopped: " + ex.getMessage());
		}
	}
}
