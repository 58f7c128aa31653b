/*
 * Represents one protocol message, either built for sending and turned into bytes by serialize, or
 * filled in step by step by parse. Parsing is a state machine: each call takes the bytes the
 * previous return value asked for and returns the next count, 0 when the message is complete, or
 * -1 for a rejected or finished frame. A frame is a size byte, then a header holding the type code
 * and payload length, optionally followed by a response id and an inner type or payload format,
 * then the payload. The complete flag is separate from parsing; dispatchers use it to claim a
 * message.
 */
package com.lantarex.android.net;

import java.io.IOException;

import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;
import com.lantarex.android.net.ThinProtocol.EventHeader;
import com.lantarex.android.net.ThinProtocol.MessageType;

public class ThinMessage
{
	private static enum ParseState
	{
		STATE_UNINITIALIZED,
		STATE_READ_HEADER_SIZE,
		STATE_READ_HEADER,
		STATE_READ_PAYLOAD,
		STATE_COMPLETE,
	};
	
	/**
	 * A parsed message whose type code is unknown keeps thinReserved.
	 */
	private MessageType type = MessageType.thinReserved;
	private int responseId;
	private byte[] payload = ArrayUtils.EMPTY_BYTES;
	private EventHeader payloadFormat;
	/**
	 * Set by dispatchers, never by parsing.
	 */
	private boolean complete = false;
	private ParseState parseState = ParseState.STATE_UNINITIALIZED;
	
	public ThinMessage() { }
	public ThinMessage(MessageType type, int responseId, byte[] payload, EventHeader payloadFormat)
	{
		this.type = type;
		this.responseId = responseId;
		this.payload = payload;
		this.payloadFormat = payloadFormat;
	}
	
	public ThinMessage(MessageType type, byte[] payload)
	{
		this.type = type;
		this.payload = payload;
	}
	
	public MessageType getType()
	{
		return type;
	}

	public int getResponseId()
	{
		return responseId;
	}
	
	public byte[] getPayload()
	{
		return payload;
	}
	
	public int parse(byte[] buffer) throws IOException
	{
		return parseChunk(buffer, 0, buffer.length);
	}
	
	public int parseChunk(byte[] buffer, int offset, int length) throws IOException
	{
		try
		{
			InputReader stream;
	    	if(offset == 0 && length == buffer.length)
	    		stream = new InputReader(buffer);
	    	else
	    	{
	    		// length acts as an end index here. Offset 2 with length 10 copies the 8 bytes
	    		// from index 2.
	    		if(length <= offset)
	    			return -1;
	    		
	    		int subLength = length - offset;
	    		byte[] smallBuffer = new byte[subLength];
	    		System.arraycopy(buffer, offset, smallBuffer, 0, subLength);
	    		stream = new InputReader(smallBuffer);
	    	}
			
			switch(parseState)
			{
			case STATE_UNINITIALIZED:
				// Reads nothing and asks for the single size byte.
				parseState = ParseState.STATE_READ_HEADER_SIZE;
				return 1;
				
			case STATE_READ_HEADER_SIZE:
				if(buffer.length < 1)
				{
					parseState = ParseState.STATE_UNINITIALIZED;
					return -1;
				}
				
				int headerSize = stream.readUnsignedByte();
				// A header size below 2 resets the parser and rejects the frame.
				if(headerSize < 2)
				{
					parseState = ParseState.STATE_UNINITIALIZED;
					return -1;
				}
				
				parseState = ParseState.STATE_READ_HEADER;
				return headerSize;
				
			case STATE_READ_HEADER:
				if(buffer.length < 1)
				{
					parseState = ParseState.STATE_UNINITIALIZED;
					return -1;
				}
				
				type = MessageType.fromCode(stream.readInt());
				if(type == null)
					type = MessageType.thinReserved;
				
				int payloadLength = stream.readInt(); // parse the size of the payload from the stream
				switch(type)
				{
				case thinResponseRequested:
					responseId = stream.readInt(); // if there is a response request grab the response id and ...
					type = MessageType.fromCode(stream.readInt()); //grab the message type from the remaining header.
					break;
				case thinResponse:
					// Throwing resets the state in the catch below. MessageReaderThread treats the
					// exception as a disconnect.
					throw new IOException("thinResponse not handled in client");
				}
				
				// With no payload the message is complete at once, and payload keeps its empty
				// default.
				if(payloadLength == 0)
				{
					parseState = ParseState.STATE_COMPLETE;
					return 0;
				}
				
				parseState = ParseState.STATE_READ_PAYLOAD;
				return payloadLength;
			
			case STATE_READ_PAYLOAD:
	    		// The whole buffer is kept regardless of offset and length. With parse, the buffer
	    		// is exactly the frame the reader read.
	    		this.payload = buffer;
				parseState = ParseState.STATE_COMPLETE;
				return 0;
		
			case STATE_COMPLETE:
				// Calling again after completion resets the parser and reports -1.
				parseState = ParseState.STATE_UNINITIALIZED;
				return -1;
			}
			
			return -1;
		}
		catch (IOException ex)
		{
			parseState = ParseState.STATE_UNINITIALIZED;
			throw ex;
		}
	}
	
	public byte[] serialize() throws IOException
	{
		ByteSink preamble = new ByteSink();
		
		// A positive responseId turns any type except thinResponse into a wrapped request.
		// Example: id 5 sends thinResponseRequested with id 5 and the real type code in the
		// header.
		boolean responseRequested = type != MessageType.thinResponse && responseId > 0;
		
		MessageType outerMsgType = responseRequested ? MessageType.thinResponseRequested : type;
		
		preamble.writeInt(outerMsgType.getCode());
		preamble.writeInt(payload.length);
		
		if (responseRequested)
		{
			preamble.writeInt(responseId);
			preamble.writeInt(type.getCode());
		}
		else if (type == MessageType.thinResponse)
		{
			preamble.writeInt(responseId);
			// A thinResponse needs payloadFormat set, which only the four-argument constructor
			// does.
			preamble.writeInt(payloadFormat.getCode());
		}
		
		// Header size byte, then the header, then the payload.
		ByteSink content = new ByteSink(preamble.size() + 1 + payload.length);
		// Only the low seven bits are kept; a 16-byte header writes 16.
		content.writeUnsignedByte(preamble.size() & 0x7F);
		content.write(preamble.toBytes());
		if (payload.length > 0)
			content.write(payload);
		
		return content.toBytes();
	}
	
	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}

	public boolean isComplete()
	{
		return complete;
	}
}
