/*
 * Codes of the APP_WORKSTATE value: 0 for foreground, 1 for background.
 */
package app.enums;

/**
 * APP_WORKSTATE values.
 */
public enum ProcessPriority {
    FOREGROUND(0),
    BACKGROUND(1);

    private final int code;

    ProcessPriority(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
