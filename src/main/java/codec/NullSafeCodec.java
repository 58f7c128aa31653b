/*
 * The outermost Codec layer. It forwards to a CodecWrapper and refuses to encode until setCodec
 * has been called through it. decode alone never sets the flag, even though CodecCore reopens the
 * codec internally.
 */
package codec;

import app.report.MathUtils;
import audio.AudioCodec;
import com.solvifen.swiss.provide.domain.AudioFrame;

public class NullSafeCodec implements Codec {

    private Codec delegate = new CodecWrapper();
    /**
     * Set only by setCodec here and cleared by release, so encoding after release needs another
     * setCodec.
     */
    private boolean configured = false;

    @Override
    public int getFrameCount() {
        if (MathUtils.isNotNull(delegate)) {
            return delegate.getFrameCount();
        }
        return 0;
    }

    @Override
    public int decode(AudioFrame audioFrame, boolean isFirst) {
        if (MathUtils.isNotNull(delegate)) {
            return delegate.decode(audioFrame, isFirst);

        }
        return 0;
    }

    @Override
    public void configure(int sampleRate, int channelCount) {
        if (MathUtils.isNotNull(delegate)) {
            // The second argument arrives in CodecCore.configure as bitRate.
            delegate.configure(sampleRate, channelCount);
        }
    }

    @Override
    public void setCodec(AudioCodec.CodecType type, int frameSize, int frameLength) {
        if (MathUtils.isNotNull(delegate)) {
            delegate.setCodec(type, frameSize, frameLength);
            configured = true;
        }
    }

    @Override
    public byte[] encode(byte[] raw) {
        // Returns null until setCodec has run.
        if (MathUtils.isNotNull(delegate) && configured) {
            return delegate.encode(raw);
        }
        return null;
    }

    @Override
    public long getTimestamp() {
        if (MathUtils.isNotNull(delegate)) {
            return delegate.getTimestamp();
        }
        return -1;
    }

    @Override
    public int getChannelCount() {
        if (MathUtils.isNotNull(delegate)) {
            return delegate.getChannelCount();
        }
        return -1;
    }


    @Override
    public void release() {
        if (MathUtils.isNotNull(delegate)) {
            // Cleared before the delegate releases, so encode stays refused from this point on.
            configured = false;
            delegate.release();
        }
    }
}
