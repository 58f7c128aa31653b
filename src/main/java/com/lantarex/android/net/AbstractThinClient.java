/*
 * Handles the control side of a session. Incoming ThinMessage objects pass through
 * dispatchMessage, which answers pings and consumes compression, pong, quit and need-environment
 * messages, turning most of them into events on the public notifiers. Any message it leaves
 * incomplete is pushed to Observable observers, such as the AtomCache this class creates. Outgoing
 * traffic is never written here directly: every send method builds a ThinMessage, and sendMessage
 * fires its serialized bytes on dataEvents, so a listener must be attached there for anything to
 * leave. The atom helpers delegate to the AtomCache, which registers itself as an observer of this
 * client while it is being constructed.
 */
package com.lantarex.android.net;

import java.io.IOException;
import java.util.Observable;

import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.signal.SingleKeyChannel;
import com.lantarex.android.util.signal.ValueNotifier;
import com.lantarex.android.util.value.ValueHolder;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;
import com.lantarex.android.net.ThinProtocol.ErrorCode;
import com.lantarex.android.net.ThinProtocol.EventHeader;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.net.ThinProtocol.ThinEnvironment;

public abstract class AbstractThinClient extends Observable
{
	/**
	 * Maps one-byte atom indices to byte strings in both directions. It is built with this client
	 * so it can watch for incoming set-atom messages and send its own.
	 */
	private AtomCache atomCache;
	
	public final ValueNotifier<String> stringEvents;
	public final SingleKeyChannel<ThinEnvironment,ValueHolder<String>> environmentEvents;
	public final ValueNotifier<Integer> pingEvents;
	/**
	 * Receives every serialized outgoing message. Unlike the other notifiers it is not final, so
	 * it can be replaced after construction.
	 */
	public ValueNotifier<byte[]> dataEvents;
	
	AbstractThinClient()
	{
		atomCache = new AtomCache(this);
		
		this.stringEvents = new ValueNotifier<String>();
		this.environmentEvents = new SingleKeyChannel<ThinEnvironment,ValueHolder<String>>();
		this.pingEvents = new ValueNotifier<Integer>();
		this.dataEvents = new ValueNotifier<byte[]>();
		
		environmentEvents.setEnabled(true);
	}

	public void dispatchMessage(ThinMessage msg)
	{
		// Messages already claimed elsewhere are ignored, so dispatching the same message twice
		// has no effect.
		if (msg.isComplete())
			return;
		
		try
		{
			switch(msg.getType())
			{
			case thinControlPing:
				// The ping payload is echoed byte for byte. readPingTime shows that a pong payload
				// is expected to carry the sender's millisecond timestamp.
				sendMessage(new ThinMessage(MessageType.thinControlPong, msg.getPayload()));
				// The flag is set only after the send, so a ping whose pong fails to send is still
				// forwarded to observers below.
				msg.setComplete(true);
				break;
			case thinCompressReset:
				// Compression messages are consumed without further handling.
				msg.setComplete(true);
				break;
			case thinCompressStream:
				msg.setComplete(true);
				break;
			case thinControlPong:
				BlogLogger.debug(this, "Received thinControlPong, and firing eventControlPong.");
				// Marked complete before the payload is parsed, so if reading throws, the catch
				// logs it and the message is still not forwarded.
				msg.setComplete(true);
				Integer ping = readPingTime(new InputReader(msg.getPayload()));
				pingEvents.fire(ping);
				BlogLogger.debug(this, "eventControlPong was fired with the following parameters: pingTime[ " + ping + " ]");
				break;
			case thinControlQuit:
				BlogLogger.debug(this, "Received thinControlQuit, and firing eventControlQuit.");
				msg.setComplete(true);
				String message = new InputReader(msg.getPayload()).readString();
				// The quit is answered with a quit carrying the same text before listeners are
				// told. If that send throws, stringEvents is not fired.
				this.sendControlQuit(message);
				stringEvents.fire(message);
				BlogLogger.debug(this, "eventControlQuit was fired with the following parameters: message[ " + BlogLogger.escape(message) + " ]");
				break;
			case thinControlNeedEnvironment:
			{
				BlogLogger.debug(this, "Received thinControlNeedEnvironment, and firing eventControlNeedEnvironment.");
				msg.setComplete(true);
				int key = new InputReader(msg.getPayload()).readInt();
				ThinEnvironment sessionEnvironment = ThinEnvironment.fromCode(key);
				// Listeners get an empty holder; its contents are not read afterwards in this
				// method.
				ValueHolder<String> ret = new ValueHolder<String>();
				// fromCode gives null for a code with no enum constant. The message is then
				// dropped without firing, even though it is already marked complete.
				if (sessionEnvironment == null) {
					BlogLogger.debug(this, "ThinEnvironment has no enum defined with value " + key + " (\"key\" parameter). Aborting eventControlNeedEnvironment.");
					break;
				}
				environmentEvents.fire(sessionEnvironment, ret);
				BlogLogger.debug(this, "eventControlNeedEnvironment was fired with the following parameters: key[ ThinEnvironment." + sessionEnvironment.name() + " ]");
				break;
			}
			default:
				break;
			}
		} catch (IOException e) {
			BlogLogger.warnStackTrace(this, e);
		}

		// Only types that fall to the default branch, or a ping whose reply failed, are still
		// incomplete here.
		if (!msg.isComplete())
		{
			// Observable.notifyObservers does nothing unless the changed flag is set first.
			setChanged();
			notifyObservers(msg);
		}
	}
	
