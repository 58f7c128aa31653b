package com.solvifen.swiss.provide.enums;

/**
 * Switch value of a setting. OPEN is the single bit that EffectHandler tests.
 */
public enum State {
    OPEN(0x01),
    CLOSE(0x00);

    private int value;

    private State(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
