/*
 * Names four microphone activation states. Each holds a code that ConnectBroadcaster.packBits2
 * builds from two OutputSelect values when the class initialises, and valueOf selects a state by a
 * small index.
 */
package com.solvifen.swiss.provide.enums;

import app.enums.OutputSelect;

import app.report.ConnectBroadcaster;

public enum MicActiveBitmap {
    /** 麦克风激活 */
    BITMAP_MIKE_ACTIVE(ConnectBroadcaster.packBits2(OutputSelect.OPEN, OutputSelect.CLOSE)),
    /** 耳机麦激活 */
    BITMAP_HEADSET_ACTIVE(ConnectBroadcaster.packBits2(OutputSelect.CLOSE, OutputSelect.THIRD)),
    /** 麦克风和耳机麦都激活 */
    BITMAP_BOTH_ACTIVE(ConnectBroadcaster.packBits2(OutputSelect.OPEN, OutputSelect.THIRD)),
    /** 都没激活 */
    BITMAP_BOTH_INACTIVE(ConnectBroadcaster.packBits2(OutputSelect.CLOSE, OutputSelect.CLOSE));

    private int value;

    private MicActiveBitmap(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overwrites the code on the shared constant, so the change is visible to every user of that
     * constant.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Looks up by the literals 1 to 4 in declaration order, not by the packed codes from getValue,
     * and returns null for anything else, so callers must check the result before use.
     */
    public static MicActiveBitmap valueOf(int value) {
        switch (value) {
            case 1:
                return BITMAP_MIKE_ACTIVE;
            case 2:
                return BITMAP_HEADSET_ACTIVE;
            case 3:
                return BITMAP_BOTH_ACTIVE;
            case 4:
                return BITMAP_BOTH_INACTIVE;
        }
        return null;
    }
}
