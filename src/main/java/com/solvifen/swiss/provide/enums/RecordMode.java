/*
 * Lists recording modes, most as open and close pairs, plus a REVERT entry with a fixed code.
 * ConnectBroadcaster.packBits4 builds each paired code from four OutputSelect values when the
 * class initialises. Unlike its sibling enums it has no int lookup, so getValue is the only
 * conversion, from mode to code.
 */
package com.solvifen.swiss.provide.enums;

import app.enums.OutputSelect;

import app.report.ConnectBroadcaster;

public enum RecordMode {

    //普通录音
    NORMAL_CLOSE(ConnectBroadcaster.packBits4(OutputSelect.CLOSE, OutputSelect.CLOSE, OutputSelect.FOURTH, OutputSelect.CLOSE)),
    /**
     * Each _OPEN entry repeats its _CLOSE partner's first three arguments and only changes the
     * last from CLOSE to OPEN.
     */
    NORMAL_OPEN(ConnectBroadcaster.packBits4(OutputSelect.CLOSE, OutputSelect.CLOSE, OutputSelect.FOURTH, OutputSelect.OPEN)),
    //现场收音
    DRY_CLOSE(ConnectBroadcaster.packBits4(OutputSelect.OPEN,  OutputSelect.CLOSE, OutputSelect.THIRD, OutputSelect.CLOSE)),
    DRY_OPEN(ConnectBroadcaster.packBits4(OutputSelect.OPEN,  OutputSelect.CLOSE, OutputSelect.THIRD, OutputSelect.OPEN)),
    //K歌对唱
    SING_ALONG_CLOSE(ConnectBroadcaster.packBits4(OutputSelect.CLOSE, OutputSelect.CLOSE, OutputSelect.CLOSE, OutputSelect.CLOSE)),
    SING_ALONG_OPEN(ConnectBroadcaster.packBits4(OutputSelect.CLOSE,  OutputSelect.CLOSE, OutputSelect.CLOSE, OutputSelect.OPEN)),
    //原音重唱
    CANTATA_CLOSE(ConnectBroadcaster.packBits4(OutputSelect.CLOSE,OutputSelect.CLOSE,OutputSelect.THIRD,OutputSelect.CLOSE)),
    CANTATA_OPEN(ConnectBroadcaster.packBits4(OutputSelect.CLOSE,OutputSelect.CLOSE, OutputSelect.THIRD, OutputSelect.OPEN)),
    //第三方
    THIRD_MODE(ConnectBroadcaster.packBits4( OutputSelect.OPEN, OutputSelect.OPEN,OutputSelect.THIRD, OutputSelect.OPEN)),
    /**
     * THIRD_MODE and DEVOCAL_OPEN stand alone, with no CLOSE partner.
     */
    DEVOCAL_OPEN(ConnectBroadcaster.packBits4(OutputSelect.OPEN,OutputSelect.CLOSE, OutputSelect.OPEN, OutputSelect.OPEN)),
    //还原模式
    REVERT(107),;

    /**
     * Holds 107 for REVERT and the packBits4 result for every other entry.
     */
    private int value;

    private RecordMode(int value) {
        this.value = value;
    }

    /**
     * Returns the code fixed at construction, since this enum offers no setter.
     */
    public int getValue() {
        return value;
    }

}
