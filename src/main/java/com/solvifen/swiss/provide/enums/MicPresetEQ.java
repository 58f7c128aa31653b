package com.solvifen.swiss.provide.enums;

/**
 * @Description MIC音色预设. The tree names no preset, so the constants stand for the device's preset
 * numbers.
 */
public enum MicPresetEQ {
    FLAT(0x00),
    PRESET_1(0x01),
    PRESET_2(0x02),
    PRESET_3(0x03);

    private int value;

    private MicPresetEQ(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Other codes fall back to FLAT.
     */
    public static MicPresetEQ valueOf(int value) {
        switch (value) {
            case 0x01:
                return PRESET_1;
            case 0x02:
                return PRESET_2;
            case 0x03:
                return PRESET_3;
            default:
                return FLAT;
        }
    }
}
