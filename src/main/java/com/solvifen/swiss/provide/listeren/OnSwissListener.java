package com.solvifen.swiss.provide.listeren;

/**
 * Reports device connection, serial number, single and double presses, and recording state; when
 * carries the device's receive flag.
 */
public interface OnSwissListener {
    /**
     * 设备状态
     *
     * @param deviceID 设备ID
     * @param isState  true 为connected   false 为disconnected
     * @param when     当前移动设备是否接收该状态
     */
    void onDeviceState(String deviceID, boolean isState, int when);

    /**
     * 设备SN号码
     *
     * @param response 设备sn号码
     * @param when     当前移动设备是否接收该SN
     */
    void onDeviceSn(String response, int when);

    /**
     * 双击
     *
     * @param when event
     */
    void onDoublePress(int when);

    /**
     * 单击
     *
     * @param when event
     */
    void onSinglePress(int when);

    /**
     * 录音状态
     *
     * @param record 当前返回录音状态，0:没录音 1:录音
     */
    void onRecord(int record);


}
