package com.solvifen.swiss.provide.listeren;

/**
 * Reports the effect mode value; state 0x01 means accepted.
 */
public interface OnEffectListener {

    /**
     * 特效模式
     * @param effect 特效模式的值
     * @param state 0x00为没有接收，0x01为接收改该值
     */
    void effectChange(int effect ,int state);
}
