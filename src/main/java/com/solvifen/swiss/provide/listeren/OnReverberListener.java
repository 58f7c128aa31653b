package com.solvifen.swiss.provide.listeren;

/**
 * Reports the reverb type; the documented values run 0x10 to 0x14.
 */
public interface OnReverberListener {
    /**
     *混响
     * @param type 常用模式的值 0x10， 0x11， 0x12， 0x13， 0x14
     * @param when 当前移动设备是否接收该值 0x00 没有接收  0x01 接收
     */
    void onReverber(int type,int when);
}
