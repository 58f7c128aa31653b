/*
 * Measures the delay between playing a test signal on the phone and that signal's loudest sample
 * arriving in the device's own recording, then reports it in milliseconds to an OnDelayListener.
 * prepare() must run first: it sets a fixed measuring configuration and requests audio focus, and
 * measureDelay() checks that result. Each round starts device recording, drops the first buffers,
 * plays a raw resource through WavePlayer, tracks the peak sample, and 1900 ms later turns the
 * peak position into a candidate. Rounds are rescheduled on the main looper, sharing counters and
 * candidate lists held in fields, until a result is reported and restoreSettings() undoes the
 * setup.
 */
package com.solvifen.swiss.api;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solvifen.swiss.R;
import com.solvifen.swiss.provide.enums.AudioBitrate;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.provide.listeren.OnDelayListener;
import com.solvifen.swiss.provide.listeren.OnReadListener;

import app.dialog.DelayTestDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 延时校准
 */
public class DelayCalibrator {
    /**
     * Number of onRead buffers ignored at the start of each round; the buffer after these starts
     * playback.
     */
    private static final int APP_READ_START_DELAY_FRAMES = 5;

    private Context context;// 上下文对象
    private SwissDevice device;// 设备对象
    private OnDelayListener delayListener; // 延时监听器
    private WavePlayer delayPlayer; // 播放器

    private short phase = 0;            // 阶段（0开始，1播放延时测试音并计算峰值）
    private long totalSamples; // 已统计的样本数量
    private short peakValue, skipCount; // 峰值、已跳过的帧数
    /**
     * Frame index of the peak, counted from the first buffer after the one that started playback,
     * because that triggering buffer is not accumulated; 0 also means no positive sample was seen,
     * and then the round adds no candidate.
     */
    private long peakSampleIndex;// 峰值下标
    /**
     * Rounds started since the last reported result; at 10 the decision block runs even with fewer
     * than four candidates, and it is reset to 0 when a result is delivered.
     */
    private int attempts = 0; // 次数
    private long playerStartDelay;

    /**
     * Estimate built from the first four candidates; later rounds are compared against it.
     */
    private long delayMillis;// 延迟的毫秒数
    /**
     * One entry per round that found a peak, with negative delays stored as 0; sorted in place
     * when it reaches four entries.
     */
    private ArrayList<Long> delayCandidates = new ArrayList<>(8);
    /**
     * Delays of the rounds that reach the decision block without exactly four candidates, brand
     * offset included; they are averaged once more than six candidates exist.
     */
    private ArrayList<Long> delaySamples = new ArrayList<>(8);
    /**
     * Stays -1 until prepare() stores the focus request result; any value other than
     * AUDIOFOCUS_REQUEST_GRANTED makes measureDelay() report -1 instead of measuring.
     */
    private int audioFocusResult = -1;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Optional progress dialog, created only for a non-empty address; each use is guarded by a
     * null check.
     */
    private DelayTestDialog logger;

    /**
     * @param context    上下文对象
     * @param address    地址
     * @param device     设备对象
     * @param delayListener  延时监听器
     */
    public DelayCalibrator(Context context,String address, SwissDevice device, OnDelayListener delayListener) {
        this.device = device;
        this.delayListener = delayListener;
        this.context = context;
        if(!TextUtils.isEmpty(address)){
            logger = new DelayTestDialog(context, address);
        }
    }

    /**
     * Reads the first two bytes of each 4-byte frame as a little-endian signed 16-bit sample,
     * keeping the largest positive value and its frame index across calls. Only values above the
     * current peak count, so the earliest of equal maxima wins and an all-negative or silent
     * signal leaves both at 0. Example: bytes 0x10,0x27 give 0x2710 = 10000. Bytes past a multiple
     * of four are ignored.
     */
    private void accumulatePeak(byte[] buffer) {
        if (buffer != null) {
            int frameCount = buffer.length / 4;

            for (int frame = 0; frame < frameCount; ++frame) {
                short sample = (short) (buffer[frame * 4 + 1] << 8 | buffer[frame * 4] & 255);
                if (sample > peakValue) {
                    peakValue = sample;
                    peakSampleIndex = totalSamples + (long) frame;
                }
            }

            // Advancing by whole frames lets the next buffer's indices continue from here.
            totalSamples += (long) frameCount;
        }
    }

