package com.solvifen.swiss.provide.listeren;

/**
 * Reports the measured delay; -1 means the measurement could not run.
 */
public interface OnDelayListener {
    /**
     * 延时测试结果
     * @param delay 延时（毫秒）
     */
    void onDelay(long delay);
}
