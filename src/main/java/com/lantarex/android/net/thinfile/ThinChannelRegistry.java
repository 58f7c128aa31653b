package com.lantarex.android.net.thinfile;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.MessageRouter;
import com.lantarex.android.net.ThinProtocol.ScreenFormat;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenGetUpdates;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenKeyboardEvent;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenPointerEvent;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenRequestFormat;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenSetSize;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenSetSpecialActions;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenSpecialAction;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenStartSharing;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenUpdate;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenUpdateCache;
import com.lantarex.android.net.protocol.ThinScreenEvents.ThinScreenUpdateFlush;
import com.lantarex.android.util.ByteArray;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The screen-sharing side of a session: the requests the server sends (format, updates, special
 * actions, sharing state, input) and the senders for screen updates, each per client device.
 */
public class ThinChannelRegistry
{
	public final ThinScreenRequestFormat joinChannel;
	public final ThinScreenGetUpdates bindChannel;
	public final ThinScreenSpecialAction promptChannel;
	public final ThinScreenStartSharing screenSharingChanged;
	public final ThinScreenPointerEvent pointerEvents;
	public final ThinScreenKeyboardEvent keyboardEvents;

	private final ThinScreenUpdate screenUpdate;
	private final ThinScreenUpdateCache cachedUpdate;
	private final ThinScreenUpdateFlush updateFlush;
	private final ThinScreenSetSize setSize;
	private final ThinScreenSetSpecialActions specialActions;
	private final Map<ByteArray, BlockChangeTracker> sessions = new HashMap<ByteArray, BlockChangeTracker>();

	public ThinChannelRegistry(AbstractThinClient client)
	{
		joinChannel = new ThinScreenRequestFormat(client);
		bindChannel = new ThinScreenGetUpdates(client);
		promptChannel = new ThinScreenSpecialAction(client);
		screenSharingChanged = new ThinScreenStartSharing(client);
		pointerEvents = new ThinScreenPointerEvent(client);
		keyboardEvents = new ThinScreenKeyboardEvent(client);

		screenUpdate = new ThinScreenUpdate(client, this);
		cachedUpdate = new ThinScreenUpdateCache(client);
		updateFlush = new ThinScreenUpdateFlush(client);
		setSize = new ThinScreenSetSize(client);
		specialActions = new ThinScreenSetSpecialActions(client);

		MessageRouter router = new MessageRouter();
		client.addObserver(router);
		router.registerHandler(joinChannel);
		router.registerHandler(bindChannel);
		router.registerHandler(promptChannel);
		router.registerHandler(screenSharingChanged);
		router.registerHandler(pointerEvents);
		router.registerHandler(keyboardEvents);
	}

	/** The blocks the client already holds, by the hash they were sent under. */
	public synchronized BlockChangeTracker getSession(ByteArray client)
	{
		BlockChangeTracker tracker = sessions.get(client);
		if (tracker == null)
		{
			tracker = new BlockChangeTracker();
			sessions.put(client, tracker);
		}
		return tracker;
	}

	public void sendBounds(int width, int height, ByteArray client)
	{
		setSize.write(width, height, client, 0, null);
	}

	public void clearRecent(ByteArray client)
	{
		getSession(client).clear();
	}

	/** Sends len bytes of data as one rectangle; afterwards the client knows it under hash. */
	public void sendDrawCommand(ByteArray client, int x, int y, int w, int h, ScreenFormat format, byte[] data, int len, long hash)
	{
		screenUpdate.writeUpdateBytes(client, x, y, w, h, format, data, len, hash, 0, null);
		getSession(client).add(hash);
	}

	public void sendDrawCommand(ByteArray client, int x, int y, int w, int h, ScreenFormat format, ByteBuffer data, long hash)
	{
		screenUpdate.writeUpdateBuffer(client, x, y, w, h, format, data, hash, 0, null);
		getSession(client).add(hash);
	}

	/** Draws the block the client holds under cacheId at x, y. */
	public void sendMessage(int x, int y, String cacheId, ByteArray client)
	{
		cachedUpdate.write(x, y, cacheId, client, 0, null);
	}

	/** Tells the client that a frame's updates are complete. */
	public void sendNotice(ByteArray client)
	{
		updateFlush.write(client, 0, null);
	}

	public void sendList(ByteArray client, List<CacheAction> actions)
	{
		specialActions.write(client, actions, 0, null);
	}

	public static class BlockChangeTracker
	{
		private final Set<Long> known = new HashSet<Long>();

		public synchronized boolean containsCacheId(Long hash)
		{
			return known.contains(hash);
		}

		public synchronized void add(long hash)
		{
			known.add(hash);
		}

		public synchronized void clear()
		{
			known.clear();
		}
	}

	/** A special action as the server lists it. */
	public static class CacheAction
	{
		private final String id;
		private final String name;
		private final String prompt;

		public CacheAction(String id, String name, String prompt)
		{
			this.id = id;
			this.name = name;
			this.prompt = prompt;
		}

		public String getId() { return id; }
		public String getName() { return name; }
		public String getPrompt() { return prompt; }
	}
}
