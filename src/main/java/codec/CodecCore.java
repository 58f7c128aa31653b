/*
 * Drives one AudioCodec. decode reads header bytes of each frame to pick the sample rate and codec
 * type, reopens the codec through setCodec, then passes the frame to it. encode uses the sample
 * rate and bit rate kept from configure or earlier frames. release also clears CodecRegistry.
 */
package codec;

import audio.AudioCodec;
import audio.DefaultCodec;
import com.solvifen.swiss.provide.domain.AudioFrame;
import com.solvifen.swiss.provide.utils.SWLog;
import sdk.config.SdkConfig;

/**
 * 编解码器内部实现核心类。
 * 
 * 负责连接底层 AudioCodec 实例，处理具体的编码/解码指令调度。
 * 并在解码前，根据帧数据识别编码格式并设置对应的编解码类型。
 */
public class CodecCore {


    private int channelCount = 1;
    private int sampleRate = SdkConfig.sampleRate;
    private int bitRate = SdkConfig.channelCount;
    /**
     * Written by setCodec and reused by decode each time it reopens the codec, so the last values
     * set carry into later decodes.
     */
    private int frameSize = 512;
    private int frameLength = SdkConfig.primaryPort;
    private AudioCodec codec = new DefaultCodec();


    /**
     * The mask drops sign extension. Example: byte 0xBD is -67, -67 >> 6 gives -2, and -2 & 3
     * gives 2, so sampleRate becomes 44100. A null or short frame keeps the old rate.
     */
    private void parseSampleRate(byte[] frame) {
        if (frame == null || frame.length < 4) return;


        // 第 6 字节的高两位表示采样率
        int samplePerFrame = (frame[5] >> 6) & 0x03;

        switch (samplePerFrame) {
            case 0:
                sampleRate = 16000;
                break;
            case 1:
                sampleRate = 32000;
                break;
            case 2:
                sampleRate = 44100;
                break;
            case 3:
                sampleRate = 48000;
                break;
        }
    }


    /**
     * CodecRegistry is cleared even when there is no codec.
     */
    protected void release() {
        if (codec != null) {
            codec.reset();
            codec.release();
        }
        CodecRegistry.getInstance().clear();
    }


    /**
     * Non-positive arguments keep the old value; configure(0, 64000) changes only bitRate.
     */
    protected void configure(int sampleRate, int bitRate) {
        SWLog.i("CodecFactory", "init");
        if (sampleRate > 0) {
            this.sampleRate = sampleRate;
        }
        if (bitRate > 0) {
            this.bitRate = bitRate;
        }

    }


    /**
     * The codec opens at the current sampleRate, which decode has just set from the frame. The
     * type is registered only when open returns true.
     */
    protected void setCodec(AudioCodec.CodecType codecType, int channelCount, int dataLength) {
        this.frameSize = channelCount;
        this.frameLength = dataLength;
        if (this.codec != null &&
                this.codec.open(codecType, sampleRate,
                        SdkConfig.channelCount, SdkConfig.bufferSize,
                        channelCount, this.channelCount, dataLength)) {
            CodecRegistry.getInstance().register(codecType);
        }
    }


    /**
     * 编码具体实现封装。
     * 
     * 使用当前的 AudioCodec 对数据进行编码。
     * 
     * @param rawData 待编码数据，为 null 或为空时返回 null
     * @return 编码后的数据，失败返回 null
     */
    protected byte[] encode(byte[] rawData) {
        if (this.codec != null && rawData != null && rawData.length > 0) {
            return this.codec.encode(rawData, this.sampleRate, this.bitRate);
        }


        return null;
    }


    protected byte[] prepareData(byte[] rawData) {
        return this.codec.prepare(rawData);
    }


    /**
     * 读取当前编解码的音频帧长度。
     */
    public int getFrameCount() {
        if (this.codec != null) {
            return this.codec.getFrameCount();
        } else {
            return 0;
        }
    }


    /**
     * 解码调用封装。
     * 在处理前根据帧数据识别编码类型并设置底层编解码器。
     */
    public int decode(AudioFrame data, boolean throwable) {

        // Bytes 4 and 5 are read without a length check, so the frame must hold at least six
        // bytes.
        byte[] frame = data.getFrameData();
        parseSampleRate(frame);


        // Checked in order: bytes 4 and 5 select SBC or SMARTQCELT. Failing those, bytes 1 and 2
        // equal to BD and 37 select SBC after byte 0 is rewritten. Anything else opens OPUS.
        int check0 = frame[4] & 0xFF;
        int check1 = frame[5] & 0xFF;
        if (check0 == 0x9C && check1 == 0xBD) {
            setCodec(AudioCodec.CodecType.SBC, frameSize, frameLength);
        } else if (check0 == 0x9E && (check1 == 0x92 || check1 == 0xD2)) {
            setCodec(AudioCodec.CodecType.SMARTQCELT, frameSize, frameLength);
        } else if (((frame[0] & 0xFF) != 0x9D || (frame[1] & 0xFF) != 0x97)
                && (frame[1] & 0xFF) == 0xBD && (frame[2] & 0xFF) == 0x37) {
            // Writes into the array returned by getFrameData, so the change stays in that array
            // after decode.
            frame[0] = (byte) 0x9C;
            setCodec(AudioCodec.CodecType.SBC, frameSize, frameLength);
            SWLog.i("decode", "MODIFY [0]");
        } else {
            setCodec(AudioCodec.CodecType.OPUS, frameSize, frameLength);
        }


        if (this.codec != null) {
            return codec.decode(data, throwable);
        }
        return 0;
    }


    /**
     * 获取当前编解码器的声道数。
     */
    public int getChannelCount() {
        if (this.codec != null) {
            return this.codec.getChannelCount();
        }
        return -1;
    }


    /**
     * 读取当前编解码器的时间戳。
     */
    public long getTimestamp() {
        if (this.codec != null) {
            return this.codec.getTimestamp();
        }
        return -1;
    }
}
