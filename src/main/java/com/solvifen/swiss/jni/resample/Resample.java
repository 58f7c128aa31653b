package com.solvifen.swiss.jni.resample;

import java.util.Arrays;

/**
 * Converts the sample rate of interleaved 16-bit little-endian PCM by linear interpolation. The
 * read position and each channel's last sample carry over between calls, so one instance serves
 * one stream.
 */
public class Resample {

    private final int inRate;
    private final int outRate;
    private final int channels;
    private final int[] last;
    /**
     * Next output position in input frames times outRate; negative values fall between the
     * previous call's last frame and this call's first.
     */
    private long position;

    public Resample(int inRate, int outRate, int channels) {
        this.inRate = inRate;
        this.outRate = outRate;
        this.channels = channels;
        this.last = new int[channels];
    }

    public byte[] resample(byte[] pcm, int length) {
        int frames = length / (2 * channels);
        long end = (long) (frames - 1) * outRate;
        int count = position > end ? 0 : (int) ((end - position) / inRate + 1);
        byte[] out = new byte[count * 2 * channels];
        int at = 0;
        for (int i = 0; i < count; i++) {
            long p = position + (long) i * inRate;
            int index = (int) Math.floorDiv(p, outRate);
            long fraction = p - (long) index * outRate;
            for (int c = 0; c < channels; c++) {
                int s0 = sample(pcm, index, c);
                int s1 = fraction == 0 ? s0 : sample(pcm, index + 1, c);
                int value = (int) (s0 + (s1 - s0) * fraction / outRate);
                out[at++] = (byte) value;
                out[at++] = (byte) (value >> 8);
            }
        }
        if (frames > 0) {
            position += (long) count * inRate - (long) frames * outRate;
            for (int c = 0; c < channels; c++) {
                last[c] = sample(pcm, frames - 1, c);
            }
        }
        return out;
    }

    private int sample(byte[] pcm, int frame, int channel) {
        if (frame < 0) {
            return last[channel];
        }
        int at = (frame * channels + channel) * 2;
        return (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
    }

    /**
     * Forgets the stream, so the next call starts a new one.
     */
    public void release() {
        position = 0;
        Arrays.fill(last, 0);
    }
}
