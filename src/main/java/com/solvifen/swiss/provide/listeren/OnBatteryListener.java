package com.solvifen.swiss.provide.listeren;

/**
 * Reports battery level changes other than charging; state 0x01 means accepted.
 */
public interface OnBatteryListener {

    /**
     * 电池改变，不是充电
     * @param level
     * @param state 为0x00则没有接收改值、为0x01则接收该值
     */
    void onBattery(int level,int state);
}
