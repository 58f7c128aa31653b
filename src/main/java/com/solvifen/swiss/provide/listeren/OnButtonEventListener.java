package com.solvifen.swiss.provide.listeren;

/**
 * Reports a short button press; arg1 of 0 means the record key.
 */
public interface OnButtonEventListener {
    /**
     * 当手机或者移动设备短按按钮
     * @param ret true 松开
     * @param arg1 0 表示录音键
     */
    void onButtonPressed(boolean ret, int arg1);
}
