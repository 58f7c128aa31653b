package app.enums;

/**
 * EXTEND_PARAMTERS sub-parameters, in the order of MessageEncoder's command numbers.
 */
public enum LedFeature {
    LED_PATTERN(0),
    EVENT_INDICATOR(1),
    APP_WORKSTATE(2),
    SINGLE_PRESS_QUICKSET(3),
    DOUBLE_PRESS_QUICKSET(4),
    UE_OP_RELAY(5),
    VOICE_PROMPT(6),
    LED_ARRAY_PATTERN(7);

    private final int code;

    LedFeature(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public static LedFeature fromCode(int code) {
        for (LedFeature value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
