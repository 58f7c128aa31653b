/*
 * Lists the monitoring modes as codes and converts codes back with valueOf: a placeholder
 * MODE_TEMP at 0x00, four basic modes at 0x01–0x04 and Pro variants at 0x11–0x14.
 */
package com.solvifen.swiss.provide.enums;

/**
 * @Description 监听模式
 */
public enum EarSetMode {
    MODE_TEMP(0x00),
    /** 模式一 全景 */
    MODE_PANORAMA(0x01),
    /** 模式二 独奏 */
    MODE_SOLO(0x02),
    /** 模式三 合奏 */
    MODE_BAND(0x03),
    /** 模式四 音乐 */
    MODE_MUSIC(0x04),
    /**
     * Each Pro code is its basic mode's code plus 0x10, e.g. MODE_SOLO 0x02 pairs with
     * MODE_SOLO_PRO 0x12.
     */
    MODE_PANORAMA_PRO(0x11),
    MODE_SOLO_PRO(0x12),
    MODE_BAND_PRO(0x13),
    MODE_MUSIC_PRO(0x14),;

    private int value;

    private EarSetMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Changes the code on the shared enum constant itself, so every holder of that constant sees
     * the new value from then on.
     */
    public void setValue(int value) {
        this.value = value;
    }


    /**
     * Matches against the literal codes, so after setValue the lookup still uses the original
     * numbers; unknown codes give MODE_TEMP.
     */
    public static EarSetMode valueOf(int value) {
        switch (value) {

            case 0x00:
                return MODE_TEMP;
            case 0x01:
                return MODE_PANORAMA;
            case 0x02:
                return MODE_SOLO;
            case 0x03:
                return MODE_BAND;
            case 0x04:
                return MODE_MUSIC;

            case 0x11:
                return MODE_PANORAMA_PRO;
            case 0x12:
                return MODE_SOLO_PRO;
            case 0x13:
                return MODE_BAND_PRO;
            case 0x14:
                return MODE_MUSIC_PRO;
            default:
                return MODE_TEMP;
        }
    }

}
