/*
 * Wraps a native decoder kept behind a handle that is -1 whenever no decoder is open. initDecode
 * opens the decoder, dispatchFrame feeds it frame bytes with a timestamp, getPcm reads decoded
 * bytes back, and close frees it and restores -1. While the handle is -1, dispatchFrame and getPcm
 * return 0 without a native call. Sample rate and timestamp come from static native calls that
 * take no handle.
 */
package com.solvifen.swiss.jni.codec;

import android.os.SystemClock;

import com.solvifen.swiss.provide.domain.AudioFrame;

import app.connection.DeviceManagerImpl;

public class CodecQCeltSmart {

    private long handle = -1L;

    public static native long initSmartDecode(int sampleRate, int channel);

    public int initDecode(int sampleRate, int channel) {
        handle = initSmartDecode(sampleRate, channel);
        // The long handle is narrowed to int for the return, so only its low 32 bits come back.
        // The full value stays in the field.
        return (int) handle;
    }

	public int dispatchFrame(AudioFrame frame, int length, boolean isOrange) {
		if (handle != -1) {
			int position = DeviceManagerImpl.DEFAULT_POS;
			long locktimestamp = SystemClock.elapsedRealtimeNanos() - DeviceManagerImpl.deviceTimeDelta;
			locktimestamp = locktimestamp/1000;
			// Data timestamp is the device time plus host time, shifted by a fixed offset
			long datatimestamp = frame.getDeviceTime() + frame.getHostTime() + 1 * 1000;
			long offset = 1 * 1000;
			// The delta passed here is the same 1000 that was added to the data timestamp.
			int rc = dispatchStream(handle, frame.getFrameData(), length, datatimestamp, offset, isOrange);
			return rc;
		}
		return 0;
	}

    public static native int dispatchStream(long handle, byte[] data, int length, long localtimestamp, long delta, boolean isOrange);

    public static native void closeDecode(long handle);

    public static native int getPcmWithPerframe(long handle, byte[] data, int length);

    public int getPcm(byte[] data, int length) {
        if (handle != -1) {
            return getPcmWithPerframe(handle, data, length);
        }
        return 0;
    }

    /**
     * The handle is reset after closing, so later calls do not reach the native methods.
     */
    public void close() {
        if (handle != -1) {
            closeDecode(handle);
            handle = -1L;
        }
    }

    public static native int getNativeSmaplerate();

    public static native int getNativeTimestamp();

    public int getDelay() {
        return 0;
    }

    public int getSampleRate() {
        return getNativeSmaplerate();
    }

    public int getTimestamp() {
        return getNativeTimestamp();
    }

    static {
        System.loadLibrary("jni-smartdecoder");
    }
}
