package app.enums;

/**
 * LED_PATTERN values, in the order of MessageEncoder's command numbers 18-21.
 */
public enum LightEffect {
    INVALID(0),
    CLOSE(1),
    TWINKLE(2),
    BREATHING(3);

    private final int code;

    LightEffect(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
