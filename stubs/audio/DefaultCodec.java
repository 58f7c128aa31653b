package audio;

import com.solvifen.swiss.jni.resample.Resample;
import com.solvifen.swiss.provide.domain.AudioFrame;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

import app.report.ByteUtils;
import codec.CodecRegistry;
import frame.PacketFactory;
import sdk.config.SdkConfig;

/**
 * Stand-in for the SDK's native codec library (the SBC, QCELT, smart QCELT and Opus decoders and
 * the two-microphone beamformer), which no served package provides. Its frames carry PCM: after
 * the 4-byte stream counter come a 4-byte codec header (laid out as SBC's: sync, configuration,
 * bitpool, check) and then 16-bit little-endian PCM, which passes through undecoded. Like the
 * smart QCELT decoder, a codec opened as SMARTQCELT or fed through decode streams: frames go in
 * through decode and PCM comes out of encode in pieces of the given buffer's size. Otherwise
 * encode turns the frame it is given into PCM. Beamforming is reduced to the mean of the two
 * microphones; resampling is the real Resample.
 */
public class DefaultCodec implements AudioCodec {

    private static final int COUNTER = 4;
    private static final int HEADER = 4;

    private final ArrayDeque<byte[]> frames = new ArrayDeque<>();
    private boolean streaming;
    private int sampleRate = SdkConfig.sampleRate;
    private long timestamp;
    private Resample resampler;
    private int resampleRate;

    @Override
    public synchronized boolean open(CodecType codecType, int sampleRate, int channels, int bufferSize, int frameSize,
                                     int decodeChannels, int frameLength) {
        this.sampleRate = sampleRate;
        streaming |= codecType == CodecType.SMARTQCELT;
        return codecType != null;
    }

    @Override
    public synchronized int decode(AudioFrame frame, boolean skip) {
        byte[] data = frame.getFrameData();
        if (data == null || data.length <= COUNTER + HEADER) {
            return 0;
        }
        timestamp = PacketFactory.bootTime + ByteUtils.readInt(data, 0, COUNTER - 1);
        frames.add(Arrays.copyOfRange(data, COUNTER + HEADER, data.length));
        CodecRegistry.getInstance().getFrameBuffer().add(1);
        streaming = true;
        return data.length - COUNTER - HEADER;
    }

    @Override
    public synchronized byte[] encode(byte[] data, int sampleRate, int bitRate) {
        if (!streaming) {
            return data.length > HEADER ? Arrays.copyOfRange(data, HEADER, data.length) : null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (!frames.isEmpty() && out.size() < data.length) {
            byte[] next = frames.poll();
            int take = Math.min(next.length, data.length - out.size());
            out.write(next, 0, take);
            if (take < next.length) {
                frames.addFirst(Arrays.copyOfRange(next, take, next.length));
            } else {
                CodecRegistry.getInstance().getFrameBuffer().add(-1);
            }
        }
        return out.size() > 0 ? out.toByteArray() : null;
    }

    @Override
    public byte[] prepare(byte[] data) {
        return data;
    }

    @Override
    public synchronized int getFrameCount() {
        return frames.size();
    }

    @Override
    public synchronized int getChannelCount() {
        return sampleRate;
    }

    @Override
    public synchronized long getTimestamp() {
        return timestamp;
    }

    @Override
    public synchronized void reset() {
        CodecRegistry.getInstance().getFrameBuffer().add(-frames.size());
        frames.clear();
        streaming = false;
    }

    @Override
    public void release() {
        reset();
        releaseResample();
    }

    @Override
    public synchronized byte[] resample(byte[] data, int offset, int length, int outputRate) {
        if (resampler == null || resampleRate != outputRate) {
            resampler = new Resample(sampleRate, outputRate, SdkConfig.channelCount);
            resampleRate = outputRate;
        }
        return resampler.resample(Arrays.copyOfRange(data, offset, offset + length), length);
    }

    /**
     * Stereo to mono: each output sample is the mean of a left and right pair.
     */
    @Override
    public byte[] convert(byte[] data, int offset, int length) {
        byte[] mono = new byte[length / 4 * 2];
        for (int i = 0; i < mono.length; i += 2) {
            int at = offset + i * 2;
            int left = (short) ((data[at] & 0xff) | (data[at + 1] << 8));
            int right = (short) ((data[at + 2] & 0xff) | (data[at + 3] << 8));
            int mean = (left + right) / 2;
            mono[i] = (byte) mean;
            mono[i + 1] = (byte) (mean >> 8);
        }
        return mono;
    }

    @Override
    public byte[] beamform(byte[] data) {
        return convert(data, 0, data.length);
    }

    @Override
    public synchronized void releaseResample() {
        resampler = null;
    }

    @Override
    public void releaseConversion() {
    }

    @Override
    public void releaseBeamformer() {
    }
}
