/*
 * Bridges file commands arriving on a ThinFileCommandHandler's channels to seven abstract file
 * operations that a subclass implements. The constructor subscribes one sink per channel on the
 * given queue, and each sink runs on a background executor. Every sink calls its operation and
 * stores the resulting ErrorCode in the ValueHolder that came with the command, which is how
 * results get back to the sender. For read, write and truncate, an IOException is turned into an
 * ErrorCode by matching the exception's message, so no exception escapes those three sinks.
 */
package com.lantarex.android.common.files;

import com.lantarex.android.net.ThinProtocol.ErrorCode;
import com.lantarex.android.net.thinfile.ThinFileCommandHandler;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.value.ValueHolder;
import com.lantarex.android.util.signal.SignalExecutors;
import com.lantarex.android.util.signal.SignalQueue;
import com.lantarex.android.util.signal.BiSink;
import com.lantarex.android.util.signal.TriSink;
import com.lantarex.android.util.signal.QuadSink;
import com.lantarex.android.util.signal.QuintSink;

import java.io.IOException;
import java.util.ArrayList;

public abstract class FileSystemHandler {
    /**
     * Logs the stack trace, then checks the ErrorCode constants in declaration order and returns
     * the first whose name occurs anywhere in the message. When several names appear, the
     * earlier-declared constant wins. A null message, or one that matches no name, gives EIO.
     */
    protected ErrorCode errorCodeFrom(IOException exception) {
        BlogLogger.errorStackTrace(this, exception);
        String message = exception.getMessage();
        if(message == null) {
            return ErrorCode.EIO;
        }
        for(ErrorCode mErrorCode : ErrorCode.values()) {
            if(message.contains(mErrorCode.name())) {
                return mErrorCode;
            }
        }

        return ErrorCode.EIO;
    }

    public FileSystemHandler(ThinFileCommandHandler handler, SignalQueue queue) {

        // The listing sink fills the caller's list in place and reports only the status; listFiles
        // declares no IOException, so there is no catch here.
        handler.getDirChannel.subscribe(queue, new TriSink<String, ArrayList<ThinFileCommandHandler.FileEntry>, ValueHolder<ErrorCode>>() {
            @Override
            public void receive(String path, ArrayList<ThinFileCommandHandler.FileEntry> entry, ValueHolder<ErrorCode> errorCodeValueHolder) {
                errorCodeValueHolder.set(listFiles(path, entry));
            }
        }, SignalExecutors.background());

        handler.getFileChannel.subscribe(queue, new QuintSink<String, Integer, Integer, ValueHolder<byte[]>, ValueHolder<ErrorCode>>() {
            @Override
            public void receive(String path, Integer offset, Integer length, ValueHolder<byte[]> valueHolder, ValueHolder<ErrorCode> errorCodeValueHolder) {
                try {
                    // The bytes go back through valueHolder and the status through the separate
                    // errorCodeValueHolder.
                    errorCodeValueHolder.set(readFile(path, offset, length, valueHolder));
                } catch(IOException exception) {
                    errorCodeValueHolder.set(errorCodeFrom(exception));
                }
            }
        }, SignalExecutors.background());

        handler.mkDirChannel.subscribe(queue, new BiSink<String, ValueHolder<ErrorCode>>() {
            @Override
            public void receive(String path, ValueHolder<ErrorCode> valueHolder) {
                valueHolder.set(createDirectory(path));
            }
        }, SignalExecutors.background());

        handler.putFileChannel.subscribe(queue, new QuadSink<String, Integer, byte[], ValueHolder<ErrorCode>>() {
            @Override
            public void receive(String path, Integer offset, byte[] fileData, ValueHolder<ErrorCode> valueHolder) {
                try {
                    valueHolder.set(writeFile(path, offset, fileData));
                } catch(IOException exception) {
                    valueHolder.set(errorCodeFrom(exception));
                }
            }
        }, SignalExecutors.background());

        handler.removeFileChannel.subscribe(queue, new BiSink<String, ValueHolder<ErrorCode>>() {
            @Override
            public void receive(String path, ValueHolder<ErrorCode> valueHolder) {
                valueHolder.set(delete(path));
            }
        }, SignalExecutors.background());

        handler.renameFileChannel.subscribe(queue, new TriSink<String, String, ValueHolder<ErrorCode>>() {
            @Override
            public void receive(String from, String to, ValueHolder<ErrorCode> valueHolder) {
                valueHolder.set(rename(from, to));
            }
        }, SignalExecutors.background());

        handler.truncateFileChannel.subscribe(queue, new TriSink<String, Integer, ValueHolder<ErrorCode>>() {
            @Override
            public void receive(String path, Integer size, ValueHolder<ErrorCode> errorCodeValueHolder) {
                try {
                    errorCodeValueHolder.set(truncate(path, size));
                } catch(IOException exception) {
                    errorCodeValueHolder.set(errorCodeFrom(exception));
                }
            }
        }, SignalExecutors.background());
    }

    /**
     * Each operation reports expected failures as a returned status; those declaring IOException
     * may also throw it, and the sinks above convert it through errorCodeFrom.
     */
    protected abstract ErrorCode listFiles(String path, ArrayList<ThinFileCommandHandler.FileEntry> entries);
    protected abstract ErrorCode readFile(String path, int offset, int length, ValueHolder<byte[]> valueHolder) throws IOException;
    protected abstract ErrorCode createDirectory(String path);
    protected abstract ErrorCode writeFile(String path, Integer offset, byte[] fileData) throws IOException;
    protected abstract ErrorCode delete(String path);
    protected abstract ErrorCode rename(String oldName, String newName);
    protected abstract ErrorCode truncate(String oldName, Integer size) throws IOException;

}
