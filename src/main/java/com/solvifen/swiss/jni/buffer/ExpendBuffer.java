/*
 * Wraps a native buffer object kept behind a long handle. allocate creates it and stores the
 * handle, and every other public method passes that handle with a byte array and size to a native
 * routine that backs up data or expands it, with or without received data. Call allocate first,
 * because the handle field starts at zero.
 */
package com.solvifen.swiss.jni.buffer;

public class ExpendBuffer {
    private native long create(int size, int sampleRate, int interleaved);

    private native int backup(long handle, byte[] data, int size);

    private native int expandNoReceived(long handle, byte[] data, int size);

    private native int expandWithReceived(long handle, byte[] data, int size);

    private long handle;

    public int backupData(byte[] data, int size) {
        return backup(handle, data, size);
    }

    public long allocate(int _max_frames, int sampleRate, int interleaved) {
        handle = create(_max_frames, sampleRate, interleaved);
        return handle;
    }

    public int expandWithoutReceived(byte[] data, int size) {
        return expandNoReceived(handle, data, size);
    }

    public int expandWithReceivedData(byte[] data, int size) {
        return expandWithReceived(handle, data, size);
    }

    static {
        // The native library loads when the class is initialized, before any native method can
        // run.
        System.loadLibrary("jni-jitterbuffer");
    }
}
