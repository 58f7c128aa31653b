/*
 * Tracks environment key/value pairs per device key in both directions. storeEnvironment queues
 * outgoing values that differ from a device's known state and, when flushed, sends every queued
 * pair for that device in one set-environment message. handleMessage applies incoming
 * set-environment messages to the per-device state and fires environmentChanges with the keys that
 * changed. Only incoming messages update stateByDevice, so an outgoing value is compared with what
 * the peer last reported, not with what was last sent. The ArrayUtils.EMPTY device key carries
 * session-wide values.
 */
package com.lantarex.android.net;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;

import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.signal.SingleKeyChannel;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.net.ThinProtocol.ThinEnvironment;

public class EnvironmentStore extends MessageDispatcher {
	private AbstractThinClient session;	
	/**
	 * TreeMap depends on ByteArray's ordering to decide which device keys are the same entry.
	 */
	private Map<ByteArray,Map<ThinEnvironment,String>> stateByDevice;
	private Map<ByteArray,Map<ThinEnvironment,String>> pendingByDevice;
	/**
	 * Fired with the changed keys and the device. An empty set means the device's state was
	 * cleared.
	 */
	public SingleKeyChannel<EnumSet<ThinEnvironment>,ByteArray> environmentChanges = new SingleKeyChannel<EnumSet<ThinEnvironment>,ByteArray>();

	public EnvironmentStore(AbstractThinClient owner)
	{
		owner.addObserver(this);
		this.session = owner;
		resetMaps();
	}
	
	/**
	 * Replaces both maps, dropping known state and any values not yet flushed.
	 */
	public final void resetMaps()
	{
		stateByDevice = new TreeMap<ByteArray,Map<ThinEnvironment,String>>();
		pendingByDevice = new TreeMap<ByteArray,Map<ThinEnvironment,String>>();
	}

	public void setEnvironment(ThinEnvironment environment, String value)
	{
		storeEnvironment(environment, value, ArrayUtils.EMPTY, true, false);
	}
	
	public void setEnvironment(ThinEnvironment environment, String value, boolean flush)
	{
		storeEnvironment(environment, value, ArrayUtils.EMPTY, flush, false);
	}
	
	public void setEnvironmentForDevice(ThinEnvironment environment, String value, ByteArray device, boolean flush)
	{
		storeEnvironment(environment, value, device, flush, false);
	}
	
	// Queues the value even when it is unchanged and sends it right away.
	public void forceEnvironment(ThinEnvironment environment, String value)
	{
		storeEnvironment(environment, value, ArrayUtils.EMPTY, true, true);
	}
	
	// Sends the pending values without queueing a new one.
	public void flushEnvironment()
	{
		// ENV_RESERVED is never queued, so this only flushes the session-wide key's pending values
		// and leaves per-device queues alone.
		setEnvironment(ThinEnvironment.ENV_RESERVED, "", true);
	}
	
	public void storeEnvironment(ThinEnvironment environment, String value, ByteArray device, boolean flush, boolean forceFlush)
	{
		Map<ThinEnvironment,String> state = stateByDevice.get(device);
		Map<ThinEnvironment,String> pending = pendingByDevice.get(device);
		
		// Maps for a device are created on first use.
		if (state == null)
		{
			stateByDevice.put(device, new EnumMap<ThinEnvironment,String>(ThinEnvironment.class));
			state = stateByDevice.get(device);
		}
		
		if (pending == null)
		{
			pendingByDevice.put(device, new EnumMap<ThinEnvironment,String>(ThinEnvironment.class));
			pending = pendingByDevice.get(device);
		}
		
		// Example: if state holds "3600" for a key, storing "3600" queues nothing unless forced,
		// while storing "7200" queues it. A later store for the same key before a flush overwrites
		// the queued value.
		if (environment != ThinEnvironment.ENV_RESERVED && (!state.containsKey(environment) || !state.get(environment).equals(value) || forceFlush))
			pending.put(environment, value);
		
		// An empty queue sends nothing, even when a flush is requested.
		if (flush && !pending.isEmpty())
		{
			try
			{
				ByteSink msg = new ByteSink();
				// Layout is the pair count, then each code and string in enum declaration order
				// (EnumMap order), then the device bytes.
				msg.writeInt(pending.size());
				for (Map.Entry<ThinEnvironment,String> entry : pending.entrySet())
				{
					msg.writeInt(entry.getKey().getCode());
					msg.writeString(entry.getValue());
				}
				
				msg.writeBytes(device.getBytes());
				session.sendMessage(new ThinMessage(MessageType.thinControlSetEnvironment, msg.toBytes()));
				// Cleared only after a successful send; on IOException the pairs stay queued for
				// the next flush.
				pending.clear();
			}
			catch(IOException ex) {
				BlogLogger.errorStackTrace(this, ex);
			}
		}
	}
	
	/**
	 * Returns what the peer last reported for the device, not values queued here.
	 */
	public String getEnvironment(ThinEnvironment environment, String defaultValue, ByteArray device)
	{
		Map<ThinEnvironment,String> state = stateByDevice.get(device);
		
		if (state == null)
			return defaultValue;
		else if(!state.containsKey(environment))
			return defaultValue;
		else
			return state.get(environment);
	}
	
	@Override
	protected void handleMessage(ThinMessage msg)
	{
		if (msg.isComplete())
			return;
		
		try
		{
			switch (msg.getType())
			{
			case thinControlSetEnvironment:
			{
				msg.setComplete(true);
				InputReader input = new InputReader(msg.getPayload());
				Map<ThinEnvironment,String> newState = new EnumMap<ThinEnvironment,String>(ThinEnvironment.class);
				int count = input.readInt();
				for (int i = 0; i < count; i++)
				{
					int key = input.readInt();
					String value = input.readString();
					ThinEnvironment env = ThinEnvironment.fromCode(key);
					// An unknown code is skipped, but its string has already been read, so the
					// device bytes that follow still line up.
					if (env != null)
						newState.put(env, value);
					else
						BlogLogger.debug(EnvironmentStore.class, "Unrecognized Environment variable received: " + key + " (0x" + Integer.toHexString(key) + ")");
					
					
				}
				
				ByteArray device = new ByteArray(input.readBytes());
				Map<ThinEnvironment,String> state = this.stateByDevice.get(device);
				if (state == null)
				{
					this.stateByDevice.put(device, new EnumMap<ThinEnvironment,String>(ThinEnvironment.class));
					state = this.stateByDevice.get(device);
				}
				
				EnumSet<ThinEnvironment> changes = EnumSet.noneOf(ThinEnvironment.class);
				// Only a count of zero clears the state. A message whose keys are all unknown
				// leaves the state as it is and fires nothing.
				if (count == 0)
				{
					state.clear();
					environmentChanges.fire(changes, device);
					break;
				}
				
				for (Map.Entry<ThinEnvironment,String> entry : newState.entrySet())
				{
					// A key missing from the state gives null, which never equals the value, so
					// the key counts as changed.
					if (!entry.getValue().equals(state.get(entry.getKey())))
					{
						state.put(entry.getKey(), entry.getValue());
						changes.add(entry.getKey());
					}
				}
				
				if (!changes.isEmpty())
					environmentChanges.fire(changes, device);
				break;
			}
			default:
				// Unclaims any other type so that later observers still receive it.
				msg.setComplete(false);
			}
		}
		catch (IOException ex)
		{
			BlogLogger.warnStackTrace(this, ex);
		}
	}
}
