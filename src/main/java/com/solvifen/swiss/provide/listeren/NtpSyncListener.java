package com.solvifen.swiss.provide.listeren;

/**
 * Reports how an NTP sync ended: a duration on success, an error code on failure.
 */
public interface NtpSyncListener {
    /**
     *ntp 同步完成
     *
     * @param duration 返回ntp 同步的时间
     */
    void ntpSyncFinish(int duration);

    /**
     * ntp 同步失败
     *
     * @param errorCode
     */
    void ntpSyncFailed(int errorCode);
}
