package com.lantarex.android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;
import com.lantarex.android.util.signal.AbstractSink;
import com.lantarex.android.util.signal.SignalQueue;
import com.lantarex.android.util.signal.ValueNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class LantarexThinMessageTest
{
	private final SignalQueue queue = new SignalQueue();

	private <T> List<T> record(ValueNotifier<T> notifier)
	{
		final List<T> values = new CopyOnWriteArrayList<T>();
		notifier.subscribe(queue, new AbstractSink<T>()
		{
			@Override
			public void receive(T value)
			{
				values.add(value);
			}
		});
		return values;
	}

	@Test
	public void writtenMessagesAreReadBackAndDispatched() throws Exception
	{
		ClientEnvironmentSender writer = new ClientEnvironmentSender();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		List<byte[]> written = record(writer.dataEvents);
		writer.sendControlQuit("bye");
		ByteSink atoms = new ByteSink();
		writer.writeAtom(atoms, "device".getBytes("UTF-8"));
		writer.writeAtom(atoms, "device".getBytes("UTF-8"));
		// The second atom is a cache hit: only one thinControlSetAtom goes out.
		assertEquals(2, written.size());
		for (byte[] message : written)
			wire.write(message);

		final ClientEnvironmentSender reader = new ClientEnvironmentSender();
		List<String> quits = record(reader.stringEvents);
		List<byte[]> replies = record(reader.dataEvents);
		MessageReaderThread thread = new MessageReaderThread(new DataInputStream(new ByteArrayInputStream(wire.toByteArray())));
		List<ThinMessage> received = record(thread.messageQueue);
		thread.messageQueue.subscribe(queue, new AbstractSink<ThinMessage>()
		{
			@Override
			public void receive(ThinMessage message)
			{
				reader.dispatchMessage(message);
			}
		});
		CountDownLatch ended = new CountDownLatch(1);
		thread.disconnectHandler.subscribe(queue, ended::countDown);
		thread.start();
		assertTrue(ended.await(5, TimeUnit.SECONDS));

		assertEquals(MessageType.thinControlQuit, received.get(0).getType());
		assertEquals(MessageType.thinControlSetAtom, received.get(1).getType());
		assertEquals(2, received.size());
		assertEquals("bye", quits.get(0));
		InputReader atomRefs = new InputReader(atoms.toBytes());
		assertArrayEquals("device".getBytes("UTF-8"), reader.readAtomBytes(atomRefs));
		assertArrayEquals("device".getBytes("UTF-8"), reader.readAtomBytes(atomRefs));
		// A quit from the server is answered with a quit.
		assertEquals(1, replies.size());
		assertEquals(MessageType.thinControlQuit.getCode(), ByteBuffer.wrap(replies.get(0), 1, 4).getInt());
	}
}
