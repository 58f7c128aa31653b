/*
 * Maps the noise suppression strength to its one-byte device code and back, through getValue and
 * the int overload of valueOf.
 */
package com.solvifen.swiss.provide.enums;

/**
 * @Description 自适应噪声抑制强度: 0 关闭, 1 中等, 2 高
 */
public enum ANSLevel {
    OFF(0x00),
    MEDIUM(0x01),
    HIGHT(0x02);

    private int value;

    private ANSLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Other codes return null.
     */
    public static ANSLevel valueOf(int value) {
        // Codes 0 to 2 map one to one, so valueOf(getValue()) returns the same level.
        switch (value) {
            case 0x00:
                return OFF;
            case 0x01:
                return MEDIUM;
            case 0x02:
                return HIGHT;
        }
        return null;
    }
}
