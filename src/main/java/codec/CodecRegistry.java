package codec;

import java.util.concurrent.atomic.AtomicInteger;

import audio.AudioCodec;
import sdk.config.SdkConfig;

/**
 * Process-wide state of the codec layer: the codec last opened, whether a timed recording runs,
 * and the count of decoded frames waiting to be read.
 */
public class CodecRegistry {

    /**
     * TimedRecordThread reads one frame per interval: SdkConfig.bufferSize samples at
     * SdkConfig.sampleRate.
     */
    public static long frameIntervalNanos = SdkConfig.bufferSize * 1000000000L / SdkConfig.sampleRate;

    private static final CodecRegistry instance = new CodecRegistry();

    private final FrameBuffer frameBuffer = new FrameBuffer();
    private volatile AudioCodec.CodecType codecType;
    private volatile boolean recording;

    public static CodecRegistry getInstance() {
        return instance;
    }

    public void register(AudioCodec.CodecType codecType) {
        this.codecType = codecType;
    }

    public void clear() {
        codecType = null;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public FrameBuffer getFrameBuffer() {
        return frameBuffer;
    }

    /**
     * Counts the frames that codecs have decoded and not yet handed out.
     */
    public static class FrameBuffer {
        private final AtomicInteger pending = new AtomicInteger();

        public void add(int frames) {
            pending.addAndGet(frames);
        }

        public boolean hasPending() {
            return pending.get() > 0;
        }
    }
}
