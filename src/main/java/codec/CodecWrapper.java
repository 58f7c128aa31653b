/*
 * Implements Codec by forwarding each call to one CodecCore, returning 0, -1 or null when the core
 * is absent.
 */
package codec;

import audio.AudioCodec;
import com.solvifen.swiss.provide.domain.AudioFrame;

/**
 * 编解码器包装类（Codec 接口实现）。
 * 
 * 内部维护一个工作核心引用（CodecCore）。
 * 在核心非空时将调用转发给它。
 */
public class CodecWrapper implements Codec {


    private CodecCore core = new CodecCore();

    public CodecWrapper() {

    }


    @Override
    public int getFrameCount() {
        if (this.core != null) {
            return this.core.getFrameCount();
        }
        return 0;
    }

    @Override
    public int decode(AudioFrame data, boolean throwable) {
        if (this.core != null) {
            return this.core.decode(data, throwable);
        }
        return 0;
    }

    @Override
    public void configure(int sampleRate, int bitRate) {
        if (this.core != null) {
            this.core.configure(sampleRate, bitRate);
        }
    }

    @Override
    public void setCodec(AudioCodec.CodecType codecType, int channelCount, int dataLength) {
        if (core != null) {
            core.setCodec(codecType, channelCount, dataLength);
        }
    }

    @Override
    public byte[] encode(byte[] rawData) {
        if (core != null) {
            // prepareData runs first, so encode's null result for null or empty input applies to
            // the prepared output, not to rawData.
            return core.encode(core.prepareData(rawData));
        }
        return null;
    }

    @Override
    public long getTimestamp() {
        if (core != null) {
            return core.getTimestamp();
        }
        return -1;
    }

    @Override
    public int getChannelCount() {
        if (this.core != null) {
            return core.getChannelCount();
        }
        return -1;
    }

    @Override
    public void release() {
        if (core != null) {
            // The core's release also clears the shared CodecRegistry instance.
            core.release();
        }
    }
}
