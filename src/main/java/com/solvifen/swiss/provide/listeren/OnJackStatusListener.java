package com.solvifen.swiss.provide.listeren;

/**
 * Reports headphone jack connection and mic activation; each carries a state flag.
 */
public interface OnJackStatusListener {

    /**
     *  插耳机连接状态
     * @param ret true 为连接上 false 为断开
     * @param state 当前的设备是否接收改值 0x00 没有接收   0x01 接收
     */
    void OnJackStatus(boolean ret ,int state);

    /**
     * 麦克风激活状态
     * @param ret ture 为连接上   false 为断开
     * @param state 当前的设备是否接收改值 0x00 没有接收   0x01 接收
     */
    void onMicActive(boolean ret ,int state);


}
