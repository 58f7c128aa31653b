package app.enums;

/**
 * Device events of BUTTON_PRESSED. ButtonHandler dispatches on the ordinal, so the order is the
 * contract and each code equals its ordinal. The tree names no event for the RESERVED ordinals.
 */
public enum ButtonEvent {
    NO_EVENT,
    RECORD,
    RESERVED_2,
    RESERVED_3,
    RESERVED_4,
    RESERVED_5,
    RESERVED_6,
    JACK_OUT,
    MIC_ACTIVE,
    HEADSET_MIC_ACTIVE,
    JACK_IN,
    EXT_MIC_IN,
    EXT_MIC_OUT,
    BUTTON_DOWN,
    BUTTON_UP,
    SINGLE_PRESS,
    DOUBLE_PRESS,
    RESERVED_17,
    RESERVED_18,
    RESERVED_19,
    RESERVED_20,
    RESERVED_21;

    /**
     * Unknown codes give NO_EVENT, which ButtonHandler ignores.
     */
    public static ButtonEvent fromCode(int code) {
        ButtonEvent[] events = values();
        return code >= 0 && code < events.length ? events[code] : NO_EVENT;
    }
}
