package com.draronor.discoverykit;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera, the screen's surface and the video encoder as a device gives them, for Robolectric: the camera's
 * repeating request delivers 30 frames a second (capture results, and a frame on each target surface), the screen
 * hands a surface of the size that the app asks for to a SurfaceView, and the H.264 encoder takes the persistent
 * input surface that CameraX asks for and puts out one key frame for each camera frame that reaches it; the
 * microphone gives a steady tone in real time, whose level a test sets, and MediaRecorder's audio takes grow as they
 * record. Nothing of the app or of CameraX is replaced; no image is drawn or encoded.
 */
public final class CameraStandIn {
    private CameraStandIn() {}

    static final long FRAME_MS = 33;

    /** A capture session whose repeating request streams frames until it stops or the session closes. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        private static final ScheduledExecutorService SENSOR = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "camera stand-in");
            thread.setDaemon(true);
            return thread;
        });
        @RealObject CameraCaptureSessionImpl session;
        private Future<?> frames;
        private long frameNumber;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            return stream(request, callback, handler == null ? Runnable::run : handler::post);
        }

        @Implementation
        @Override
        protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            return stream(request, callback, executor);
        }

        @Implementation
        protected void stopRepeating() {
            stopFrames();
        }

        @Implementation
        protected void abortCaptures() {
            stopFrames();
        }

        @Implementation
        @Override
        protected void close() {
            stopFrames();
            super.close();
        }

        /** Frames come in real time, on the sensor's own thread, like a camera's. */
        private synchronized int stream(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Executor executor) {
            stopFrames();
            Collection<Surface> targets = ReflectionHelpers.callInstanceMethod(request, "getTargets");
            frames = SENSOR.scheduleAtFixedRate(() -> {
                long frame = frameNumber++;
                long timestampNs = SystemClock.elapsedRealtimeNanos();
                for (Surface target : targets) Encoder.frameArrived(target);
                if (callback != null) {
                    executor.execute(() -> {
                        callback.onCaptureStarted(session, request, timestampNs, frame);
                        callback.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder()
                            .set(CaptureResult.SENSOR_TIMESTAMP, timestampNs).build());
                    });
                }
            }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
            return 1;
        }

