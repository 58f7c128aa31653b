package com.solvifen.swiss.provide.listeren;

/**
 * 监听录音带耳机的状态
 */
public interface MonitorListener {
    /**
     * 当发生改变
     * @param level 调节耳机监听在0-100之间,调节0为最小，调节100为最大
     *              100表示增加监听，-1表示减少监听
     * @param state 当前移动设备是否接收改值,如果为0x00 则没有接收改值。为0x01则接收改该值
     */
    void onMonitor(int level , int state);

    /**
     *当发生改变
     * @param mute true为禁音，false接触禁音
     * @param state 当前移动设备是否接收改值，如果为0x00 则没有接收改值。为0x01则接收改该值
     */
    void onMonitorMute(boolean mute,int state);
}
