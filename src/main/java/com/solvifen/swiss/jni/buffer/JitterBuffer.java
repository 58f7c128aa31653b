/*
 * Holds a native buffer handle from the same library. initialize creates the buffer from the
 * sample rate, channel type and two buffer sizes, and release frees it, so initialize must come
 * first.
 */
package com.solvifen.swiss.jni.buffer;

public class JitterBuffer {

    private native long init(int sample_rate, int channel_type, int max_buff_size, int active_buff_size);

    private native void delete(long handle);

    private long handle;

    public void release() {
        delete(handle);
    }

    public void initialize(int sample_rate, int channel_type, int max_buff_size, int active_buff_size) {
        handle = init(sample_rate, channel_type, max_buff_size, active_buff_size);
    }


    static {
        System.loadLibrary("jni-jitterbuffer");
    }
}
