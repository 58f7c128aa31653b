package com.solvifen.swiss.provide.listeren;

/**
 * Reports gain for the left channel, the right channel, or both; gain is documented as 0 to 16.
 */
public interface OnGainListener {

    /**
     * 改变左声道增益
     *
     * @param gain  范围[0~16]
     * @param state 当前的设备是否接收改值 0x00 没有接收   0x01 接收
     */
    void onLeftGain(int gain, int state);

    /**
     * 改变右声道增益
     *
     * @param gain  范围[0~16]
     * @param state 当前的设备是否接收改值 0x00 没有接收   0x01 接收
     */
    void onRightGain(int gain, int state);

    /**
     * 同时改变左右声道增益
     *
     * @param gain  范围[0~16]
     * @param state 当前的设备是否接收改值 0x00 没有接收   0x01 接收
     */
    void onBothGain(int gain, int state);
}
