package com.lantarex.android.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lantarex.android.net.ThinMessage;
import com.lantarex.android.net.ThinProtocol.EventHeader;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.sdk.AbstractLantarexSessionDelegate;
import com.lantarex.android.sdk.PromptSelection;
import com.lantarex.android.util.StringCodec;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class LantarexSessionEventsTest
{
	static class Delegate extends AbstractLantarexSessionDelegate
	{
		final CountDownLatch connected = new CountDownLatch(1);
		final CountDownLatch chat = new CountDownLatch(1);
		final CountDownLatch prompt = new CountDownLatch(1);
		volatile String chatText;
		volatile String promptText;
		volatile List<String> buttons;
		volatile PromptSelection selection;

		@Override public void sessionDidConnect() { connected.countDown(); }

		@Override public void didReceiveChatMessage(String message)
		{
			chatText = message;
			chat.countDown();
		}

		@Override public void showPrompt(String message, List<String> options, int icon, PromptSelection result)
		{
			promptText = message;
			buttons = options;
			selection = result;
			prompt.countDown();
		}
	}

	@Test
	public void chatAndPromptsGoBetweenServerAndDelegate() throws Exception
	{
		final Application app = ApplicationProvider.getApplicationContext();
		final Delegate delegate = new Delegate();
		try (final LantarexTestServer server = new LantarexTestServer())
		{
			LantarexSessionImpl session = new LantarexSessionImpl(app, "client", LantarexTestServer.HOST, server.port(), delegate,
					new SysInfoProvider(app, delegate), new SpecialActionProvider(delegate))
			{
				@Override
				AbstractSessionCore createCore(String key)
				{
					return new LantarexTestServer.Core(app, server.port(), key)
					{
						@Override
						protected void onAuthenticated()
						{
							super.onAuthenticated();
							wireSession(this);
						}
					};
				}
			};
			server.acceptSession("S1");
			session.connectSession("KEY-1");
			assertEquals("KEY-1", server.handshake.get(4));
			assertTrue(delegate.connected.await(5, TimeUnit.SECONDS));
			assertTrue(session.isSessionConnected());

			ByteSink formatted = new ByteSink();
			formatted.writeUnsignedByte(0);
			formatted.writeVariableInt(0);
			formatted.writeString("Hello");
			server.send(new ThinMessage(MessageType.thinChatFormatted, formatted.toBytes()));
			server.send(new ThinMessage(MessageType.thinChatFlush, new byte[] { 0 }));
			assertTrue(delegate.chat.await(5, TimeUnit.SECONDS));
			assertEquals("Hello", delegate.chatText);

			ByteSink prompt = new ByteSink();
			prompt.writeString("Allow control?");
			prompt.writeBoolean(true);
			prompt.writeInt(30);
			prompt.writeUnsignedByte(2);
			prompt.writeString(StringCodec.encodeList(Collections.singletonList("Yes")));
			prompt.writeString(StringCodec.encodeList(Collections.singletonList("No")));
			server.send(new ThinMessage(MessageType.thinControlShowPrompt, 7, prompt.toBytes(), null));
			assertTrue(delegate.prompt.await(5, TimeUnit.SECONDS));
			assertEquals("Allow control?", delegate.promptText);
			assertEquals(Arrays.asList("Yes", "No"), delegate.buttons);

			delegate.selection.buttonSelected(1);
			DataInputStream answer = server.read(MessageType.thinResponse);
			assertEquals(7, server.responseId);
			assertEquals(EventHeader.RESPONSE_INT.getCode(), server.responseFormat);
			assertEquals(1, answer.readInt());

			session.sendChat("Thanks");
			DataInputStream chat = server.read(MessageType.thinChatSimple);
			assertFalse(chat.readBoolean());
			assertEquals("Thanks", new InputReader(chat.readAllBytes()).readString());

			server.send(new ThinMessage(MessageType.thinControlQuit, new byte[] { 0 }));
		}
	}
}
