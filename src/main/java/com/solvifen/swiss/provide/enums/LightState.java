package com.solvifen.swiss.provide.enums;

/**
 * @Description 指示灯控制. Each value is the command number that MessageEncoder maps to its LED
 * pattern, 18 to 21, as LightArrayState does for the light array.
 */
public enum LightState {
    INVALID(18),
    CLOSE(19),
    TWINKLE(20),
    BREATHING(21);

    private int value;

    private LightState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
