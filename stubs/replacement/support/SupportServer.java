/*
 * Plain stand-in for the remote-support server that the com.lantarex SDK connects to: a server that
 * lets a support desk command devices, which this project does not rebuild. It listens with TLS on
 * a free port of 127.0.0.1 under a self-signed certificate (trustOnThisJvm makes this JVM trust it),
 * answers the SDK's gateway request for an issue code and its thin-client session handshake as the
 * SDK's own code reads them, sends on request the messages that start the SDK's jobs, and records
 * every message the SDK sends back. Wire codes and payload forms are the SDK's own (ThinProtocol,
 * ThinMessage, ByteSink, InputReader, StringCodec).
 */
package replacement.support;

import com.lantarex.android.net.ThinMessage;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringCodec;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;
import replacement.Trust;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class SupportServer implements Closeable
{
	public static final String HOST = "127.0.0.1";
	/** The Upgrade values of the SDK's gateway request and of its session. */
	static final String GATEWAY = "ingredi general create gateway session";
	static final String SESSION = "ingredi support desk customer thin";
	private static final char[] PASSWORD = "support".toCharArray();
	private static KeyStore keys;

	/** One message from the SDK; for a thinResponse, the request's id and the EventHeader code. */
	public static class Message
	{
		public final MessageType type;
		public final int responseId;
		public final int format;
		public final byte[] payload;
		boolean taken;

		Message(MessageType type, int responseId, int format, byte[] payload)
		{
			this.type = type;
			this.responseId = responseId;
			this.format = format;
			this.payload = payload;
		}

		public InputReader reader()
		{
			return new InputReader(payload);
		}
	}

	private final SSLServerSocket server;
	private final List<String> issueCodes = Collections.synchronizedList(new ArrayList<String>());
	private final Set<String> gatewayKeys = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> sessionIds = Collections.synchronizedSet(new HashSet<String>());
	private final List<Message> received = new ArrayList<Message>();
	private volatile String refusal;
	private volatile Socket session;
	private volatile boolean quitSent;
	private int sessions;
	private int nextId;
	private int nextAtom;

	public SupportServer() throws IOException, GeneralSecurityException
	{
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore(), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName(HOST));
		daemon(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while (true)
					{
						Socket socket = server.accept();
						// a connection that came as close() ran is not served
						if (server.isClosed())
							socket.close();
						else
							serve(socket);
					}
				}
				catch (IOException closed)
				{
					// close() ends the accepting
				}
			}
		});
	}

	/**
	 * Makes this JVM trust the stand-in: the default TLS context trusts its certificate besides the
	 * usual ones and the others of replacement.Trust, and the default host name check accepts it.
	 * Each call sets both again, as another replacement may have set its own default since.
	 */
	public static synchronized void trustOnThisJvm() throws IOException, GeneralSecurityException
	{
		Trust.add((X509Certificate) keyStore().getCertificate("server"));
	}

	/** A key pair and self-signed certificate for 127.0.0.1, made once by the JDK's keytool. */
	private static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException
	{
		if (keys == null)
		{
			File file = new File(Files.createTempDirectory("support-server").toFile(), "server.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=" + HOST,
					"-ext", "SAN=ip:" + HOST, "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			try
			{
				if (keytool.waitFor() != 0)
					throw new IOException("keytool could not make the certificate.");
			}
			catch (InterruptedException e)
			{
				throw new IOException(e);
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file))
			{
				store.load(in, PASSWORD);
			}
			file.delete();
			file.getParentFile().delete();
			keys = store;
		}
		return keys;
	}

	public int port()
	{
		return server.getLocalPort();
	}

	/** Issue codes the gateway was asked for, in order. */
	public List<String> issueCodes()
	{
		return new ArrayList<String>(issueCodes);
	}

	/** From now on the gateway refuses every issue code with this reason; null accepts them again. */
	public void refuseIssues(String reason)
	{
		refusal = reason;
	}

	/** Waits until count session handshakes (the first connect and each reconnect) have succeeded. */
	public void awaitSessions(int count) throws InterruptedException
	{
		long end = System.nanoTime() + 10_000_000_000L;
		synchronized (received)
		{
			while (sessions < count)
			{
				long left = (end - System.nanoTime()) / 1_000_000;
				if (left <= 0)
					throw new IllegalStateException(sessions + " of " + count + " sessions started.");
				received.wait(left);
			}
		}
	}

	private void serve(final Socket socket)
	{
		daemon(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InputStream in = socket.getInputStream();
					OutputStream out = socket.getOutputStream();
					String upgrade = "";
					// The SDK's CONNECT request: header lines up to an empty one.
					for (String header = line(in); !header.isEmpty(); header = line(in))
						if (header.startsWith("Upgrade: "))
							upgrade = header.substring(9);
					write(out, "HTTP/1.1 101 Switching Protocols\r\nConnection: Upgrade\r\nUpgrade: " + upgrade + "\r\n\r\n");
					if (upgrade.equals(GATEWAY))
						answerGateway(in, out);
					else if (upgrade.equals(SESSION) && handshake(socket, in, out))
						readSession(new DataInputStream(in));
				}
				catch (IOException ended)
				{
					// the SDK closed the connection, or dropConnection() or close() did
				}
				finally
				{
					try
					{
						socket.close();
					}
					catch (IOException ignored)
					{
					}
				}
			}
		});
	}

	/** One line of parameters; the reply holds a new gateway key, or the reason for a refusal. */
	private void answerGateway(InputStream in, OutputStream out) throws IOException
	{
		SortedStringMap params = StringCodec.decodeMap(line(in));
		issueCodes.add(StringCodec.decodeMap(params.get("issue")).get("code_name"));
		SortedStringMap reply = new SortedStringMap();
		String reason = refusal;
		if (reason != null)
		{
			reply.put("reason", reason);
			write(out, "1 Failed\n" + StringCodec.encodeMap(reply) + "\n");
			return;
		}
		String key = "gs" + newId();
		gatewayKeys.add(key);
		reply.put("gskey", key);
		write(out, "0 Successful\n" + StringCodec.encodeMap(reply) + "\n");
	}

	/**
	 * Version 2, so the SDK sends its protocol, session id, locale, "0" and the gateway key. An
	 * empty session id starts a new session; a known one resumes it.
	 */
	private boolean handshake(Socket socket, InputStream in, OutputStream out) throws IOException
	{
		write(out, "2\n");
		line(in);
		String sessionId = line(in);
		line(in);
		line(in);
		String key = line(in);
		if (!gatewayKeys.contains(key) || !(sessionId.isEmpty() || sessionIds.contains(sessionId)))
		{
			write(out, "1 Invalid session key.\n");
			return false;
		}
		if (sessionId.isEmpty())
		{
			sessionId = "s" + newId();
			sessionIds.add(sessionId);
		}
		// the session takes messages from the server before the SDK hears that it is open
		synchronized (received)
		{
			session = socket;
			quitSent = false;
			sessions++;
			received.notifyAll();
		}
		write(out, "0 OK\n" + sessionId + "\n");
		return true;
	}

	private void readSession(DataInputStream in) throws IOException
	{
		while (true)
		{
			int headerSize = in.readUnsignedByte();
			MessageType type = MessageType.fromCode(in.readInt());
			byte[] payload = new byte[in.readInt()];
			int responseId = 0;
			int format = 0;
			if (headerSize > 8)
			{
				responseId = in.readInt();
				format = in.readInt();
			}
			in.readFully(payload);
			// The SDK ends a session with a quit that the server confirms with its own.
			if (type == MessageType.thinControlQuit && !quitSent)
			{
				quitSent = true;
				send(MessageType.thinControlQuit, 0, payload);
			}
			synchronized (received)
			{
				received.add(new Message(type, responseId, format, payload));
				received.notifyAll();
			}
		}
	}

	/** The next message of this type that no earlier call returned. */
	public Message take(MessageType type) throws InterruptedException
	{
		return take(type, -1, null);
	}

	/** Whether a message of this type came that no call has taken yet. */
	public boolean pending(MessageType type)
	{
		synchronized (received)
		{
			for (Message message : received)
				if (!message.taken && message.type == type)
					return true;
			return false;
		}
	}

	public Message response(int id) throws InterruptedException
	{
		return take(MessageType.thinResponse, id, null);
	}

	/**
	 * The answer to the request with this id. pump runs while waiting: the SDK answers system
	 * information requests on the main thread, which a test must let run (idle its looper).
	 */
	public Message response(int id, Runnable pump) throws InterruptedException
	{
		return take(MessageType.thinResponse, id, pump);
	}

	private Message take(MessageType type, int id, Runnable pump) throws InterruptedException
	{
		long end = System.nanoTime() + 10_000_000_000L;
		while (System.nanoTime() < end)
		{
			synchronized (received)
			{
				for (Message message : received)
					if (!message.taken && message.type == type && (id < 0 || message.responseId == id))
					{
						message.taken = true;
						return message;
					}
				received.wait(10);
			}
			if (pump != null)
				pump.run();
		}
		throw new IllegalStateException("No " + type + (id < 0 ? "" : " to request " + id) + " within 10 s.");
	}

	// Jobs. Each request that the SDK answers returns the id that response() takes.

	/**
	 * Asks for a screen update; refresh asks for the whole screen, not only what changed (the SDK
	 * reads the flag as "only what changed").
	 */
	public void requestScreen(boolean refresh) throws IOException
	{
		send(MessageType.thinScreenGetUpdates, 0, new byte[] { (byte) (refresh ? 0 : 1) });
	}

	/** A rep prompt that times out after timeoutSeconds; the answer is the chosen button's number. */
	public int prompt(String text, int timeoutSeconds, String... buttons) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeString(text);
		sink.writeBoolean(true);
		sink.writeInt(timeoutSeconds);
		sink.writeUnsignedByte(buttons.length);
		for (String button : buttons)
			sink.writeString(StringCodec.encodeList(Collections.singletonList(button)));
		return request(MessageType.thinControlShowPrompt, sink);
	}

	/** A chat line from the rep: the text, then a flush that hands it to the session. */
	public void chat(String text) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeUnsignedByte(0);
		sink.writeVariableInt(0);
		sink.writeString(text);
		send(MessageType.thinChatFormatted, 0, sink.toBytes());
		send(MessageType.thinChatFlush, 0, new byte[] { 0 });
	}

	public void pushUrl(String url) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeString(url);
		send(MessageType.thinControlOpenUrl, 0, sink.toBytes());
	}

	public void repJoined() throws IOException
	{
		send(MessageType.thinControlSessionState, 0, new byte[] { 1 });
	}

	public void repLeft() throws IOException
	{
		send(MessageType.thinControlSessionState, 0, new byte[] { 0 });
	}

	/** The system information categories; a positive detail adds the item ids and actions. */
	public int requestSysInfoCategories(int detail) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeUnsignedByte(0);
		sink.writeInt(detail);
		return request(MessageType.thinSysInfoGetCategories, sink);
	}

	/** The data of one subcategory, named "category.subcategory". */
	public int requestSysInfoData(String subcategory) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeUnsignedByte(atom(subcategory));
		return request(MessageType.thinSysInfoGetData, sink);
	}

	/** A system information action ("kill", "uninstall", "clear_data") on one item. */
	public int performAction(String action, String item) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeUnsignedByte(0);
		sink.writeUnsignedByte(atom(action));
		sink.writeUnsignedByte(atom(item));
		return request(MessageType.thinSysInfoPerformAction, sink);
	}

	public int listFiles(String path) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeString(path);
		return request(MessageType.thinFileGetDir, sink);
	}

	public int readFile(String path, int offset, int count) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeString(path);
		sink.writeInt(offset);
		sink.writeInt(count);
		return request(MessageType.thinFileGetFile, sink);
	}

	public int writeFile(String path, int offset, byte[] data) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeString(path);
		sink.writeInt(offset);
		sink.writeBytes(data);
		return request(MessageType.thinFilePutFile, sink);
	}

	public int renameFile(String path, String newName) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeString(path);
		sink.writeString(newName);
		return request(MessageType.thinFileRename, sink);
	}

	public int deleteFile(String path) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeString(path);
		return request(MessageType.thinFileRemove, sink);
	}

	/** Whiteboard: the rep's strokes, each begun, drawn and ended, can be undone or all cleared. */
	public void beginStroke() throws IOException
	{
		send(MessageType.thinWhiteboardBeginStroke, 0, new byte[] { 0 });
	}

	/**
	 * A shape of the stroke: thinWhiteboardDrawPoint with x, y; DrawLine, DrawRectangle and
	 * DrawEllipse with x1, y1, x2, y2.
	 */
	public void draw(MessageType shape, int color, int weight, int... coordinates) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeInt(color);
		sink.writeUnsignedByte(weight);
		for (int coordinate : coordinates)
			sink.writeVariableInt(coordinate);
		send(shape, 0, sink.toBytes());
	}

	public void endStroke() throws IOException
	{
		send(MessageType.thinWhiteboardEndStroke, 0, new byte[0]);
	}

	public void undoStroke() throws IOException
	{
		send(MessageType.thinWhiteboardUndo, 0, new byte[] { 0 });
	}

	public void clearWhiteboard() throws IOException
	{
		send(MessageType.thinWhiteboardClear, 0, new byte[0]);
	}

	/** Cuts the session's connection without a quit, as a network loss does; the SDK reconnects. */
	public void dropConnection() throws IOException
	{
		session.close();
	}

	/** Ends the session from the server's side with a message. */
	public void endSession(String message) throws IOException
	{
		ByteSink sink = new ByteSink();
		sink.writeString(message);
		quitSent = true;
		send(MessageType.thinControlQuit, 0, sink.toBytes());
	}

	@Override
	public void close() throws IOException
	{
		server.close();
		if (session != null)
			session.close();
	}

	private int request(MessageType type, ByteSink payload) throws IOException
	{
		int id = newId();
		send(type, id, payload.toBytes());
		return id;
	}

	/** Names a string by a one-byte atom index, as the SDK reads system information ids. */
	private int atom(String value) throws IOException
	{
		int index;
		synchronized (this)
		{
			index = 1 + nextAtom++ % 255;
		}
		ByteSink sink = new ByteSink();
		sink.writeUnsignedByte(index);
		sink.writeString(value);
		send(MessageType.thinControlSetAtom, 0, sink.toBytes());
		return index;
	}

	private void send(MessageType type, int responseId, byte[] payload) throws IOException
	{
		Socket socket = session;
		if (socket == null)
			throw new IOException("No session is connected.");
		byte[] bytes = new ThinMessage(type, responseId, payload, null).serialize();
		synchronized (socket)
		{
			socket.getOutputStream().write(bytes);
			socket.getOutputStream().flush();
		}
	}

	private synchronized int newId()
	{
		return ++nextId;
	}

	/** One line up to "\n", without it or a "\r" before it; read byte by byte so nothing after it is taken. */
	private static String line(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read())
		{
			if (b < 0)
				throw new IOException("Connection ended.");
			bytes.write(b);
		}
		String line = bytes.toString("UTF-8");
		return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
	}

	private static void write(OutputStream out, String text) throws IOException
	{
		out.write(text.getBytes("UTF-8"));
		out.flush();
	}

	private static void daemon(Runnable work)
	{
		Thread thread = new Thread(work, "SupportServer");
		thread.setDaemon(true);
		thread.start();
	}
}