        private synchronized void stopFrames() {
            if (frames != null) frames.cancel(false);
            frames = null;
        }
    }

    /**
     * MediaCodec with a surface input: the persistent input surface that CameraX creates and sets, a key frame out for
     * each camera frame on that surface while the codec runs, and end of stream when CameraX signals it.
     */
    @Implements(MediaCodec.class)
    public static class Encoder extends ShadowMediaCodec {
        private static final Map<Surface, Encoder> BY_SURFACE = new ConcurrentHashMap<>();
        private boolean running;
        private MediaCodecInfo info;

        /** The codec knows its own description, which the list gives for its name or, asked for by type, its type. */
        @Implementation
        @Override
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            super.__constructor__(name, nameIsType, encoder);
            for (MediaCodecInfo codec : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                boolean named = nameIsType ? codec.isEncoder() == encoder && Arrays.asList(codec.getSupportedTypes()).contains(name)
                    : codec.getName().equals(name);
                if (named && info == null) info = codec;
            }
        }

        @Implementation
        protected MediaCodecInfo getOwnCodecInfo() {
            return info;
        }

        @Implementation
        protected String getCanonicalName() {
            return info == null ? null : info.getName();
        }

        @Implementation
        protected static Surface createPersistentInputSurface() throws ReflectiveOperationException {
            return (Surface) ReflectionHelpers.callConstructor(
                Class.forName("android.media.MediaCodec$PersistentSurface", true, MediaCodec.class.getClassLoader()));
        }

        @Implementation
        protected void native_setInputSurface(Surface surface) {
            BY_SURFACE.values().remove(this);
            BY_SURFACE.put(surface, this);
        }

        @Implementation
        @Override
        protected synchronized void native_start() {
            super.native_start();
            running = BY_SURFACE.containsValue(this);
        }

        @Implementation
        protected synchronized void native_stop() {
            running = false;
        }

        @Implementation
        protected synchronized void signalEndOfInputStream() {
            if (!running) return;
            running = false;
            queue(0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        /** A camera frame reaches the surface; the encoder stamps it with the monotonic clock, as CameraX expects. */
        static void frameArrived(Surface surface) {
            Encoder encoder = BY_SURFACE.get(surface);
            if (encoder != null) encoder.frame();
        }

        private synchronized void frame() {
            if (running) queue(16, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }

        /** Queues the free input buffer, if any (a busy encoder drops the frame), as the frame's encoded data. */
        private void queue(int size, long timestampUs, int flags) {
            List<Integer> free = ReflectionHelpers.getField(this, "inputBuffersPendingQueuing");
            if (free.isEmpty()) return;
            int index = free.get(0);
            ByteBuffer buffer = getBuffer(true, index);
            for (int i = 0; i < size; i++) buffer.put((byte) (timestampUs >> (i % 8)));
            native_queueInputBuffer(index, 0, size, timestampUs, flags);
        }
    }

    /** A SurfaceView whose surface the screen creates at the size that the app asks for. */
    @Implements(SurfaceView.class)
    public static class Display extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        static class Holder extends FakeSurfaceHolder {
            private Surface surface;

            @Override
            public void setFixedSize(int width, int height) {
                SurfaceTexture texture = new SurfaceTexture(0);
                texture.setDefaultBufferSize(width, height);
                surface = new Surface(texture);
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (SurfaceHolder.Callback callback : getCallbacks()) callback.surfaceCreated(this);
                    emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
                });
            }

            @Override
            public Surface getSurface() {
                return surface;
            }
        }
    }

    /** The audio service reports no configuration for a recording (Robolectric's service answers none). */
    @Implements(className = "android.media.AudioRecordingMonitorImpl", isInAndroidSdk = false)
    public static class RecordingMonitor {
        @Implementation
        protected AudioRecordingConfiguration getActiveRecordingConfiguration() {
            return null;
        }
    }

    /** The microphone: 16-bit samples of a square tone at {@link #level} of full scale, read at the record's rate. */
    public static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        public static volatile double level = 0;
        private final AudioRecord record;

        public Microphone(AudioRecord record) {
            this.record = record;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
            // as a device's AudioRecord: no more than the buffer holds
            int size = Math.min(sizeInBytes, buffer.capacity());
            int bytesPerSecond = record.getSampleRate() * record.getChannelCount() * 2;
            try {
                Thread.sleep(Math.max(1, size * 1000L / bytesPerSecond));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ByteBuffer samples = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            short peak = (short) (level * Short.MAX_VALUE);
            for (int i = 0; i + 1 < size; i += 2) samples.putShort(i, (i / 2) % 100 < 50 ? peak : (short) -peak);
            return size;
        }
    }

    /**
     * MediaRecorder's audio takes: while it records, the take's output file grows by the encoded bytes of a
     * 128 kbit/s stream, ten times a second (bytes that stand for the encoding; no codec runs), and its maximum
     * amplitude is the microphone's level.
     */
    @Implements(MediaRecorder.class)
    public static class AudioTake extends ShadowMediaRecorder {
        private static final ScheduledExecutorService WRITER = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "recorder stand-in");
            thread.setDaemon(true);
            return thread;
        });
        private Future<?> writes;

        @Implementation
        @Override
        protected void start() {
            super.start();
            File file = new File(getOutputPath());
            writes = WRITER.scheduleAtFixedRate(() -> {
                try (FileOutputStream out = new FileOutputStream(file, true)) {
                    out.write(new byte[getAudioEncodingBitRate() / 8 / 10]);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }, 0, 100, TimeUnit.MILLISECONDS);
        }

        @Implementation
        @Override
        protected void stop() {
            if (writes != null) writes.cancel(false);
            writes = null;
            super.stop();
        }

        @Implementation
        protected int getMaxAmplitude() {
            return (int) (Microphone.level * Short.MAX_VALUE);
        }
    }
}
