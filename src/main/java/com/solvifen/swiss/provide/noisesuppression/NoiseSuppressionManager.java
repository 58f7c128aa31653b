/*
 * Runs 16-bit little-endian PCM through optional gain, resampling and frame-based noise
 * suppression, returning audio at the configured output rate. The constructor builds two
 * NoiseSuppression instances, mode 4 and mode 8, both at 48000 Hz with 2 channels, plus converters
 * from 44100 to 48000 and back. setNsMode picks the current instance and setNsRatio decides
 * whether suppression runs. suppression keeps leftover bytes in pcmCache between calls, so it must
 * get the stream in order, and output length can differ from input length.
 */
package com.solvifen.swiss.provide.noisesuppression;

import sdk.config.SdkConfig;

import com.solvifen.swiss.jni.noisesuppression.NoiseSuppression;
import com.solvifen.swiss.jni.resample.Resample;
import com.solvifen.swiss.provide.enums.ANSLevel;
import com.solvifen.swiss.provide.enums.MicActiveBitmap;

public class NoiseSuppressionManager {
    /**
     * Starts false, so nothing is suppressed until setNsRatio gets a level other than OFF while
     * nsMode is 4 or 8.
     */
    private boolean useNS = false;
    private int nsMode = 4;

    private NoiseSuppression webrtcNS;
    private NoiseSuppression nnaNs;
    private NoiseSuppression mCurrentNs;

    private byte[] pcmCache;
    /**
     * Counts the valid bytes at the start of pcmCache; after each suppression call it stays below
     * one frame.
     */
    private int pcmCacheLength;

    private int outSampleRate = SdkConfig.sampleRate;
    private Resample resample48kSuppression;
    private Resample resample44kSuppression;

    /**
     * -1 is never returned by getNsRatio, so the first setNsRatio call always reaches the native
     * instance.
     */
    private int lastNsRatio = -1;
    private MicActiveBitmap micActiveBitmap = MicActiveBitmap.BITMAP_BOTH_ACTIVE;
    private final int MIN_VALUE = -32768;
    private final int MAX_VALUE = 32767;

    public NoiseSuppressionManager() {
        initNoiseSuppression();
    }

    /**
     * Clamps to the signed 16-bit range, e.g. 40000 becomes 32767 and -40000 becomes -32768.
     */
    private int checkNum(int num) {
        if (num > MAX_VALUE) {
            num = MAX_VALUE;
        }
        if (num < MIN_VALUE) {
            num = MIN_VALUE;
        }
        return num;
    }

    /**
     * Mode 4 or 8 sets useNS and maps MEDIUM to 1 and HIGHT to 2, while OFF clears useNS. Any
     * other level keeps ratio 0 with useNS true. Any other mode leaves useNS unchanged and returns
     * 0.
     */
    private int getNsRatio(ANSLevel level) {
        int ratio = 0;
        if (nsMode == 4 || nsMode == 8) {
            useNS = true;
            switch (level) {
                case OFF:
                    useNS = false;
                    break;
                case MEDIUM:
                    ratio = 1;
                    break;
                case HIGHT:
                    ratio = 2;
                    break;
            }
        }
        return ratio;
    }

    /**
     * 增益算法
     *
     * @param rawInput rawInput
     * @param value    value
     * @return 返回增益后的pcm值
     */
    private byte[] handleVolume(byte[] rawInput, double value) {
        if (rawInput == null) {
            return null;
        }
        int newValue;
        short[] data = new short[rawInput.length / 2];
        byte[] newData = new byte[rawInput.length];
        // Only odd-indexed samples, the second of each interleaved pair, are scaled. A trailing
        // odd byte is dropped, so the last output byte stays 0.
        for (int i = 0; i < data.length; i++) {
            data[i] = (short) (rawInput[i * 2] & 0xff | (rawInput[i * 2 + 1] & 0xff) << 8);
            if (i % 2 != 0) {
                newValue = (int) (data[i] * value);
            } else {
                newValue = data[i];
            }
            newValue = checkNum(newValue);
            newData[2 * i] = (byte) (newValue & 0xff);
            // Keeps only bits 8 to 15, so a clamped negative value still writes its
            // two's-complement high byte.
            newData[2 * i + 1] = (byte) ((newValue & 0xff00) >> 8);
        }
        return newData;
    }

    public int getSampleRate() {
        return outSampleRate;
    }

    /**
     * 初始 化降噪
     */
    public void initNoiseSuppression() {
        if (webrtcNS == null) {
            webrtcNS = new NoiseSuppression();
            webrtcNS.init(4, 48000, 2);
            // Sized from the mode-4 frame; the same cache serves whichever instance is current.
            pcmCache = new byte[webrtcNS.getFrameSize()];
            pcmCacheLength = 0;
        }
        if (nnaNs == null) {
            nnaNs = new NoiseSuppression();
            nnaNs.init(8, 48000, 2);
        }
        resample48kSuppression = new Resample(44100, 48000, 2);
        resample44kSuppression = new Resample(48000, 44100, 2);

        // nsMode is not reset, so after release and re-init the mode-4 instance is current until
        // setNsMode is called again.
        mCurrentNs = webrtcNS;
    }

    /**
     * 释放降噪资源
     */
    public void release() {
        if (webrtcNS != null) {
            webrtcNS.release();
            webrtcNS = null;
        }
        if (nnaNs != null) {
            nnaNs.release();
            nnaNs = null;
        }
        if (pcmCache != null) {
            pcmCache = null;
            pcmCacheLength = 0;
        }
        if (resample48kSuppression != null) {
            resample48kSuppression.release();
            resample48kSuppression = null;
        }
        if (resample44kSuppression != null) {
            resample44kSuppression.release();
            resample44kSuppression = null;
        }
    }

