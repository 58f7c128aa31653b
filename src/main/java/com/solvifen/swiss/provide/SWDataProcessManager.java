/*
 * Gives process-wide access to one audio codec object and forwards resampling, conversion,
 * beamforming and their matching release calls to it. Each method checks the codec for null first.
 * If it is null, the processing calls return an empty array and the release calls do nothing.
 */
package com.solvifen.swiss.provide;

import audio.DefaultCodec;
import audio.AudioCodec;

public class SWDataProcessManager {
    private AudioCodec iNative;

    private SWDataProcessManager() {
        iNative = new DefaultCodec();
    }

    /**
     * The holder class is initialized only on the first getInstance call. The instance is
     * therefore built once, on demand, and class initialization makes that thread-safe.
     */
    private static class SingletonHolder2 {
        private static final SWDataProcessManager instance = new SWDataProcessManager();
    }

    public static SWDataProcessManager getInstance() {
        return SingletonHolder2.instance;
    }

    public byte[] resample(byte[] data, int offset, int length, int outputRate) {
        if (iNative == null) return new byte[0];

        return iNative.resample(data, offset, length, outputRate);
    }

    public byte[] conversion(byte[] data, int offset, int length) {
        if (iNative == null) return new byte[0];
        return iNative.convert(data, offset, length);
    }

    public byte[] beanformer(byte[] data) {
        if (iNative == null) return new byte[0];
        return iNative.beamform(data);
    }

    public void releaseResample() {
        if (iNative != null)
            iNative.releaseResample();
    }

    public void releaseConversion() {
        if (iNative != null)
            iNative.releaseConversion();
    }

    public void releaseBeamformer() {
        if (iNative != null)
            iNative.releaseBeamformer();
    }
}
