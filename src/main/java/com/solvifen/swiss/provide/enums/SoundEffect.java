/*
 * Enumerates twelve voice effects with consecutive codes 0x00–0x0B and converts a code back to an
 * effect through valueOf.
 */
package com.solvifen.swiss.provide.enums;

/**
 * @FileName::SoundEffect
 * @Description: 音效
 */
public enum SoundEffect {
    DEFAULT(0x0),
    MAN(0x1),
    WOMAN(0x2),
    CHILDREN(0x3),
    ELECTRIC(0x4),
    MACHINE(0x5),
    HOST(0x6),
    KTV(0x7),
    VALLEY(0x8),
    /**
     * From here the codes are written with a leading zero but continue the same sequence, so each
     * code equals the constant's ordinal.
     */
    MONSTER(0x09),
    MINIONS(0x0A),
    WOMAN_2(0x0B);
    private int value;

    private SoundEffect(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes outside 0x00–0x0B, such as 0x0C or -1, return DEFAULT, the same effect as code 0x0, so
     * a caller cannot detect an unsupported code from the result.
     */
    public static SoundEffect valueOf(int value) {
        switch (value) {
            case 0x0:
                return DEFAULT;
            case 0x1:
                return MAN;
            case 0x2:
                return WOMAN;
            case 0x3:
                return CHILDREN;
            case 0x4:
                return ELECTRIC;
            case 0x5:
                return MACHINE;
            case 0x6:
                return HOST;
            case 0x7:
                return KTV;
            case 0x8:
                return VALLEY;
            case 0x9:
                return MONSTER;
            case 0x0A:
                return MINIONS;
            case 0x0B:
                return WOMAN_2;
            default:
                return DEFAULT;
        }
    }
}
