package com.solvifen.swiss.provide.listeren;

/**
 * 监听录音时点灯方式
 */
public interface LightArrayPatternListener {
    /**
     * 当发生改变
     * @param pattern LED闪烁权限，在SwissApi预置了 LIGHT_PATTERN_DEFAULT，LIGHT_PATTERN_OFF，LIGHT_PATTERN_1，LIGHT_PATTERN_2，
     *                LIGHT_PATTERN_3，LIGHT_PATTERN_4，LIGHT_PATTERN_5，LIGHT_PATTERN_6，LIGHT_PATTERN_7，LIGHT_PATTERN_8，十种灯闪烁方式。
     * @param state 当前移动设备是否接收改值,如果为0x00 则没有接收改值。为0x01则接收该值
     */
    void onLightArrayPattern(int pattern,int state);
}
