package com.solvifen.swiss.provide.listeren;

/**
 * Reports vocal removal on or off; state 0x01 means accepted.
 */
public interface OnDevocalListener {
    /**
     * 主要是代替算法中的 人声消除
     * @param enabled true 开始 false 关闭
     * @param state 为0x00则没有接收改值、为0x01则接收该值
     */
    void onDevocal(boolean enabled,int state);
}
