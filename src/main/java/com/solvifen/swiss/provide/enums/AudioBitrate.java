/*
 * Enumerates three recording bitrate levels, each carrying a raw code that getValue returns, and
 * turns a code back into a level with valueOf.
 */
package com.solvifen.swiss.provide.enums;

/**
 * @FileName::AudioBitrate
 * @Description: 录制文件比特--pcm音频文件
 */
public enum AudioBitrate {
    HIGH_BITRATE(0xbe),
    MEDIUM_BITRATE(0xaa),
    LOW_BITRATE(0x8c);
    private int value;

    private AudioBitrate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes fall back to HIGH_BITRATE rather than failing, so valueOf(0x00) and
     * valueOf(0xbe) both give HIGH_BITRATE.
     */
    public static AudioBitrate valueOf(int value) {
        switch (value) {
            case 0xbe:
                return HIGH_BITRATE;
            case 0xaa:
                return MEDIUM_BITRATE;
            case 0x8c:
                return LOW_BITRATE;
            default:
                return HIGH_BITRATE;
        }
    }
}
