package app.enums;

/**
 * LED_ARRAY_PATTERN values, in the order of MessageEncoder's command numbers 35-39.
 */
public enum LightColorMode {
    CLOSE(0),
    WHOLE_WHITE(1),
    DYNAMIC_WHITE(2),
    WHOLE_COLORED(3),
    DYNAMIC_COLORED(4);

    private final int code;

    LightColorMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
