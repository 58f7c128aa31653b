package com.lantarex.android.common.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.ArrayMap;

import com.lantarex.android.net.ClientEnvironmentSender;
import com.lantarex.android.net.ThinMessage;
import com.lantarex.android.net.ThinProtocol.ErrorCode;
import com.lantarex.android.net.ThinProtocol.EventHeader;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.net.thinfile.ThinFileCommandHandler;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;
import com.lantarex.android.util.signal.AbstractSink;
import com.lantarex.android.util.signal.SignalQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class LantarexFileSystemTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ClientEnvironmentSender client = new ClientEnvironmentSender();
	private final List<byte[]> sent = new CopyOnWriteArrayList<byte[]>();
	private int responseFormat;

	@Before
	public void mountFolder() throws Exception
	{
		File docs = folder.newFolder("docs");
		Files.write(new File(docs, "a.txt").toPath(), "hello world".getBytes("UTF-8"));
		ArrayMap<String, File> mounts = new ArrayMap<String, File>();
		mounts.put("Docs", docs);
		SignalQueue queue = new SignalQueue();
		new LocalFileSystemHandler(mounts, new ThinFileCommandHandler(client), queue);
		client.dataEvents.subscribe(queue, new AbstractSink<byte[]>()
		{
			@Override
			public void receive(byte[] message)
			{
				sent.add(message);
			}
		});
	}

	/** Sends a request and returns the reply's payload; responseFormat tells how to read it. */
	private InputReader request(MessageType type, String path, Integer... numbers) throws Exception
	{
		ByteSink payload = new ByteSink();
		payload.writeString(path);
		for (Integer number : numbers)
			payload.writeInt(number);
		sent.clear();
		client.dispatchMessage(new ThinMessage(type, 9, payload.toBytes(), null));
		InputReader reply = new InputReader(sent.get(0));
		assertEquals(16, reply.readUnsignedByte());
		assertEquals(MessageType.thinResponse.getCode(), reply.readInt());
		reply.readInt();
		assertEquals(9, reply.readInt());
		responseFormat = reply.readInt();
		return reply;
	}

	@Test
	public void listingAndReadingGoThroughTheMounts() throws Exception
	{
		InputReader roots = request(MessageType.thinFileGetDir, "/");
		assertEquals(EventHeader.RESPONSE_RAW.getCode(), responseFormat);
		assertEquals(1, roots.readVariableInt());
		assertEquals("Docs", roots.readString());
		assertTrue((roots.readVariableInt() & 8) != 0);

		InputReader files = request(MessageType.thinFileGetDir, "/Docs");
		assertEquals(1, files.readVariableInt());
		assertEquals("a.txt", files.readString());
		files.readVariableInt();
		assertEquals(11, files.readInt());

		InputReader tail = request(MessageType.thinFileGetFile, "/Docs/a.txt", 6, 100);
		assertArrayEquals("world".getBytes("UTF-8"), tail.readBytes());
		assertEquals(0, request(MessageType.thinFileGetFile, "/Docs/a.txt", 50, 10).readBytes().length);
	}

	@Test
	public void pathsLeavingTheMountsAreRefused() throws Exception
	{
		InputReader refused = request(MessageType.thinFileGetDir, "/Docs/../..");
		assertEquals(EventHeader.RESPONSE_ERRORCODE.getCode(), responseFormat);
		assertEquals(ErrorCode.EACCES.getCode(), refused.readInt());
	}
}
