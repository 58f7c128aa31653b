package app.enums;

/**
 * MONITOR sub-parameters, the channels in EqSetting's order (left, right, both).
 */
public enum MonitorChannel {
    MONITOR_LEFT_CHANNEL(0),
    MONITOR_RIGHT_CHANNEL(1),
    MONITOR_BOTH_CHANNEL(2),
    MONITOR_MUTE(3);

    private final int code;

    MonitorChannel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
