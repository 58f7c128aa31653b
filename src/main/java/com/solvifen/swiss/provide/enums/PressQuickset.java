/*
 * Enumerates press actions numbered 0 to 10 in declaration order and converts a number back to an
 * action with valueOf.
 */
package com.solvifen.swiss.provide.enums;

public  enum  PressQuickset {
    NORMAL(0),
    PRESS_EVENT(1),
    PLAYPAUSE_EVENT(2),
    PLAY_EVENT(3),
    PAUSE_EVENT(4),
    STOP_EVENT(5),
    SKIP_FORWARD_EVENT(6),
    SKIP_BACKWARD_EVENT(7),
    SKIP_DIALER_EVENT(8),
    DIAL_LAST_NUMBER_EVENT(9),
    /**
     * Each code equals the constant's ordinal, e.g. SKIP_DIALER_EVENT is code 8 and ordinal 8;
     * inserting a constant mid-list keeps the codes but shifts the ordinals.
     */
    UNDEFINED_EVENT(10);
    private int value;

    private PressQuickset(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Out-of-range inputs, including negatives and anything from 11 up, return NORMAL, which is
     * also what 0 yields, so the result alone cannot tell 0 from a bad value.
     */
    public static PressQuickset valueOf(int value){
        switch (value) {
            case 0:
                return NORMAL;
            case 1:
                return PRESS_EVENT;
            case 2:
                return PLAYPAUSE_EVENT;
            case 3:
                return PLAY_EVENT;
            case 4:
                return PAUSE_EVENT;
            case 5:
                return STOP_EVENT;
            case 6:
                return SKIP_FORWARD_EVENT;
            case 7:
                return SKIP_BACKWARD_EVENT;
            case 8:
                return SKIP_DIALER_EVENT;
            case 9:
                return DIAL_LAST_NUMBER_EVENT;
            case 10:
                return UNDEFINED_EVENT;
            default:
                return NORMAL;

        }
    }
}
