package com.solvifen.swiss.jni.noisesuppression;

import java.util.Arrays;

/**
 * Stand-in for the SDK's native noise suppressors (WebRTC NS for mode 4, a neural one for mode 8),
 * which no served package provides. It works in 10 ms frames like them and passes the audio
 * through unchanged, whatever the ratio and ignored channel.
 */
public class NoiseSuppression {

    private int frameSize;

    public void init(int mode, int sampleRate, int channels) {
        frameSize = sampleRate / 100 * channels * 2;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public byte[] process(byte[] frame, int size) {
        return Arrays.copyOf(frame, size);
    }

    public void setRatio(float ratio) {
    }

    public void setIgnoreChannel(int channel) {
    }

    public void release() {
    }
}
