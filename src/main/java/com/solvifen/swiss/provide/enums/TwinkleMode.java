/*
 * Wraps the two lighting twinkle modes as codes 0 and 1.
 */
package com.solvifen.swiss.provide.enums;

/**
 * @Description 灯的七彩闪烁mode
 */
public  enum TwinkleMode {
    TWINKLE_0(0x0),
    TWINKLE_1(0x1);


    private int value;

    private TwinkleMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Anything other than 0x1 maps to TWINKLE_0, so invalid codes select the first mode without
     * any error.
     */
    public static TwinkleMode valueOf(int value) {
        switch (value) {
            case 0x0:
                return TWINKLE_0;
            case 0x1:
                return TWINKLE_1;
            default:
                return TWINKLE_0;
        }
    }
}
