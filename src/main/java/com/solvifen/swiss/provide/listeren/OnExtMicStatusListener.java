package com.solvifen.swiss.provide.listeren;

/**
 * Reports whether an external mic is connected; state 0x01 means accepted.
 */
public interface OnExtMicStatusListener {
    /**
     * 连接外置话筒
     * @param ret true为连接 false为没用连接
     * @param state 0x00为没有接收，0x01为接收改该值
     */
    void onMicStatus(boolean ret , int state);
}
