package com.solvifen.swiss.provide.listeren;

import com.solvifen.swiss.provide.enums.UpgradeState;

/**
 * Reports the result of a firmware upgrade and its progress.
 */
public interface OnUpgradeListener {
    /**
     * 升级结果
     * @param state {@link UpgradeState}
     */
    void onUpgrade(UpgradeState state);

    /**
     * 升级进度
     * @param progress 已发送的字节数
     * @param total    固件长度
     */
    void onReceive(long progress, long total);
}
