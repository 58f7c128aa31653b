package app.enums;

/**
 * Two-bit fields of ConnectBroadcaster.packBits2 and packBits4. MicActiveBitmap.valueOf fixes
 * OPEN 1 and THIRD 2 (1 mike, 2 headset, 3 both), CLOSE 0, and packBits4's example FOURTH 3.
 */
public enum OutputSelect {
    OPEN(1),
    CLOSE(0),
    THIRD(2),
    FOURTH(3);

    private final int code;

    OutputSelect(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
