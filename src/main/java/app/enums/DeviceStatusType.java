/*
 * Maps each device status kind to an integer code; codes run 0, 1, 2, then jump to 0x20 and 0x30.
 */
package app.enums;

public enum DeviceStatusType {

    STREAM_STATUS(0),
    RSSI(1),
    BAT_LEVEL(2),
    A2DP_STATUS(0x20),
    NTP_LOCAL_TIME(0x30);
    private int value;

    private DeviceStatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
