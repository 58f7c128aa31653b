package com.solvifen.swiss.provide.listeren;

/**
 * 监听A2DP的状态(文档没有提供)
 */
public interface A2dpStatusListener {
    /**
     * 当发生改变
     *
     * @param state    如果不在通话，值为false
     * @param protocol 0x00为低功耗时的值，0x01为A2DP协议的值。
     */
    void onA2dpStatus(boolean state, int protocol);
}