    /**
     * 准备测试
     */
    public void prepare() {
        // Without a device nothing is configured and no focus is requested, so audioFocusResult
        // stays -1.
        if (device == null)
            return;
        device.setAgc(State.CLOSE);// 增益关
        device.setMicEffect(0);// 关闭效果器
        device.setMusicMix(State.OPEN);// 混音开
        device.setRecordMode(RecordMode.DEVOCAL_OPEN);
        device.setMonitor(0);// 设置回听音
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
        // Focus changes are ignored. The request result is kept for measureDelay, and the
        // listener for restoreSettings.
        audioFocusResult = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        focusListener = listener;
    }

    /**
     * 恢复设置
     */
    public void restoreSettings() {
        if (device == null)
            return;
        // These are fixed values, not ones saved before prepare(): AGC on, mix on, record mode
        // reverted, monitor 90; the mic effect set to 0 in prepare() is not changed here.
        device.setAgc(State.OPEN);// 增益开
        device.setMusicMix(State.OPEN);// 混音开
        device.setRecordMode(RecordMode.REVERT);// revert record mode settings
        device.setMonitor(90);// 设置耳返数值
        // Clearing focusListener makes a second call skip abandonAudioFocus.
        if (focusListener != null) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
            focusListener = null;
        }
        // new Handler() binds to the calling thread's Looper, so this needs a Looper thread; the
        // calls made from measureDelay's delayed runnable run on the main looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(logger != null) {
                    logger.dismiss();
                }
            }
        });
    }

    /**
     * 测试延时
     */
    public void measureDelay() {
        if (device == null)
            return;
        // audioFocusResult is set only by prepare(), so calling this without it reports -1 and
        // restores settings.
        if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (delayListener != null) {
                delayListener.onDelay(-1);
            }
            restoreSettings();
        } else {
            if(logger != null){
               logger.show();
            }
            // Per-round state is reset here, while attempts, delayMillis and both candidate lists
            // carry over between rounds.
            phase = 0;
            peakValue = 0;
            totalSamples = 0L;
            peakSampleIndex = 0L;
            skipCount = 0;
            playerStartDelay = 0;
            device.startAutoRecord(new OnReadListener() {
                @Override
                public void onRead(byte[] buffer, long timestamp, long timePosition) {
                    if (skipCount < APP_READ_START_DELAY_FRAMES) {
                        skipCount += 1;
                    } else {
                        short currentPhase = phase;
                        if (currentPhase != 0) {
                            if (currentPhase == 1) {
                                accumulatePeak(buffer);
                            }
                        } else {
                            // phase moves to 1 before playback starts so later buffers go to
                            // accumulatePeak and the signal is not started twice; this buffer
                            // itself is not scanned.
                            phase = 1;
                            delayPlayer = new WavePlayer();
                            delayPlayer.play(context, R.raw.swiss_delay_signal);
                            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs 1900 ms after playback starts, on the main looper; the
                                    // player is released and recording stopped before the peak is
                                    // evaluated.
                                    delayPlayer.release();
                                    device.stopAutoRecord(AudioBitrate.HIGH_BITRATE, 0);
                                    long delay = 0;
                                    // A zero peak index leaves delay at 0 and adds no candidate
                                    // for this round.
                                    if (peakSampleIndex > 0L) {
                                        playerStartDelay = delayPlayer.getStartDelayMillis();
                                        // Example: head position 1000 and peak index 9000 give
                                        // 9000 - (4410 - 1000) = 5590 samples, 5590 * 1000 / 44100
                                        // = 126.8, truncated to 126; a 40 ms start delay then
                                        // leaves 86.
                                        int playStartPosition = delayPlayer.getHeadPosition();
                                        // 峰值样本下标按4410样本偏移和播放头位置修正后，以44100采样率换算为毫秒，再减去播放启动延时
                                        delay = (long) ((float) (peakSampleIndex - (4410 - playStartPosition)) * 1000f / 44100f) - playerStartDelay;
                                        if ((delay) > 0 ) {
                                            delayCandidates.add(delay);
                                        } else {
                                            delayCandidates.add(0L);
                                        }
                                    }

                                    // The decision block runs once four candidates exist or after
                                    // ten rounds; otherwise the round is retried after 500 ms.
                                    if (attempts >= 10 || delayCandidates.size() >= 4) {
                                        // With exactly four candidates the estimate is built and a
                                        // confirming round is scheduled 3000 ms later instead of
                                        // reporting.
                                        if (delayCandidates.size() == 4) {
                                            delayMillis = -1;
                                            // After sorting, the loop sums the three smallest and
                                            // leaves out the largest, starting from -1. Example:
                                            // 120, 130, 140, 200 give (-1 + 120 + 130 + 140) / 3 =
                                            // 129.
                                            Collections.sort(delayCandidates);

                                            // 取多个值的平均值
                                            for (int i = 0; i < delayCandidates.size() - 1; i++) {
                                                delayMillis += delayCandidates.get(i);
                                            }
                                            delayMillis = (long) (delayMillis / (delayCandidates.size() - 1));
                                            // The smallest value replaces the average when it is
                                            // above half of it and more than 30 ms below it.
                                            // Example: 80, 130, 140, 150 average 116, and 80 lies
                                            // between 58 and 86, so 80 is used.
                                            if (delayCandidates.get(0) > (delayMillis / 2) && delayCandidates.get(0) < delayMillis - 30) {
                                                delayMillis = delayCandidates.get(0);
                                            }
                                            // 小米设备补偿50ms
                                            if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                                                // The same 50 ms is added to each later round's
                                                // delay before it is compared with this estimate.
                                                delayMillis += 50;
                                            }
                                            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    measureDelay();
                                                }
                                            }, 3000);
                                            return;
                                        }


                                        // Rounds reaching here record their own delay, which is 0
                                        // when this round found no peak.
                                        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                                            delay += 50;
                                        }
                                        delaySamples.add(delay);
                                        // 与已求得的延时相差小于50ms时直接回调
                                        if (Math.abs(delayMillis - delay) < 50) {
                                            // do callback action
                                            if (delayListener != null) {
                                                // The test is two-sided: delay must lie within
                                                // 50 ms of delayMillis in either direction.
                                                delayListener.onDelay(delayMillis);
                                            }
                                            // Reporting ends the measurement; attempts is reset so
                                            // a later run counts from zero.
                                            restoreSettings();

                                            // 重置测试次数
                                            attempts = 0;
                                            return;
                                        }

                                        // With more than six candidates and no agreement, the
                                        // truncated mean of delaySamples is reported instead of
                                        // the estimate; delaySamples is non-empty here because a
                                        // value was just added.
                                        if (delayCandidates.size() > 6) {
                                            delay = 0;
                                            for (int i = 0; i < delaySamples.size(); i++) {
                                                delay += delaySamples.get(i);
                                            }
                                            delay = delay / delaySamples.size();
                                            // do callback action
                                            if (delayListener != null) {
                                                delayListener.onDelay(delay);
                                            }
                                            restoreSettings();

                                            // 重置测试次数
                                            attempts = 0;
                                            return;
                                        }
                                        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                measureDelay();
                                            }
                                        }, 500);
                                        return;
                                    }

                                    // retry
                                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            measureDelay();
                                        }
                                    }, 500);
                                }
                            }, 1900);
                        }
                    }
                }

                // End-of-read notifications are unused; each round is closed by the delayed
                // runnable.
                @Override
                public void onReadEnd() {

                }
            }, false, false,AudioBitrate.HIGH_BITRATE, 0);
            // Counted once per started round, so the ten-round limit includes rounds that found no
            // peak.
            ++attempts;
        }
    }
}
