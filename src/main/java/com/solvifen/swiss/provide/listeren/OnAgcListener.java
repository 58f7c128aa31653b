package com.solvifen.swiss.provide.listeren;

/**
 * Reports AGC on or off; state 0x01 means the device accepted it.
 */
public interface OnAgcListener {
    /**
     * AGC 状态
     * @param enabled true 开启  false 关闭
     * @param state  为0x00则没有接收改值、为0x01则接收该值
     */
    void onAgcState(boolean enabled,int state);
}
