/*
 * Maps the two PCM sample rate settings to codes 0 and 1 and back.
 */
package com.solvifen.swiss.provide.enums;

/**
 * @FileName::SampleRate
 * @Description:PCM采样率
 */
public enum SampleRate {
    SAMPLE_RATE_44K(0x0),
    SAMPLE_RATE_48K(0x1);
    private int value;

    private SampleRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    /**
     * Any code other than 0x1 yields SAMPLE_RATE_44K, so 0x0 and invalid input are treated alike.
     */
    public static SampleRate valueOf(int value) {
        switch (value) {
            case 0x0:
                return SAMPLE_RATE_44K;
            case 0x1:
                return SAMPLE_RATE_48K;
            default:
                return SAMPLE_RATE_44K;
        }
    }
}
