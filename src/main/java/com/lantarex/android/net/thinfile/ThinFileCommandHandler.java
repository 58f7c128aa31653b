package com.lantarex.android.net.thinfile;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.MessageDispatcher;
import com.lantarex.android.net.ThinMessage;
import com.lantarex.android.net.ThinProtocol.ErrorCode;
import com.lantarex.android.net.ThinProtocol.FileAttribute;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;
import com.lantarex.android.util.signal.BlobChannel;
import com.lantarex.android.util.signal.KeyValueChannel;
import com.lantarex.android.util.signal.RangeChannel;
import com.lantarex.android.util.signal.SingleKeyChannel;
import com.lantarex.android.util.value.ValueHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Remote file commands. Each request is handed to its channel, whose listener fills the reply
 * holders; the answer goes back under the request's response id. A listing or file read answers
 * with raw data on success, every other outcome with its error code.
 */
public class ThinFileCommandHandler extends MessageDispatcher
{
	public final KeyValueChannel<String, ArrayList<FileEntry>, ValueHolder<ErrorCode>> getDirChannel = new KeyValueChannel<String, ArrayList<FileEntry>, ValueHolder<ErrorCode>>();
	public final RangeChannel<String, Integer, Integer, ValueHolder<byte[]>, ValueHolder<ErrorCode>> getFileChannel = new RangeChannel<String, Integer, Integer, ValueHolder<byte[]>, ValueHolder<ErrorCode>>();
	public final BlobChannel<String, Integer, byte[], ValueHolder<ErrorCode>> putFileChannel = new BlobChannel<String, Integer, byte[], ValueHolder<ErrorCode>>();
	public final SingleKeyChannel<String, ValueHolder<ErrorCode>> mkDirChannel = new SingleKeyChannel<String, ValueHolder<ErrorCode>>();
	public final SingleKeyChannel<String, ValueHolder<ErrorCode>> removeFileChannel = new SingleKeyChannel<String, ValueHolder<ErrorCode>>();
	public final KeyValueChannel<String, String, ValueHolder<ErrorCode>> renameFileChannel = new KeyValueChannel<String, String, ValueHolder<ErrorCode>>();
	public final KeyValueChannel<String, Integer, ValueHolder<ErrorCode>> truncateFileChannel = new KeyValueChannel<String, Integer, ValueHolder<ErrorCode>>();

	private final AbstractThinClient client;

	public ThinFileCommandHandler(AbstractThinClient client)
	{
		this.client = client;
		client.addObserver(this);
	}

	@Override
	protected void handleMessage(ThinMessage msg)
	{
		try
		{
			InputReader input = new InputReader(msg.getPayload());
			ValueHolder<ErrorCode> result = new ValueHolder<ErrorCode>();
			switch (msg.getType())
			{
			case thinFileGetDir:
			{
				msg.setComplete(true);
				ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
				getDirChannel.fire(input.readString(), entries, result);
				if (codeOf(result) != ErrorCode.ENONE)
					break;
				ByteSink output = new ByteSink();
				output.writeVariableInt(entries.size());
				for (FileEntry entry : entries)
				{
					output.writeString(entry.name);
					output.writeVariableInt(FileAttribute.toFlags(entry.attributes));
					output.writeInt(entry.size);
					output.writeInt(entry.mtime);
				}
				client.sendRawResponse(msg.getResponseId(), output.toBytes());
				return;
			}
			case thinFileGetFile:
			{
				msg.setComplete(true);
				ValueHolder<byte[]> data = new ValueHolder<byte[]>();
				getFileChannel.fire(input.readString(), input.readInt(), input.readInt(), data, result);
				if (codeOf(result) != ErrorCode.ENONE)
					break;
				ByteSink output = new ByteSink();
				output.writeBytes(data.get());
				client.sendRawResponse(msg.getResponseId(), output.toBytes());
				return;
			}
			case thinFilePutFile:
				msg.setComplete(true);
				putFileChannel.fire(input.readString(), input.readInt(), input.readBytes(), result);
				break;
			case thinFileMkDir:
				msg.setComplete(true);
				mkDirChannel.fire(input.readString(), result);
				break;
			case thinFileRemove:
				msg.setComplete(true);
				removeFileChannel.fire(input.readString(), result);
				break;
			case thinFileRename:
				msg.setComplete(true);
				renameFileChannel.fire(input.readString(), input.readString(), result);
				break;
			case thinFileTruncate:
				msg.setComplete(true);
				truncateFileChannel.fire(input.readString(), input.readInt(), result);
				break;
			default:
				return;
			}
			client.sendErrorResponse(msg.getResponseId(), codeOf(result));
		}
		catch (IOException ex)
		{
			BlogLogger.warnStackTrace(this, ex);
		}
	}

	/** No listener means no file system is offered. */
	private static ErrorCode codeOf(ValueHolder<ErrorCode> result)
	{
		return result.get() != null ? result.get() : ErrorCode.EIO;
	}

	public static class FileEntry
	{
		public final String name;
		public final EnumSet<FileAttribute> attributes;
		public final int size;
		public final int mtime;

		public FileEntry(String name, EnumSet<FileAttribute> attributes, int size, int mtime)
		{
			this.name = name;
			this.attributes = attributes;
			this.size = size;
			this.mtime = mtime;
		}
	}
}
