/*
 * Plays the server end of a session on a loopback socket. acceptSession accepts one connection on
 * a background thread, writes a first line, reads five handshake lines into handshake and answers
 * with an OK line and the session id. send and read then frame messages on that same connection,
 * so both need acceptSession to have accepted first. read also stores the response id and format
 * of long headers in fields the test reads afterwards. Core overrides the session core's socket
 * opening with a plain Socket, and gives the core no system information and no special actions.
 */
package com.lantarex.android.sdk.session;

import android.content.Context;

import com.lantarex.android.common.android.client.ClientErrors;
import com.lantarex.android.common.android.touch.AndroidTouchPlatform;
import com.lantarex.android.common.appliance.ApplianceConnector.ConnectionStreams;
import com.lantarex.android.net.ThinMessage;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.scccommon.SpecialActionHandler;
import com.lantarex.android.scccommon.address.SessionAddress;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A support server on this machine for the session tests. Sessions reach it over plain TCP
 * (LantarexTestServer.Core) where the product opens TLS; the handshake and messages are the SDK's.
 */
class LantarexTestServer implements Closeable
{
	static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	/**
	 * Port 0 lets the system choose a free port, which port() reports; the socket listens only on
	 * the loopback address, with a backlog of 5.
	 */
	final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
	final List<String> handshake = new ArrayList<String>();
	/**
	 * Set by read only for headers longer than 8 bytes; after a shorter header they keep the
	 * previous message's values.
	 */
	int responseId;
	int responseFormat;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	LantarexTestServer() throws IOException { }

	int port()
	{
		return server.getLocalPort();
	}

	/** Accepts one session and answers its handshake with sessionId. */
	Future<Void> acceptSession(final String sessionId)
	{
		// Each call starts a new single-thread executor. The returned Future completes once the
		// answer is flushed, or fails with the IOException from accept or the reads. socket, in
		// and out are set on that thread, so send and read work only after it has accepted.
		return Executors.newSingleThreadExecutor().submit(() -> {
			socket = server.accept();
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			// The server writes its line first, then blocks until exactly five client lines have
			// come in; the test checks the key at index 4.
			out.write("2\n".getBytes("UTF-8"));
			out.flush();
			for (int i = 0; i < 5; i++)
				handshake.add(in.readLine());
			// The answer is two lines: the OK status, then the session id passed to acceptSession.
			out.write(("0 OK\n" + sessionId + "\n").getBytes("UTF-8"));
			out.flush();
			return null;
		});
	}

	void send(ThinMessage message) throws IOException
	{
		out.write(message.serialize());
		out.flush();
	}

	/** Skips the client's messages up to the next one of the given type and returns its payload. */
	DataInputStream read(MessageType type) throws IOException
	{
		// A frame is one unsigned header-size byte, the message code and the payload length, then
		// a response id and format when the header size is above 8, then the payload. Frames of
		// other types are read in full and dropped so the stream stays aligned. The loop blocks
		// until a match arrives and throws once the stream ends.
		while (true)
		{
			int headerSize = in.readUnsignedByte();
			int code = in.readInt();
			byte[] data = new byte[in.readInt()];
			if (headerSize > 8)
			{
				responseId = in.readInt();
				responseFormat = in.readInt();
			}
			in.readFully(data);
			if (code == type.getCode())
				return new DataInputStream(new ByteArrayInputStream(data));
		}
	}

	/**
	 * Closes only the accepted connection; the listening socket stays open, so acceptSession can
	 * take another one.
	 */
	void dropClient() throws IOException
	{
		socket.close();
	}

	@Override
	public void close() throws IOException
	{
		// socket is still null if no client was ever accepted.
		if (socket != null)
			socket.close();
		server.close();
	}

	/** A session core that connects without TLS and offers no special actions. */
	static class Core extends AbstractSessionCore
	{
		Core(Context context, int port, String key)
		{
			super(new AndroidTouchPlatform(context), context, new SessionAddress(HOST, port, "test", key));
		}

		@Override
		protected void openSocket(String addr, int port, String company, String extra) throws ClientErrors.WrappedException
		{
			try
			{
				ConnectionStreams streams = new ConnectionStreams();
				streams.socket = new Socket(addr, port);
				streams.input = new DataInputStream(streams.socket.getInputStream());
				streams.output = new DataOutputStream(streams.socket.getOutputStream());
				socketStreams = streams;
			}
			catch (IOException e)
			{
				throw new ClientErrors.WrappedException(e);
			}
		}

		@Override
		protected com.lantarex.android.scccommon.sysinfo.SysInfoProvider getSysInfoProvider()
		{
			return null;
		}

		@Override
		protected com.lantarex.android.scccommon.SpecialActionProvider createActionProvider()
		{
			// A constructor reference, so each call yields a new empty list of handlers.
			return ArrayList<SpecialActionHandler>::new;
		}
	}
}
