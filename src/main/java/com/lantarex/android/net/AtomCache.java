/*
 * Keeps two separate 256-slot tables. atomData holds atoms this side sends: internAtom assigns
 * their slots, replacing the least recently used, and announces each one with a set-atom message.
 * atomBytes holds atoms the peer defines: handleMessage fills it, and the getters read from it.
 * recentIndices lists the used outgoing slots from newest to oldest.
 */
package com.lantarex.android.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;
import com.lantarex.android.net.ThinProtocol.MessageType;

public class AtomCache extends MessageDispatcher {
	private AbstractThinClient session;
	
	private int atomCapacity = 256;
	private byte[][] atomData = new byte[atomCapacity][];
	/**
	 * Front is the most recently used slot and the end is the least recently used; its size is
	 * never more than atomCapacity.
	 */
	private ArrayList<Integer> recentIndices = new ArrayList<Integer>();

	private byte[][] atomBytes;
	
	public AtomCache(AbstractThinClient owner)
	{
		atomBytes = new byte[atomCapacity][];
		session = owner;
		session.addObserver(this);
		
		// Every slot starts as an empty array, so the getters return empty data rather than null
		// for indices that were never set.
		for (int i = 0; i < atomCapacity; i++)
		{
			atomData[i] = ArrayUtils.EMPTY_BYTES;
			atomBytes[i] = ArrayUtils.EMPTY_BYTES;
		}
	}

	public synchronized String getAtomString(int index)
	{
		try
		{
			// Decoded again on each call. Any failure is logged and gives an empty string.
			return new String(atomBytes[index], "UTF-8");
		}
		catch (Exception e)
		{
			BlogLogger.warnStackTrace(this, e);
			return "";
		}
	}
	
	public synchronized byte[] getAtomBytes(int index)
	{
		return atomBytes[index];
	}

	public synchronized int internAtom(byte[] data) throws IOException
	{
		int index = 0;
		boolean found = false;
		for (int i = 0; i < recentIndices.size(); i++)
		{
			// Compares contents, not references. A match is removed here and put back at the front
			// below.
			if (Arrays.equals(atomData[recentIndices.get(i)], data))
			{
				index = recentIndices.get(i);
				recentIndices.remove(i);
				found = true;
				break;
			}
		}
		
		if (!found)
		{
			// Slots are handed out in order 0, 1, 2 and so on. Once all 256 are used, the slot at
			// the end of the list, the least recently used, is overwritten.
			if (recentIndices.size() < atomCapacity)
				index = recentIndices.size();
			else
			{
				index = recentIndices.get(recentIndices.size()-1);
				recentIndices.remove(recentIndices.size()-1);
			}
			
			atomData[index] = data;
			// A set-atom message is sent only for a new or replaced slot; an atom already cached
			// costs just its index byte.
			sendAtomSet(index, data);
		}
		
		recentIndices.add(0, index);
		return index;
	}
	
	private void sendAtomSet(int index, byte[] data) throws IOException
	{
		ByteSink atom = new ByteSink();
		atom.writeUnsignedByte(index & 0xFF);
		atom.writeBytes(data);
		session.sendMessage(new ThinMessage(MessageType.thinControlSetAtom, atom.toBytes()));
	}
	
	@Override
	protected void handleMessage(ThinMessage msg)
	{
		// Other message types are left for the remaining observers.
		if (msg.isComplete () || msg.getType() != MessageType.thinControlSetAtom)
			return;
		
		msg.setComplete(true);
		
		try
		{
			InputReader reader = new InputReader(msg.getPayload());
			int index = reader.readUnsignedByte();
			
			// Locked so that it doesn't interleave with the synchronized getters. An unsigned-byte
			// index always falls within the 256 slots.
			synchronized(this)
			{
				atomBytes[index] = reader.readBytes();
			}
		}
		catch (IOException ex)
		{
			BlogLogger.errorStackTrace(this, ex);
		}
	}
}
