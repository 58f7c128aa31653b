package com.solvifen.swiss.provide.listeren;

/**
 * 数据读取的回调
 */
public interface OnReadListener {

    /**
     * 得到PCM 数据
     *
     * @param data  data
     * @param total 返回的总数
     */
    void onRead(byte[] data, long offset, long total);

    /**
     * 读取已经结束
     */
    void onReadEnd();

    /**
     * Reports transfer rate with the elapsed time and the bytes written so far.
     */
    interface IBitrateListener {
        /**
         * 实时速率回调.
         *
         * @param bitrate    实时速率
         * @param costTime   花费的时间，或者说从开始传输到现在的时间
         * @param writeBytes 实时写入的字节数
         */
        void onReportBitrate(int bitrate, long costTime, long writeBytes);
    }

}
