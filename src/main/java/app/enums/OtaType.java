package app.enums;

/**
 * Target of a DFU length header.
 */
public enum OtaType {
    BLUETOOTH_OTA(0);

    private final int code;

    OtaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
