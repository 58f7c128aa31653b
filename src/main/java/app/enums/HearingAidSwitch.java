/*
 * Holds the one HEARING_AID sub-parameter, the on/off switch, at code 0.
 */
package app.enums;

/**
 * HEARING_AID sub-parameters.
 */
public enum HearingAidSwitch {
    HEAR_AID_ON_OFF(0);

    private final int code;

    HearingAidSwitch(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
