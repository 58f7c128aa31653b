package com.solvifen.swiss.provide.listeren;

import com.solvifen.swiss.provide.enums.EarSetMode;

/**
 * Reports the selected ear-set mode, and the full list of preset modes, each with a state flag.
 */
public interface OnEarSetModeListener {

    /**
     *当前模式选中
     * @param mode {@link EarSetMode}
     * @param state 0x00为没有接收,0x01为接收该值。
     */
    void onEarSetModeChanged(EarSetMode mode,int state);

    /**
     * 内置多环境预设参数模式
     * @param array {@link EarSetMode}
     * @param state 0x00为没有接收,0x01为接收该值
     */
    void onEarSetModeArray(EarSetMode[] array,int state);


}
