package audio;

import com.solvifen.swiss.provide.domain.AudioFrame;

/**
 * The audio codec layer: decoders for the formats a device streams, and the PCM helpers of
 * SWDataProcessManager.
 */
public interface AudioCodec {

    enum CodecType {
        SBC, QCELT, SMARTQCELT, OPUS
    }

    /**
     * Selects the decoder; CodecCore calls it for every frame, so it keeps decoded audio.
     */
    boolean open(CodecType codecType, int sampleRate, int channels, int bufferSize, int frameSize, int decodeChannels,
                 int frameLength);

    /**
     * Queues one frame's decoded PCM and returns its byte count.
     */
    int decode(AudioFrame frame, boolean skip);

    /**
     * Returns decoded PCM: for a streaming decoder the queued audio, up to the buffer's size;
     * otherwise the given frame decoded. Null when there is none.
     */
    byte[] encode(byte[] data, int sampleRate, int bitRate);

    byte[] prepare(byte[] data);

    /**
     * Decoded frames not yet read.
     */
    int getFrameCount();

    /**
     * The sample rate of the decoded PCM, which its callers pass on as the input rate.
     */
    int getChannelCount();

    long getTimestamp();

    void reset();

    void release();

    byte[] resample(byte[] data, int offset, int length, int outputRate);

    byte[] convert(byte[] data, int offset, int length);

    byte[] beamform(byte[] data);

    void releaseResample();

    void releaseConversion();

    void releaseBeamformer();
}
