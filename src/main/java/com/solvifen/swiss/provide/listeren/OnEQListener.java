package com.solvifen.swiss.provide.listeren;

import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.SpkPresetEQ;

/**
 * Reports mic and speaker preset changes, and custom mic EQ values as an int array; each carries a
 * state flag.
 */
public interface OnEQListener {

    /**
     * 设置麦克风预设模式
     * @param mode {@link MicPresetEQ}
     * @param state 0x00表示没有接收,0x01表示接收
     */
    void micEQChange(MicPresetEQ mode,int state);

    /**
     * 设置喇叭预设模式
     * @param mode {@link SpkPresetEQ}
     * @param state 0x00表示没有接收,0x01表示接收
     */
    void spkEQChange(SpkPresetEQ mode,int state);

    /**
     * 麦克风自定义模式
     * @param arry
     * @param state 0x00表示没有接收,0x01表示接收
     */
    void micEQArrayChanged(int[] arry,int state);
}
