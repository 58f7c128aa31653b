package app.enums;

/**
 * A2DP_STATUS value while music streams.
 */
public enum StreamState {
    STREAMING(1);

    private final int code;

    StreamState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
