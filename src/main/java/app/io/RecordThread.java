/*
 * Pulls PCM buffers for one device on a dedicated urgent-audio thread and hands each non-empty
 * buffer, with a running byte total and the source's timestamp, to the listener. startRecording
 * applies the bitrate and starts the thread. stopRecording stores the final bitrate and clears the
 * volatile flag, and the loop ends after the current read returns. On exit the listener gets
 * onReadEnd, and the stored bitrate goes to setAudioBitrate.
 */
package app.io;

import android.os.Process;

import com.solvifen.swiss.provide.enums.AudioBitrate;
import com.solvifen.swiss.provide.listeren.OnReadListener;

import app.device.DeviceControl;

public class RecordThread extends Thread implements Recorder {

    private DeviceControl pcmSource; // PCM 数据源
    private OnReadListener listener; // 读取回调
    private volatile boolean running = true; // 线程运行状态
    private long totalBytes = 0;    // 累计读取字节数
    private AudioBitrate bitrate = AudioBitrate.HIGH_BITRATE; // 音频位率
    private int deviceId;           // 设备 ID

    public RecordThread(DeviceControl pcmSource, OnReadListener listener) {
        this.listener = listener;
        this.pcmSource = pcmSource;
        this.setPriority(Thread.MAX_PRIORITY); // 设置最高线程优先级
    }

    @Override
    public synchronized void startRecording(AudioBitrate bitrate, int devid) {
        if (pcmSource != null) {
            this.deviceId = devid;
            this.bitrate = bitrate;
            pcmSource.applyAudioBitrate(bitrate,devid);
            this.start(); // 启动录音线程
        }
    }

    @Override
    public void stopRecording(AudioBitrate audioBitrate, int devid) {
        // These writes happen before the volatile write to running, so a loop thread that sees
        // false also sees this bitrate and id.
        this.bitrate = audioBitrate;
        this.deviceId=devid;
        running = false; // 退出录音线程
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO); // 设置线程高优先级
        try {
            while (running &&
                    pcmSource.isConnected(deviceId)) {

                // 循环读取 PCM 数据
                byte[] buffer = pcmSource.readPcm(deviceId);

                if (buffer != null && buffer.length > 0) {
                    // The total counts from the first read; for example, two 320-byte buffers
                    // report 320 and then 640.
                    totalBytes += buffer.length; // 更新累计字节数

                    // 回调 PCM 数据
                    listener.onRead(buffer, totalBytes, pcmSource.getPcmTimestamp());
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); // 打印异常堆栈
        }
        // This sits in a separate try so that onReadEnd and setAudioBitrate still run after the
        // loop throws.
        try {
            totalBytes = 0; // 重置累计字节数
            listener.onReadEnd(); // 回调读取结束
            pcmSource.setAudioBitrate(bitrate, deviceId); // 设置音频位率
        } catch (Exception e) {
            e.printStackTrace(); // 打印异常堆栈
        }
    }
}
