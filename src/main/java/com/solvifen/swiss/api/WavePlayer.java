/*
 * Plays a WAV raw resource through a streaming AudioTrack and records when playback actually
 * begins. play() opens the resource and starts three threads: a reader that parses the RIFF header
 * and queues PCM chunks, a player that drains the queue into the track, and a monitor that polls
 * the playback head until it first moves. Reader and player share a concurrent queue and a lock
 * condition that throttles reading, and the volatile running flag ends all three loops. The
 * monitor's results are read through getHeadPosition() and getStartDelayMillis(), and release()
 * wakes the reader, stops the threads, frees the track and closes the streams.
 */
package com.solvifen.swiss.api;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 播放延时引导声
 */
public class WavePlayer {

    /**
     * Byte lengths of the four-character chunk tags read from the header.
     */
    private static int RIFF_TAG_LENGTH = 4;
    private static int WAVE_TAG_LENGTH = 4;
    private static int FMT_TAG_LENGTH = 4;
    private static int DATA_TAG_LENGTH = 4;

    private AudioTrack audioTrack;
    private Thread playThread;
    private Thread readThread;
    private Thread monitorThread;
    /**
     * Set by startThreads() and cleared by interruptPlayThread(); the play, feed and monitor loops
     * all check it.
     */
    private volatile boolean running = false;

    private InputStream rawStream;
    private DataInputStream dataStream;
    private int sampleRate = 44100;// 采样率
    /**
     * Minimum AudioTrack buffer for 44100 Hz stereo 16-bit, also used as the byte size of every
     * queued chunk.
     */
    private int bufferSize;

    private String riffTag = null;
    private long riffSize = 0;
    private String waveTag = null;
    private String fmtTag = null;
    private long fmtSize = 0;
    /**
     * audioFormat, channels, fileSampleRate, byteRate, blockAlign and bitsPerSample are stored
     * from the header, but the track's format comes from the constructor; only dataSize drives
     * playback.
     */
    private int audioFormat = 0;
    private int channels = 0;
    private long fileSampleRate = 0;
    private long byteRate = 0;
    private int blockAlign = 0;
    private int bitsPerSample = 0;
    private String dataTag = null;
    private long dataSize = 0;
    /**
     * Milliseconds from play() to the first nonzero playback head, written by the monitor thread;
     * 0 until then.
     */
    private volatile long startDelayMillis;
    /**
     * Taken in play() before the resource is opened, so the start delay includes opening and
     * thread start-up.
     */
    private long startTime;

    /**
     * The reader waits on bufferCondition when 300 chunks are queued; the player signals it when
     * 150 or fewer remain, and release() signals it too.
     */
    private Lock lock = new ReentrantLock();
    private Condition bufferCondition = lock.newCondition();
    private Queue<byte[]> audioQueue = new ConcurrentLinkedQueue<byte[]>();
    /**
     * Frames played when the monitor first saw movement; 0 before that or if the track never
     * moves.
     */
    private volatile int headPosition;

    public WavePlayer() {
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // State 1 is AudioTrack.STATE_INITIALIZED; a failed track is released and nulled so play()
        // returns without starting anything.
        if (audioTrack.getState() != 1) {
            audioTrack.release();
            audioTrack = null;
        }
        rawStream = null;
    }

    // 将小端16位PCM字节转换为short采样
    private int toShortSamples(byte[] bytes, short[] samples) {
        int index;
        // Each byte pair becomes one little-endian signed sample, e.g. 0x34,0x12 gives 0x1234; an
        // odd trailing byte becomes an unsigned value 0 to 255. Entries of samples past half the
        // byte count keep old values, and the return value is always 0.
        for (index = 0; index * 2 + 1 <= bytes.length; ++index) {
            if (index * 2 + 1 == bytes.length) {
                samples[index] = (short) (bytes[index * 2] & 255);
            } else {
                int sample = (bytes[index * 2 + 1] << 8) | bytes[index * 2] & 255;
                samples[index] = (short) sample;
            }
        }

        return 0;
    }

