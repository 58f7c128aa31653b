package com.solvifen.swiss.provide.listeren;

/**
 * Reports a device button going down and up.
 */
public interface OnButtonEventListener {
    /**
     * 当手机或者移动设备短按按钮
     * @param pressed true 按下, false 松开
     * @param channel 设备通道
     */
    void onButtonPressed(boolean pressed, int channel);
}
