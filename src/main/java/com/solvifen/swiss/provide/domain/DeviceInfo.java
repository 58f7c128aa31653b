/*
 * Serializable holder for a connected device's identity and version strings plus an integer type
 * code. Fields start at fixed defaults: empty for the two names and "0" for the version-like
 * strings. reset writes those same defaults back, so one instance can be reused across devices.
 */
package com.solvifen.swiss.provide.domain;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private int deviceType;
    private String deviceName = "";
    private String protocolVersion = "0";
    /**
     * Unlike its neighbours this field is protected, so a subclass can set it without going
     * through setFirmwareVersion.
     */
    protected String firmwareVersion = "0";
    private String hardwareVersion = "0";
    private String codecVersion = "0";
    private String manufacture = "0";
    private String licensedFor = "0";

    private String bluetoothName = "";

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getCodecVersion() {
        return codecVersion;
    }


    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getLicensedFor() {
        return licensedFor;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }


    /**
     * Must stay in step with the field initialisers above; a field added there needs a matching
     * line here, or reset keeps the previous device's value for it.
     */
    public void reset() {
        this.deviceName = "";
        this.protocolVersion = "0";
        this.firmwareVersion = "0";
        this.hardwareVersion = "0";
        this.codecVersion = "0";
        this.manufacture = "0";
        this.licensedFor = "0";

        this.bluetoothName = "";
        deviceType = 0;
    }

    public  void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public  void setCodecVersion(String codecVersion) {
        this.codecVersion = codecVersion;
    }

    /**
     * Setters store the value as given with no checks, so a null passed here replaces the default
     * and prints as null in toString.
     */
    public  void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public  void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public  void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public  void setLicensedFor(String licensedFor) {
        this.licensedFor = licensedFor;
    }

    public  void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public  void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Includes every field, with each string wrapped in single quotes and deviceType printed last
     * as a bare number.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceName='" + deviceName + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", codecVersion='" + codecVersion + '\'' +
                ", manufacture='" + manufacture + '\'' +
                ", licensedFor='" + licensedFor + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", deviceType=" + deviceType +
                '}';
    }
}
