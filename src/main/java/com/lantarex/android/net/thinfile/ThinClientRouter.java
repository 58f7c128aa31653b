package com.lantarex.android.net.thinfile;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.MessageRouter;
import com.lantarex.android.net.protocol.ChatEvents.ChatDisableLink;
import com.lantarex.android.net.protocol.ChatEvents.ChatFlush;
import com.lantarex.android.net.protocol.ChatEvents.ChatFormatted;
import com.lantarex.android.net.protocol.ChatEvents.ChatLink;
import com.lantarex.android.net.protocol.ChatEvents.ChatMemberTyping;
import com.lantarex.android.net.protocol.ChatEvents.ChatSimple;
import com.lantarex.android.net.protocol.ChatEvents.ChatStatus;

/**
 * The chat side of a session: the incoming chat messages, each routed to its reader, and the
 * writer for outgoing chat text.
 */
public class ThinClientRouter
{
	public final ChatDisableLink chatDisableLink;
	public final ChatFlush chatFlush;
	public final ChatStatus chatStatus;
	public final ChatLink chatLink;
	public final ChatMemberTyping chatMemberTyping;
	public final ChatFormatted chatFormatted;
	public final ChatSimple chatSimple;

	public ThinClientRouter(AbstractThinClient client)
	{
		chatDisableLink = new ChatDisableLink(client);
		chatFlush = new ChatFlush(client);
		chatStatus = new ChatStatus(client);
		chatLink = new ChatLink(client);
		chatMemberTyping = new ChatMemberTyping(client);
		chatFormatted = new ChatFormatted(client);
		chatSimple = new ChatSimple(client);

		MessageRouter router = new MessageRouter();
		client.addObserver(router);
		router.registerHandler(chatDisableLink);
		router.registerHandler(chatFlush);
		router.registerHandler(chatStatus);
		router.registerHandler(chatLink);
		router.registerHandler(chatMemberTyping);
		router.registerHandler(chatFormatted);
	}
}
