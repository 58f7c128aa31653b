package com.lantarex.android.common.android.screensharing.encoding;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lantarex.android.common.android.screensharing.ScreenTransform;
import com.lantarex.android.net.ClientEnvironmentSender;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.net.ThinProtocol.ScreenFormat;
import com.lantarex.android.net.thinfile.ThinChannelRegistry;
import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.io.InputReader;
import com.lantarex.android.util.signal.AbstractSink;
import com.lantarex.android.util.signal.SignalQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Inflater;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class LantarexNstvEncoderTest
{
	private final List<byte[]> sent = new CopyOnWriteArrayList<byte[]>();
	private final NstvEncoder encoder;

	public LantarexNstvEncoderTest()
	{
		ClientEnvironmentSender client = new ClientEnvironmentSender();
		client.dataEvents.subscribe(new SignalQueue(), new AbstractSink<byte[]>()
		{
			@Override
			public void receive(byte[] message)
			{
				sent.add(message);
			}
		});
		encoder = new NstvEncoder(new ThinChannelRegistry(client));
	}

	/** Encodes one frame and returns the payloads of the messages of the given type it sent. */
	private int encode(Bitmap frame, MessageType type, List<InputReader> payloads) throws Exception
	{
		sent.clear();
		ScreenTransform transform = new ScreenTransform();
		transform.setFrame(frame, frame.getWidth(), frame.getHeight());
		encoder.encode(ArrayUtils.EMPTY, transform, true, ScreenFormat.thinScreenFormat16z, false);
		int count = 0;
		for (byte[] message : sent)
		{
			InputReader reader = new InputReader(message);
			int headerSize = reader.readUnsignedByte();
			int code = reader.readInt();
			for (int i = 4; i < headerSize; i++)
				reader.readUnsignedByte();
			if (code == type.getCode())
			{
				count++;
				if (payloads != null)
					payloads.add(reader);
			}
		}
		return count;
	}

	@Test
	public void blocksAreSentOnceThenReferencedFromTheCache() throws Exception
	{
		// 80 x 70 pixels are 2 x 2 blocks of at most 64 x 64.
		Bitmap red = Bitmap.createBitmap(80, 70, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap marked = red.copy(Bitmap.Config.ARGB_8888, true);
		marked.setPixel(3, 3, Color.BLUE);

		List<InputReader> updates = new CopyOnWriteArrayList<InputReader>();
		assertEquals(4, encode(red, MessageType.thinScreenUpdate, updates));
		InputReader first = updates.get(0);
		first.readUnsignedByte();
		assertEquals(0, first.readInt());
		assertEquals(0, first.readInt());
		assertEquals(64, first.readInt());
		assertEquals(64, first.readInt());
		assertEquals(ScreenFormat.thinScreenFormat16z.getValue(), first.readUnsignedByte());
		first.readBytes();
		Inflater inflater = new Inflater();
		inflater.setInput(first.readBytes());
		byte[] pixels = new byte[64 * 64 * 2 + 1];
		assertEquals(64 * 64 * 2, inflater.inflate(pixels));
		// Red in RGB 565, low byte first.
		assertEquals(0x00, pixels[0] & 0xFF);
		assertEquals(0xF8, pixels[1] & 0xFF);

		assertEquals(0, encode(red, MessageType.thinScreenUpdate, null));
		assertEquals(1, encode(marked, MessageType.thinScreenUpdate, null));
		assertEquals(1, encode(red, MessageType.thinScreenUpdateCache, null));
		assertEquals(0, encode(red, MessageType.thinScreenUpdate, null));
	}
}
