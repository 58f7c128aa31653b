/*
 * Reads PCM from one device on an urgent-audio thread, but paced: a read happens only once
 * System.nanoTime reaches the next frame deadline, which then advances by
 * CodecRegistry.frameIntervalNanos. Each non-empty buffer reaches the listener with a running byte
 * total and the source's timestamp. startRecording applies the bitrate and starts the thread, and
 * stopRecording stores the final bitrate and clears the flag. Afterwards, the total resets,
 * onReadEnd fires and the stored bitrate goes to setAudioBitrate.
 */
package app.io;

import android.os.Process;

import com.solvifen.swiss.provide.enums.AudioBitrate;
import com.solvifen.swiss.provide.listeren.OnReadListener;

import codec.CodecRegistry;
import app.device.DeviceControl;

public class TimedRecordThread extends Thread implements Recorder {

    private DeviceControl pcmSource; // PCM 数据源
    private OnReadListener listener; // 读取回调
    private volatile boolean running = true; // 线程运行状态
    private long totalBytes = 0; // 累计读取字节数
    private long nextFrameTime = 0; // 下一帧读取时间（纳秒）
    private int deviceId = 0; // 设备 ID
    private AudioBitrate bitrate = AudioBitrate.HIGH_BITRATE; // 音频位率

    public TimedRecordThread(DeviceControl pcmSource, OnReadListener listener) {
        this.listener = listener;
        this.pcmSource = pcmSource;
        this.setPriority(Thread.MAX_PRIORITY); // 设置最大优先级
    }

    @Override
    public synchronized void startRecording(AudioBitrate bitrate, int deviceId) {
        if (pcmSource != null) {
            this.bitrate = bitrate;
            this.deviceId = deviceId;
            pcmSource.applyAudioBitrate(bitrate, deviceId);
            this.start(); // 启动录音线程
        }
    }

    @Override
    public void stopRecording(AudioBitrate bitrate, int deviceId) {
        this.bitrate = bitrate;
        this.deviceId = deviceId;
        running = false; // 停止录音线程
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO); // 设置线程优先级
        try {
            // 初始化下一帧时间（纳秒）
            nextFrameTime = System.nanoTime(); // 初始化下一帧时间为当前纳秒时间
            while (running && pcmSource.isConnected()) { // 运行中且设备已连接
                // Between deadlines the loop spins without sleeping. The deadline advances from
                // its previous value, not from the current time. With a 20 ms interval, a read
                // that takes 50 ms leaves two deadlines already past, so the next two reads run
                // back to back until the loop catches up.
                if (System.nanoTime() >= nextFrameTime) { // 如果当前时间已到达或超过帧时间
                    byte[] data = pcmSource.readPcm(deviceId); // 从设备读取 PCM 数据
                    if (data != null && data.length > 0) { // 如果数据不为空且有长度
                        totalBytes += data.length; // 更新累计字节数
                        listener.onRead(data, totalBytes, pcmSource.getPcmTimestamp()); // 调用回调处理数据
                    }
                    nextFrameTime += CodecRegistry.frameIntervalNanos; // 步进下一帧时间
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); // 捕获并打印异常
        } finally {
            // The finally block runs on normal exit as well as after an exception. Separate tries
            // keep setAudioBitrate running even if onReadEnd throws.
            totalBytes = 0; // 重置累计字节数
            try {
                listener.onReadEnd(); // 通知读取结束
            } catch (Exception e) {
                e.printStackTrace(); // 捕获并打印异常
            }
            try {
                pcmSource.setAudioBitrate(bitrate, deviceId); // 设置设备音频码率
            } catch (Exception e) {
                e.printStackTrace(); // 捕获并打印异常
            }
        }
    }
}