    /**
     * Reads length bytes in a single read call and decodes them with the platform default charset;
     * a short read is logged and the partly filled, zero-padded buffer is still returned, so the
     * tag checks in feedRunnable then fail.
     */
    private String readString(int length) {
        byte[] buffer = new byte[length];

        try {
            String message = "no more data!!!";
            int readLength = dataStream.read(buffer);
            if (readLength != buffer.length) {
                throw new IOException(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(buffer);
    }

    private void openResource(Context context, int rawId) {
        rawStream = context.getResources().openRawResource(rawId);
        // Both streams are closed in release().
        dataStream = new DataInputStream(rawStream);
    }

    private void interruptPlayThread() {
        // Clearing running also ends the feed and monitor loops, not only the play loop.
        running = false;

        try {
            if (playThread != null && playThread.isAlive()) {
                try {
                    // During the 50 ms pause the play loop can see running as false and leave on
                    // its own; the interrupt then wakes it if it is still sleeping.
                    Thread.sleep(50L);
                    playThread.interrupt();
                } catch (Exception e) {
                    playThread = null;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // playThread is cleared on every path, so startThreads() creates fresh threads each
            // time.
            playThread = null;
        }

    }


    /**
     * Little-endian signed 16-bit: the high byte keeps its sign and the low byte is masked.
     * Example: 0x02,0x00 gives 2 and 0xFF,0xFF gives -1; end of stream is logged and 0 returned.
     */
    private int readShort() {
        byte[] buffer = new byte[2];

        try {
            String message = "no more data!!!";
            int readLength = dataStream.read(buffer);
            if (readLength != buffer.length) {
                throw new IOException(message);
            }

            int high = buffer[1];
            int low = buffer[0] & 255;
            return low | high << 8;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Combines four single-byte reads little-endian; since read() yields 0 to 255, the result is
     * an unsigned 32-bit value in a long. Example: 0x44,0xAC,0x00,0x00 gives 44100. A -1 from end
     * of stream stops the loop, is logged, and 0 is returned.
     */
    private long readInt() {
        try {
            long[] bytes = new long[4];
            int index = 0;

            while (true) {
                if (index >= 4) {
                    long byte0 = bytes[0];
                    long byte1 = bytes[1] << 8;
                    long byte2 = bytes[2] << 16;
                    long byte3 = bytes[3] << 24;
                    return byte3 | (byte0 | byte1 | byte2);
                }

                bytes[index] = (long) dataStream.read();
                if (bytes[index] == -1L) {
                    break;
                }

                ++index;
            }

            throw new IOException("no more data!!!");
        } catch (IOException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    private void startThreads() {
        // This also nulls playThread, so the null check below always passes.
        this.interruptPlayThread();
        running = true;
        if (playThread == null) {
            playThread = new Thread(playRunnable);

            readThread = new Thread(feedRunnable);

            monitorThread = new Thread(monitorRunnable);
            // The monitor starts first so it is polling before the play thread calls
            // audioTrack.play(); the player sleeps in 5 ms steps until the reader, started last,
            // queues a chunk.
            monitorThread.start();

            playThread.start();
            // 然后通知文件读取数据开始工作 生产就是读取文件
            readThread.start();
        }
    }

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // -19 is the value of THREAD_PRIORITY_URGENT_AUDIO.
                android.os.Process.setThreadPriority(-19);
                int bufferLength = bufferSize;
                // Half of bufferSize rounded up matches one queued chunk of bufferSize bytes, so
                // each write sends a whole chunk.
                short[] samples = new short[(bufferLength + 1) / 2];
                audioTrack.play();
                while (running) {
                    // Signalling at 150 or fewer queued chunks wakes a reader that paused at 300.
                    if(audioQueue.size() <= 150) {
                        lock.lock();
                        bufferCondition.signalAll();
                        lock.unlock();
                    }
                    if (audioQueue.isEmpty()) {
                        Thread.sleep(5);
                        continue;
                    }
                    try {
                        byte[] audio = audioQueue.poll();
                        toShortSamples(audio, samples);
                        // The reader zero-pads a final short chunk to bufferSize, so the last
                        // write ends in silence after the final sample.
                        audioTrack.write(samples, 0, samples.length); // 从缓冲区中写数据
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // The track is stopped and released here whenever the loop ends, by running being
                // cleared or by a write failure.
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private Runnable feedRunnable = new Runnable() {
        @Override
        public void run() {
            // The header is read in order: RIFF tag, RIFF size, WAVE tag, fmt tag and size, then
            // six fmt fields (16 bytes). Any tag mismatch throws IllegalArgumentException on this
            // thread, which ends it before any audio is queued.
            riffTag = readString(RIFF_TAG_LENGTH);
            if (!riffTag.endsWith("RIFF")) {
                throw new IllegalArgumentException("RIFF miss, this is not a wave file." + riffTag);
            }

            riffSize = readInt();

            waveTag = readString(WAVE_TAG_LENGTH);
            if (!waveTag.endsWith("WAVE")) {
                throw new IllegalArgumentException("WAVE miss, this is not a wave file.");
            }

            fmtTag = readString(FMT_TAG_LENGTH);
            if (!fmtTag.endsWith("fmt ")) {
                throw new IllegalArgumentException("fmt miss, this is not a wave file.");
            }

            fmtSize = readInt();
            audioFormat = readShort();
            channels = readShort();
            fileSampleRate = readInt();
            byteRate = readInt();
            blockAlign = readShort();
            bitsPerSample = readShort();

            // Bytes are skipped one at a time up to the first 'd', and the next three must
            // complete "data"; this passes over extra fmt bytes or other chunks as long as none
            // contains an earlier 'd' byte.
            do {
                dataTag = readString(1);
            } while (!dataTag.endsWith("d"));
            dataTag += readString(DATA_TAG_LENGTH - 1);
            if (!dataTag.endsWith("data")) {
                throw new IllegalArgumentException("data miss, this is not a wave file.");
            }

            dataSize = readInt();

            // 可以采用固定长度去读取,dataSize是wav的长度如果超过这长度就继续循环读取 播放
            int len = (int) dataSize;
            // Example: with dataSize 10000 and a bufferSize of 4000, chunks of 4000, 4000 and 2000
            // bytes are read, the last one zero-padded to 4000.
            while (len > 0 && running) {
                // 队列已满时等待播放线程消费
                if (audioQueue.size() >= 300) {
                    // The reader waits for one signal from the player or release() and then reads
                    // another chunk without rechecking the queue size.
                    lock.lock();
                    try {
                        bufferCondition.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        lock.unlock();
                    }
                }
                int minLength = (len > bufferSize) ? bufferSize : len;

                byte[] audio = new byte[bufferSize];

                try {
                    int readLen = dataStream.read(audio, 0, minLength);
                    // 读不到数据,退出
                    if (readLen <= 0) {
                        break;
                    }
                    // read may return fewer bytes than asked, so reading continues until minLength
                    // bytes arrive or the stream ends; a short chunk is still queued.
                    while (readLen < minLength) {
                        int n = dataStream.read(audio, readLen, minLength - readLen);
                        if (n <= 0) {
                            break;
                        }
                        readLen += n;
                    }

                    synchronized (audioQueue) {
                        audioQueue.offer(audio);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // len drops by the requested amount even when fewer bytes were read or an
                // IOException was logged.
                len -= minLength;
            }
        }
    };

    private Runnable monitorRunnable = new Runnable() {
        @Override
        public void run() {
            while (running) {
                // The head position counts frames played; it is polled every 5 ms, and the first
                // nonzero value is kept with the time since play() before the thread ends.
                headPosition = audioTrack.getPlaybackHeadPosition();
                if(headPosition == 0){
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    startDelayMillis = System.currentTimeMillis() - startTime;
                    Log.e("AudioTrackManager","startDelayTimes = "+startDelayMillis +"; headPosition = " + headPosition);
                    break;
                }
            }
        }
    };

    /**
     * 开始播放
     * @param context
     * @param rawId
     */
    public void play(Context context, int rawId) {
        // Without a usable track nothing starts, and the two getters keep returning 0.
        if (audioTrack == null) {
            return;
        }
        try {
            startTime = System.currentTimeMillis();
            openResource(context, rawId);
            startThreads();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return the playback head position captured when playback first moved.<br/>
     * AudioTrack.getPlaybackHeadPosition()
     *
     * @return headPosition of playback
     */
    public int getHeadPosition() {
        return headPosition;
    }

    /**
     * 0 until the monitor thread has seen the head move; DelayCalibrator subtracts this from its
     * measured delay.
     */
    public long getStartDelayMillis() {
        return startDelayMillis;
    }

    public void release() {
        try {
            // Signalling first keeps a reader blocked at the 300-chunk limit from waiting on; it
            // stops once interruptPlayThread() clears running.
            lock.lock();
            bufferCondition.signalAll();
            lock.unlock();
            interruptPlayThread();
            try {
                // The play thread may already have stopped and released the track; an
                // IllegalStateException from stop() is ignored here.
                if (audioTrack != null) {
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        audioTrack.stop();
                    }
                    if (audioTrack != null) {
                        audioTrack.release();
                    }
                }
            } catch (IllegalStateException e) {
            }
            if (dataStream != null) {
                dataStream.close();
            }
            if (rawStream != null) {
                rawStream.close();
                rawStream = null;
            }
            // Chunks still queued by the reader are dropped.
            if (!audioQueue.isEmpty()) {
                while (audioQueue.size() > 0) {
                    audioQueue.poll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