	public void sendControlQuit(String message) throws IOException
	{
		BlogLogger.debug(this, "ControlQuit was called with the following parameters: message[ " + BlogLogger.escape(message) + " ]");
		ByteSink output = new ByteSink();
		output.writeString(message);
		sendMessage(new ThinMessage(MessageType.thinControlQuit, output.toBytes()));
	}

	public void sendPreControlQuit(Integer countdownSeconds) throws IOException
	{
		BlogLogger.debug(this, "PreControlQuit was called with the following parameters: timeout[ " + countdownSeconds + " ]");
		ByteSink output = new ByteSink();
		// A null countdown is sent as 0.
		output.writeInt((countdownSeconds != null) ? countdownSeconds.intValue() : 0);
		sendMessage(new ThinMessage(MessageType.thinControlQuitPending, output.toBytes()));
	}
	
	public void sendMessage(ThinMessage msg) throws IOException
	{
		// Errors from serialize propagate to the caller, and nothing is fired in that case.
		dataEvents.fire(msg.serialize());
	}
	
	public String readAtomString(InputReader reader) throws IOException
	{
		// The index is read as an unsigned byte, 0 to 255, which matches the cache's 256 slots.
		return atomCache.getAtomString(reader.readUnsignedByte());
	}
	
	public byte[] readAtomBytes(InputReader reader) throws IOException
	{
		return atomCache.getAtomBytes(reader.readUnsignedByte());
	}
	
	public void writeAtom(ByteSink sink, byte[] data) throws IOException
	{
		// internAtom may first send a set-atom message for a new or reused slot. That message goes
		// out before any message built from this sink.
		int index = atomCache.internAtom(data);
		sink.writeUnsignedByte(index);
	}
	
	public void sendErrorResponse(int responseId, ErrorCode errorCode) throws IOException
	{
		ByteSink output = new ByteSink();
		output.writeInt(errorCode.getCode());
		// The error code is the payload. serialize puts responseId and the RESPONSE_ERRORCODE
		// format into the header.
		sendMessage(new ThinMessage(MessageType.thinResponse, responseId, output.toBytes(), EventHeader.RESPONSE_ERRORCODE));
	}
	
	public void sendRawResponse(int responseId, byte[] data) throws IOException
	{
		sendMessage(new ThinMessage(MessageType.thinResponse, responseId, data, EventHeader.RESPONSE_RAW));
	}

	public void sendIntResponse(int responseId, int response) throws IOException
	{
		ByteSink output = new ByteSink();
		output.writeInt(response);
		sendMessage(new ThinMessage(MessageType.thinResponse, responseId, output.toBytes(), EventHeader.RESPONSE_INT));
	}
	
	private Integer readPingTime(InputReader reader) throws IOException
	{
		long then = reader.readLong();
		// Example: a pong carrying 1000 that is read at 1080 gives 80 ms; the shift then returns
		// 40.
		long pingTime = System.currentTimeMillis() - then;
		// Half of the round trip.
		return (int)(pingTime >> 1);
	}
}
