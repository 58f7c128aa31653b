package com.solvifen.swiss.provide.listeren;

import com.solvifen.swiss.provide.enums.ANSLevel;

/**
 * Reports the ANS level and on/off state separately; each carries its own state flag.
 */
public interface OnAnsListener {
    /**
     * ANS 强度
     * @param level 枚举
     * @param state 为0x00则没有接收改值、为0x01则接收该值
     */
    void onAnsLevel(ANSLevel level,int state);

    /**
     * ANS 状态
     * @param enabled true 开启  false 关闭
     * @param state 为0x00则没有接收到改值、为0x01则接收该值
     */
    void onAnsState(boolean enabled,int state);
}
