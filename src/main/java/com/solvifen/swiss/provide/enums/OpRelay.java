/*
 * Enumerates four playback operations with their 16-bit command codes and maps a code back to an
 * operation.
 */
package com.solvifen.swiss.provide.enums;

/**
 * @FileName::OpRelay
 * @Description:  播放操作方式
 */
public enum OpRelay {
    PLAYPAUSE(0x4045), STOP(0x4046), PLAY(0x4054), PAUSE(0x4055);

    private int value;

    private OpRelay(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unrecognised codes default to PLAYPAUSE, so the result cannot tell a stray code from a real
     * 0x4045.
     */
    public static OpRelay valueOf(int value) {
        switch (value) {
            case 0x4045:
                return PLAYPAUSE;
            case 0x4046:
                return STOP;
            case 0x4054:
                return PLAY;
            case 0x4055:
                return PAUSE;
            default:
                return PLAYPAUSE;
        }
    }
}