    /**
     * set ignore which channel
     *
     * @param channel 要忽略的声道
     */
    public void setIgnoreChannel(int channel) {
        if (mCurrentNs != null) {
            mCurrentNs.setIgnoreChannel(channel);
        }
    }

    public void setMicActiveBitmap(MicActiveBitmap micActiveBitmap) {
        this.micActiveBitmap = micActiveBitmap;
    }

    /**
     * 设置降噪模式
     *
     * @param mode 4为webrtc降噪模式，8为NNA降噪模式
     */
    public void setNsMode(int mode) {
        nsMode = mode;
        // Any mode other than 8 selects the mode-4 instance.
        mCurrentNs = (nsMode == 8) ? nnaNs : webrtcNS;
        mCurrentNs.setRatio(lastNsRatio / 10f);
    }

    public void setNsRatio(ANSLevel level) {
        int nsRatio = getNsRatio(level);
        if (lastNsRatio != nsRatio) {
            // The ratio goes in as tenths, so MEDIUM sends 0.1f and HIGHT sends 0.2f.
            mCurrentNs.setRatio(nsRatio / 10f);       //强度dnn降噪强度有3档，0--2，0为关闭，1为中等强度，2为高强度
            lastNsRatio = nsRatio;
        }
    }

    public void setSampleRate(int sampleRate) {
        outSampleRate = sampleRate;
    }

    /**
     * 降噪解析
     *
     * @param pcm         pcm
     * @param sampleRate  inputRate
     * @param gainFactory gain,增益大小
     * @return 解析后的数据
     */
    public byte[] suppression(byte[] pcm, int sampleRate, double gainFactory) {
        if (pcm == null || pcm.length <= 0) {
            return pcm;
        }

        byte[] result = pcm;
        // Gain comes before resampling, so the suppressor sees the amplified signal.
        if (gainFactory != 1) {
            result = handleVolume(result, gainFactory);
        }

        byte[] pcm48kSample = null;
        // Input at SdkConfig.sampleRate is converted to 48000 when suppression runs or when output
        // must change rate, because both suppressors were set up for 48000.
        if (sampleRate == SdkConfig.sampleRate && (useNS || outSampleRate != SdkConfig.sampleRate)) {
            pcm48kSample = resample48kSuppression.resample(result, result.length);
            result = pcm48kSample;
            sampleRate = 48000;
        }

        int channel = -1;
        // Both mics active ignores channel 0; any other bitmap passes -1.
        if (micActiveBitmap == MicActiveBitmap.BITMAP_BOTH_ACTIVE) {
            channel = 0;
        }
        setIgnoreChannel(channel);

        byte[] newBuffer = null;
        if (mCurrentNs != null && useNS) {
            //经此方法后返回的数据长度为降噪帧长的整数倍
            int nsSize = mCurrentNs.getFrameSize();
            // With less than one frame in total, the input joins the cache and nothing goes out
            // until a later call completes the frame.
            if ((result.length + pcmCacheLength) >= nsSize) {
                // Example with a 960-byte frame, 300 cached bytes and a 2000-byte input: 2300
                // bytes yield newSize 1920. The first frame joins 300 cached bytes with 660 input
                // bytes, the second frame covers input 660 to 1620, and 380 bytes are cached.
                int newSize = ((result.length + pcmCacheLength) / nsSize) * nsSize;
                newBuffer = new byte[newSize];
                byte[] suppression = new byte[nsSize];
                int nmCount = 0;
                int offset = 0;
                do {
                    // The cache is emptied into the first frame only, so later frames read from
                    // the input alone.
                    if (pcmCacheLength > 0) {
                        System.arraycopy(pcmCache, 0, suppression, 0, pcmCacheLength);
                        System.arraycopy(result, 0, suppression, pcmCacheLength, nsSize - pcmCacheLength);
                        offset = nsSize - pcmCacheLength;
                        pcmCacheLength = 0;
                    } else {
                        System.arraycopy(result, offset, suppression, 0, nsSize);
                        offset += nsSize;
                    }

                    byte[] data = mCurrentNs.process(suppression, nsSize);

                    System.arraycopy(data, 0, newBuffer, nmCount, nsSize);
                    nmCount += nsSize;

                } while ((result.length - offset) >= nsSize);

                if (offset < result.length) {
                    pcmCacheLength = result.length - offset;
                    System.arraycopy(result, offset, pcmCache, 0, pcmCacheLength);
                }
                result = newBuffer;
            } else {
                // A short input returns an empty array while the cache grows.
                System.arraycopy(result, 0, pcmCache, pcmCacheLength, result.length);
                pcmCacheLength += result.length;
                result = new byte[0];
            }
        }

        //如果输入采样率不等于期望得到的采样率则要进行采样率变换
        if (sampleRate != outSampleRate) {
            if (outSampleRate == SdkConfig.sampleRate && resample44kSuppression != null) {
                //如果输入采样率那个等于48k 且不等于期望的采样率 假设期望采样率为44.1k则进行下采样
                //newBuffer为null表示未经降噪处理
                result = resample44kSuppression.resample(newBuffer != null ? newBuffer : result, newBuffer != null ? newBuffer.length : result.length);
            }
            if (outSampleRate != SdkConfig.sampleRate && resample48kSuppression != null) {
                //假设输入采样率为44.1k且期望采样率为48k
                //newBuffer为null表示未经降噪处理
                result = resample48kSuppression.resample(newBuffer != null ? newBuffer : result, newBuffer != null ? newBuffer.length : result.length);
            }
        }

        return result;
    }
}
