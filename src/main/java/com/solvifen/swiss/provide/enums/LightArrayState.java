/*
 * Enumerates the light array settings as consecutive codes 0x23–0x27 and maps a received code back
 * to a setting.
 */
package com.solvifen.swiss.provide.enums;

public enum LightArrayState {
    //灯阵灯光控制
    CLOSE(0x23),
    WHOLE_WHITE(0x24),//两灭一直白
    DYNAMIC_WHITE(0x25),//两灭一动白
    WHOLE_COLORED(0x26),//灯光一直亮
    DYNAMIC_COLORED(0x27);//灯光流动
    private int value;

    private LightArrayState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    /**
     * Any code outside 0x23–0x27 falls back to CLOSE, the 0x23 entry, instead of throwing, so
     * valueOf(0) and valueOf(0x23) return the same constant.
     */
    public static LightArrayState valueOf(int value) {
        switch (value) {
            case 0x23:
                return CLOSE;
            case 0x24:
                return WHOLE_WHITE;
            case 0x25:
                return DYNAMIC_WHITE;
            case 0x26:
                return WHOLE_COLORED;
            case 0x27:
                return DYNAMIC_COLORED;
            default:
                return CLOSE;
        }
    }
}
