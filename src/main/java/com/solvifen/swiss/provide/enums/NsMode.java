/*
 * Lists noise reduction modes by code and maps a code back to a mode.
 */
package com.solvifen.swiss.provide.enums;

/**
 * @Description 降噪模式
 */
public enum NsMode {
    /** 门限模式 */
    NS_MODE_GATING(0x01),
    /** 反喇叭效应 */
    NS_MODE_DEHISS(0x02),
    /** 硬降 */
    NS_MODE_GATINGxDEHISS(0x03),
    /** Webrtc */
    NS_MODE_WEBRTC(0x04),
    /**
     * Codes 0x01, 0x02, 0x04 and 0x08 are single bits, and 0x03 equals 0x01 | 0x02.
     */
    NS_MODE_NNA(0x08),;

    private int value;

    private NsMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes other than 1, 2, 3, 4 and 8 return null, so a combined value such as 5 is not
     * resolved.
     */
    public static NsMode valueOf(int value) {
        switch (value) {
            case 1:
                return NS_MODE_GATING;
            case 2:
                return NS_MODE_DEHISS;
            case 3:
                return NS_MODE_GATINGxDEHISS;
            case 4:
                return NS_MODE_WEBRTC;
            case 8:
                return NS_MODE_NNA;
        }

        return null;
    }
}
