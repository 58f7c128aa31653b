/*
 * Wraps one Bluetooth audio source at a channel position: it connects, sends parameter commands,
 * and turns incoming packets into decoded, noise-suppressed PCM. Setting parameter 3 builds the
 * codec, sets decodeVaild and starts two pool tasks. readRun pulls frames from the connection into
 * a queue and reports bitrate, while callbackRun drains that queue through parserNew or parser,
 * the codec and the suppression manager to the read listener; with no listener, readFullFrame
 * polls the same queue instead. Parameter 4, a socket disconnect or release clears decodeVaild,
 * which ends both loops, and the mCodecStatus bits let checkAndCloseCodec release the codec only
 * once no decode or read is in progress.
 */
package com.solvifen.swiss.provide.domain;

import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import sdk.config.SdkConfig;

import com.solvifen.swiss.provide.enums.ANSLevel;
import com.solvifen.swiss.provide.enums.MicActiveBitmap;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.provide.listeren.OnReadListener;
import com.solvifen.swiss.provide.noisesuppression.NoiseSuppressionManager;
import com.solvifen.swiss.provide.utils.SWLog;
import com.solvifen.swiss.provide.utils.SWUtils;

import app.device.AbstractSwissDevice;
import app.device.DeviceCapabilities;
import app.report.ErrorReporter;
import audio.AudioBackupBuffer;
import audio.AudioCodec;
import buffer.CommandSender;
import buffer.GuardedCommandSender;
import codec.Codec;
import codec.NullSafeCodec;
import counter.Counter;
import packet.CommandDispatcher;
import packet.decode.PacketDecoderBase;
import packet.decode.SafePacketDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import bluetooth.audio.AudioSource;
import bluetooth.audio.ConnectListener;
import bluetooth.audio.SafeAudioSource;

public class SmartMikeDevice implements IDevice {
    public static final String TAG = SmartMikeDevice.class.getSimpleName();

    /**
     * connect sets the CONNECTING value; only the socket listener in the constructor moves the
     * state to CONNECTED or back to DISCONNECTED.
     */
    public static final int CONNECT_STATE_DISCONNECTED = 0;
    public static final int CONNECT_STATE_CONNECTING = 1;
    public static final int CONNECT_STATE_CONNECTED = 2;

    /**
     * Powers of two so they can be combined in mCodecStatus and tested with &. BUILD is set by
     * parameter 3, CLOSING by parameter 4, and DECODING and READING bracket each codec call.
     */
    private static final int CODEC_STATUS_BUILD = 1;
    private static final int CODEC_STATUS_DECODING = 2;
    private static final int CODEC_STATUS_READING = 4;
    private static final int CODEC_STATUS_CLOSING = 8;

    /**
     * Passed as the frame length when backUp sets the backup buffer format.
     */
    private int frameLength;

    /**
     * Average-bitrate window: readRun resets both fields when it starts, and parserNew resets them
     * when the packet bitrate drops. They are volatile because parserNew runs on a different
     * thread from readRun.
     */
    private volatile long mTotalReadSize;
    private volatile long mBeginReadTime;

    private int pos;
    private String sn;

    private int connectState = CONNECT_STATE_DISCONNECTED;
    private AudioSource mConnection;
    private PacketDecoderBase mDataParser;
    private CommandSender mFrameWrapper;
    private Codec mCodec;
    /**
     * Gates decoding and keeps both pool loops running; volatile because the pool threads read it
     * while other threads clear it.
     */
    private volatile boolean decodeVaild = false;
    /**
     * When auto sync is off, decoding waits until the stream counter reaches this value; 0 keeps
     * frames undecoded.
     */
    private long audioStartTime = 0;
    private NoiseSuppressionManager mSuppressionManager;
    private DeviceInfo mDeviceInfo;
    private ConnectListener mListeren;
    private Counter mAudioStreamInfo;
    private double mExtraGain = 1d;
    private OnReadListener mOnReadListener;
    private BluetoothDevice mBleDevice;
    private boolean mSyncFinished = false;
    private CommandDispatcher parserFactory;
    private boolean saveOrgPcm = false;
    private OnReadListener.IBitrateListener mBitrateListener;
    /**
     * Handoff from readRun to whichever consumer is active, callbackRun or readFullFrame.
     */
    private Queue<AudioFrame> queue;
    private Handler mHandler;
    private Handler mThreadHandler;
    private FileOutputStream outOrgFile;
    private int oldBitrate = 0;
    private int mCodecStatus = 0; // bit coded

    public SmartMikeDevice(Handler handler, Handler threadHandler, int pos) {
        this.pos = pos;
        mHandler = handler;
        mThreadHandler = threadHandler;
        // The codec starts with the SDK sample rate and channel count; parameter 3 later chooses
        // the actual codec type.
        mCodec = new NullSafeCodec();
        mCodec.configure(SdkConfig.sampleRate, SdkConfig.channelCount);
        mDataParser = new SafePacketDecoder();
        mFrameWrapper = new GuardedCommandSender();
        mConnection = new SafeAudioSource();
        mSuppressionManager = new NoiseSuppressionManager();
        mRecordingNotify = new Object();
        // On disconnect, clears the device, resets the info and counter, and drops decodeVaild so
        // both loops exit; notifyRecording wakes callbackRun so it sees the flag. The outer
        // listener gets the current pos, not the channel argument.
        mConnection.setOnSocketConnectListener(new ConnectListener() {
            @Override
            public void onConnectChanged(boolean connect, int channel) {
                connectState = connect ? CONNECT_STATE_CONNECTED : CONNECT_STATE_DISCONNECTED;
                if (!connect) {
                    mBleDevice = null;
                    mDeviceInfo.reset();
                    mAudioStreamInfo.reset();

                    decodeVaild = false;
                    notifyRecording();
                }
                if (mListeren != null) {
                    mListeren.onConnectChanged(connect, SmartMikeDevice.this.pos);
                }
            }
        });

        mDeviceInfo = new DeviceInfo();
        mAudioStreamInfo = new Counter();

        // The dispatcher gets the same DeviceInfo and Counter, so decoded command packets update
        // what getDeviceInfo and getAudioStreamInfo return.
        parserFactory = new CommandDispatcher();
        parserFactory.init(mDeviceInfo, mAudioStreamInfo, handler, threadHandler, pos);
        // Two threads, one for each of the runnables that parameter 3 submits.
        mRecordingThreadsPool = Executors.newFixedThreadPool(2);
        queue = new LinkedBlockingQueue<AudioFrame>();
    }

    /**
     * Returns the bits of the given flag that are currently set in the codec status.
     *
     * @param flag : check flag
     * @return the set bits of flag
     */
    private int checkCodecStatus(int flag) {
        // Example: with mCodecStatus 9 (BUILD|CLOSING), checking CLOSING|BUILD gives 9 and
        // checking DECODING|READING gives 0.
        return flag & mCodecStatus;
    }

    /**
     * Sets the flag bits when opened, otherwise toggles them with XOR.
     *
     * @param flag   : flag
     * @param opened : is opened or closed
     */
    private synchronized void setCodecStatus(int flag, boolean opened) {
        // XOR clears a bit only if it is already set, so each false call must follow a true one.
        // For example, status 3 (BUILD|DECODING) with DECODING false gives 1, but clearing an
        // unset bit would set it.
        if (opened)
            mCodecStatus = flag | mCodecStatus;
        else
            mCodecStatus = flag ^ mCodecStatus;
    }

    /**
     * Path for firmware below 0.4.26. While decoding is active, the first 4 bytes of the decoded
     * packet are dropped and the rest goes through mCodec.encode; otherwise the decoded packet is
     * returned as is.
     */
    private synchronized byte[] parser(byte[] data) {
        if (data == null || mDataParser == null || parserFactory == null) {
            return null;
        }
        byte[] content = mDataParser.decode(data, parserFactory);
        if (content != null && mDataParser != null && mCodec != null && decodeVaild) {
            byte[] audioData = Arrays.copyOfRange(content, 4, content.length);
            content = mCodec.encode(audioData);
        }
        return content;
    }

    /**
     * Path for firmware 0.4.26 and up: it decodes the packet, tracks its bitrate byte, and feeds
     * the frame to the codec when the sync rules allow it.
     */
    private synchronized byte[] parserNew(AudioFrame frame){
        if (frame == null || mDataParser == null || parserFactory == null) {
            return null;
        }
        byte[] encodeData = mDataParser.decode(frame.getFrameData(), parserFactory);
        if (encodeData != null && mDataParser != null && mCodec != null) {
            // Byte 7 is read unsigned, so 0xC8 gives 200; the decoded packet must be at least 8
            // bytes long.
            int bitrate = encodeData[7] & 0xff;

            if (oldBitrate != bitrate) {

                // On a drop, readRun's average restarts from now, so the earlier higher rate does
                // not inflate it.
                if (bitrate < oldBitrate) {
                    mTotalReadSize = 0;
                    mBeginReadTime = new Date().getTime();
                }

                SWLog.e(TAG, "Audio Bitrate changed, oldBitrate = " + oldBitrate + ", newBitrate = " + bitrate);
                oldBitrate = bitrate;
            }

            // The frame now carries the decoded packet, which is what mCodec.decode consumes.
            frame.setFrameData(encodeData);
            // With autoSyncFlags[pos] set, frames are decoded at once. Otherwise they are decoded only
            // once the stream counter reaches a nonzero audioStartTime. Undecoded frames go back
            // to the caller as they are.
            if (AbstractSwissDevice.autoSyncFlags[pos]) {
                if (decodeVaild) {
                    setCodecStatus(CODEC_STATUS_DECODING, true);
                    mCodec.decode(frame, false);
                    setCodecStatus(CODEC_STATUS_DECODING, false);
                } else {
                    return encodeData;
                }
            } else {
                // Example: with audioStartTime 5000 and the counter at 4990, the frame is returned
                // undecoded; once the counter reaches 5000, decoding starts with the second
                // argument true.
                if (audioStartTime != 0 && mAudioStreamInfo.getValue() >= audioStartTime) {
                    if (decodeVaild) {
                        setCodecStatus(CODEC_STATUS_DECODING, true);
                        mCodec.decode(frame, true);
                        setCodecStatus(CODEC_STATUS_DECODING, false);
                    } else {
                        return encodeData;
                    }
                } else {
                    return encodeData;
                }
            }
            // Reached only after a decode, so a close requested by parameter 4 during the decode
            // is carried out here.
            checkAndCloseCodec();
        }
        return encodeData;
    }

    /**
     * Releases only when both BUILD and CLOSING are set and neither DECODING nor READING is.
     * Status 9 releases and resets to 0; status 11 (with DECODING) waits for a later call.
     */
    private synchronized void checkAndCloseCodec() {
        if (mCodec != null && mCodecStatus != 0) {
            if (checkCodecStatus(CODEC_STATUS_CLOSING | CODEC_STATUS_BUILD) == (CODEC_STATUS_CLOSING | CODEC_STATUS_BUILD)) {
                if (checkCodecStatus(CODEC_STATUS_DECODING | CODEC_STATUS_READING) == 0) {
                    mCodec.release();
                    mCodecStatus = 0;
                }
            }
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public Counter getAudioStreamInfo() {
        return mAudioStreamInfo;
    }

    @Override
    public CommandDispatcher getParserFactory(int channel) {
        // The constructor sets this field and the shown code never clears it, so the channel
        // argument has no effect here.
        if (parserFactory == null) {
            parserFactory = new CommandDispatcher();
            parserFactory.init(mDeviceInfo, mAudioStreamInfo, mHandler, mThreadHandler, channel);
        }
        return parserFactory;
    }

    @Override
    public BluetoothDevice getBleDevice() {
        return mBleDevice;
    }

    @Override
    public String getMacAddress() {
        if (mBleDevice != null) {
            return mBleDevice.getAddress();
        }
        return "";
    }

    @Override
    public String getBluetoothName() {
        return mConnection != null ? mConnection.getBluetoothName() : "";
    }

    @Override
    public String getSn() {
        return sn;
    }

    @Override
    public int getPos() {
        return pos;
    }

    @Override
    public void setPos(int pos) {
        // Keeps the dispatcher's channel in step with the position.
        this.pos = pos;
        parserFactory.setChannel(pos);
    }

    @Override
    public void connect(BluetoothDevice device, long delay) {
        // Ignored unless disconnected, so repeated calls while connecting do not restart the
        // attempt. The device name is stored before the connection starts.
        if (mConnection != null && connectState == CONNECT_STATE_DISCONNECTED) {
            connectState = CONNECT_STATE_CONNECTING;
            mBleDevice = device;
            if (device != null && mDeviceInfo != null) {
                mDeviceInfo.setBluetoothName(device.getName());
            }
            mConnection.connect(device, delay);
        }
    }

    @Override
    public void disconnect() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    @Override
    public <T> void setParameter(int param, T value) {
        // A null value drops the call entirely: no side effects and no command is sent.
        if (value == null || mFrameWrapper == null || mConnection == null) {
            return;
        }
        switch (param) {
            case 3:
                // These cases cast the value to Integer, so a different type throws
                // ClassCastException.
                int numOfChannel = (Integer) value;
                // Releases a previous codec if it is idle and closing, then clears any leftover
                // CLOSING bit before rebuilding.
                checkAndCloseCodec();
                synchronized (this) {
                    // Checked first because the XOR in setCodecStatus would set the bit if it were
                    // not already set.
                    if (checkCodecStatus(CODEC_STATUS_CLOSING) != 0) {
                        setCodecStatus(CODEC_STATUS_CLOSING, false);
                    }
                }
                // A count of 0 uses the SDK default codec type; otherwise firmware 0.4.26 and up
                // selects SMARTQCELT and older firmware selects QCELT.
                if (numOfChannel == 0) {
                    mCodec.setCodec(SdkConfig.audioCodec, numOfChannel, numOfChannel);
                } else {
                    if (SWUtils.checkVersion(mDeviceInfo.getFirmwareVersion(), "0.4.26") >= 0) {
                        mCodec.setCodec(AudioCodec.CodecType.SMARTQCELT, numOfChannel, numOfChannel);
                    } else {
                        mCodec.setCodec(AudioCodec.CodecType.QCELT, numOfChannel, numOfChannel);
                    }
                }
                // decodeVaild must be true before the runnables start, because both loops exit at
                // once when it is false.
                setCodecStatus(CODEC_STATUS_BUILD, true);
                decodeVaild = true;

                if (queue == null) queue = new LinkedBlockingQueue<AudioFrame>();
                if (mRecordingThreadsPool == null) mRecordingThreadsPool = Executors.newFixedThreadPool(2);
                // Each call submits a new pair; with two pool threads, a second pair waits until
                // the running loops end.
                mRecordingThreadsPool.execute(readRun);
                mRecordingThreadsPool.execute(callbackRun);
                break;
            case 4:
                // Ends both loops, wakes callbackRun and resets the start time so later decoding
                // waits for a new one.
                decodeVaild = false;
                notifyRecording();
                setAudioStartTime(0);
                // Runs only when the codec is built and not yet closing. It marks CLOSING so the
                // next checkAndCloseCodec releases the codec once idle, reports any frames still
                // counted by the codec with error code 100405, and drops frames that were not
                // consumed.
                if (checkCodecStatus(CODEC_STATUS_CLOSING | CODEC_STATUS_BUILD) == CODEC_STATUS_BUILD) {
                    setCodecStatus(CODEC_STATUS_CLOSING, true);
                    int frameCount = mCodec.getFrameCount();
                    if (frameCount != 0) {
                        ErrorReporter.reportError(100405, String.valueOf(frameCount));
                    }
                    if (queue != null) queue.clear();
                }
                break;
            case 15:
                int status = (Integer) value;
                // Only the CLOSE status turns local noise suppression off; other values change
                // nothing locally.
                if (status == State.CLOSE.getValue()) {
                    if (mSuppressionManager != null) {
                        mSuppressionManager.setNsRatio(ANSLevel.OFF);
                    }
                }
                break;
            case 34:
                int ansLevel = (Integer) value;
                // For this device name below firmware 0.4.31 the level is always applied locally;
                // otherwise it is applied only when capabilities report that the device at pos
                // does not handle noise suppression itself.
                if (mDeviceInfo.getDeviceName().equals("SmartMike+") && SWUtils.checkVersion(mDeviceInfo.getFirmwareVersion(), "0.4.31") < 0) {
                    if (mSuppressionManager != null) {
                        mSuppressionManager.setNsRatio(ANSLevel.valueOf(ansLevel));
                    }
                } else {
                    if (!DeviceCapabilities.getInstance().isNsHandledByDevice(pos)) {
                        if (mSuppressionManager != null) {
                            mSuppressionManager.setNsRatio(ANSLevel.valueOf(ansLevel));
                        }
                    }
                }
                break;
            case 99:
                int bitmap = (Integer) value;
                if (mSuppressionManager != null) {
                    mSuppressionManager.setMicActiveBitmap(MicActiveBitmap.valueOf(bitmap));
                }
                break;
        }

        // Every parameter, including those with no case above, is encoded and written. The second
        // writeData flag is false for parameter 1 and for 22 through 25, and true otherwise.
        byte[] frameData = mFrameWrapper.send(param, value);
        if (frameData != null) {
            if (mConnection != null) {
                mConnection.writeData(frameData, (param < 22 || param > 25) && param != 1);
            }
        } else {

            SWLog.e(TAG, "frameData is null, key is : " + param);
            ErrorReporter.reportError(100401, "frameData is null, key is : " + param);
        }
    }

    @Override
    public boolean isConnected() {
        // Stricter than isSocketConnected: it also needs a device name from the device and the NTP
        // sync flag.
        if (mBleDevice != null && mConnection.isConnected() && !TextUtils.isEmpty(mDeviceInfo.getDeviceName())) {
            if (mSyncFinished) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isConnecting() {
        return mBleDevice != null && connectState == CONNECT_STATE_CONNECTING;
    }

    @Override
    public boolean isSocketConnected() {
        return mBleDevice != null && mConnection.isConnected();
    }

    @Override
    public void write(byte[] data) {
        if (isSocketConnected() && mConnection != null) {
            mConnection.writeData(data, false);
        }
    }

    @Override
    public byte[] readFullFrame() {
        if (isSocketConnected() && mConnection != null) {
            // While the read loop streams for no listener, its queue holds the frames.
            AudioFrame frame = decodeVaild && mOnReadListener == null && queue != null ? queue.poll() : mConnection.readFrame();
            if (frame != null && frame.getFrameData() != null && frame.getFrameData().length > 0) {
                byte[] content = null;
                // After parserNew feeds the codec, encode into a 2048-byte buffer gets the output;
                // its codec timestamp updates the counter that parserNew compares with
                // audioStartTime.
                if (SWUtils.checkVersion(mDeviceInfo.getFirmwareVersion(), "0.4.26") >= 0) {
                    parserNew(frame);
                    setCodecStatus(CODEC_STATUS_READING, true);
                    byte[] echo = new byte[2048];
                    content = mCodec.encode(echo);
                    setCodecStatus(CODEC_STATUS_READING, false);
                    checkAndCloseCodec();
                    if (content != null) {
                        mAudioStreamInfo.setValue(mCodec.getTimestamp());
                    }
                } else {
                    content = parser(frame.getFrameData());
                }
                // Both paths end in suppression, using the codec channel count and the extra gain.
                return mSuppressionManager.suppression(content, mCodec.getChannelCount(), mExtraGain);
            }
        }
        return null;
    }

    @Override
    public void release() {
        // decodeVaild is cleared and the waiter woken first so the loops can exit; shutdownNow
        // then interrupts the pool threads. The codec is released directly here, without the
        // status bits.
        decodeVaild = false;
        notifyRecording();
        mBleDevice = null;
        mDataParser = null;
        mConnection.disconnect();
        mConnection = null;
        mCodec.release();
        if (mSuppressionManager != null) {
            mSuppressionManager.release();
            mSuppressionManager = null;
        }
        if (queue != null) queue = null;

        if (!mRecordingThreadsPool.isShutdown()) {
            mRecordingThreadsPool.shutdownNow();
            mRecordingThreadsPool = null;
        }
    }

    @Override
    public void setExtraGain(double extraGain) {
        mExtraGain = extraGain;
    }

    @Override
    public void setChannels(int channel) {

    }

    @Override
    public void setSampleRate(int sampleRate) {
        // Recreates the manager if release has cleared it.
        if (mSuppressionManager == null) mSuppressionManager = new NoiseSuppressionManager();
        mSuppressionManager.setSampleRate(sampleRate);
    }

    @Override
    public void setAudioStartTime(long timeStamp) {
        audioStartTime = timeStamp;
    }

    @Override
    public void setNsMode(int mode) {
        if (mSuppressionManager != null) {
            mSuppressionManager.setNsMode(mode);
        }
    }

    @Override
    public void setNtpSyncFinished(boolean finished) {
        mSyncFinished = finished;
    }

    @Override
    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public void setBleDevice(BluetoothDevice device) {
        this.mBleDevice = device;
    }

    @Override
    public void setReadListener(OnReadListener readListener) {
        mOnReadListener = readListener;
    }

    @Override
    public void setReadListener(OnReadListener.IBitrateListener bitrateListener) {
        mBitrateListener = bitrateListener;
    }

    @Override
    public void setOnSocketConnectListener(ConnectListener listeren) {
        mListeren = listeren;
    }

    @Override
    public void saveOrgPcm(boolean enable) {
        saveOrgPcm = enable;
    }

    /**
     * Wakes callbackRun from awaitRecording; called when a frame is queued and when decodeVaild
     * goes false.
     */
    private void notifyRecording() {
        synchronized (mRecordingNotify) {
            mRecordingNotify.notifyAll();
        }
    }

    /**
     * Rechecks the wait condition under the lock, then waits until notified or for at most
     * 1,000,000 ms (about 16.7 minutes). An interrupt, such as from shutdownNow, is swallowed, and
     * the caller's loop rechecks decodeVaild.
     */
    private void awaitRecording() {
        try {
            synchronized (mRecordingNotify) {
                if (decodeVaild && (queue == null || queue.isEmpty() || mOnReadListener == null)) {
                    mRecordingNotify.wait(1 * 1000000);
                }
            }
        } catch (InterruptedException e) {
        }
    }

    ExecutorService mRecordingThreadsPool;
    Object mRecordingNotify;

    /**
     * Producer loop: it reads frames, queues them for a consumer, and reports instant and average
     * bitrate to the bitrate listener.
     */
    private final Runnable readRun = new Runnable() {
        @Override
        public void run() {
            long bytesReaded = 0L;
            mTotalReadSize = 0;
            mBeginReadTime = new Date().getTime();
            while (decodeVaild) {
                long beginTime = new Date().getTime();
                AudioFrame frame = mConnection.readFrame();
                long endTime = new Date().getTime();
                // Empty reads are skipped, and the loop retries for as long as decodeVaild stays
                // set.
                if (frame == null || frame.getFrameData() == null)
                    continue;
                bytesReaded = frame.getFrameData().length;
                if (bytesReaded > 0) {
                    if (queue != null) {
                        queue.offer(frame);
                        notifyRecording();
                    }

                    // Timestamps are in milliseconds, so equal values are nudged by one to avoid
                    // dividing by zero.
                    if (endTime == beginTime) endTime++;
                    if (endTime == mBeginReadTime) endTime = mBeginReadTime + 1;
                    mTotalReadSize += bytesReaded;
                    // Bits per second: 500 bytes read over 20 ms gives 500*8000/20 = 200000.
                    long instantBitRate = bytesReaded * 8000L / (endTime - beginTime);
                    long averageBitRate = mTotalReadSize * 8000L / (endTime - mBeginReadTime);
                    if (mBitrateListener != null)
                        mBitrateListener.onReportBitrate(pos, instantBitRate, averageBitRate);
                }
            }
        }
    };

    /**
     * Consumer loop: it decodes queued frames and hands the PCM to the read listener, optionally
     * saving the raw frames first.
     */
    private final Runnable callbackRun = new Runnable() {
        @Override
        public void run() {
            initOrgFile();
            while (decodeVaild) {
                // Without a listener the frames are left to readFullFrame.
                if (queue == null || queue.isEmpty() || mOnReadListener == null) {
                    awaitRecording();
                } else {
                    AudioFrame frame = queue.poll();
                    byte[] content = null;
                    if (frame!=null && frame.getFrameData() != null && frame.getFrameData().length>0) {
                        if (SWUtils.checkVersion(mDeviceInfo.getFirmwareVersion(), "0.4.26") >= 0) {
                            // Raw frame bytes are written before parserNew replaces them with the
                            // decoded packet.
                            if (outOrgFile != null && saveOrgPcm) {
                                try {
                                    outOrgFile.write(frame.getFrameData());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            parserNew(frame);
                            setCodecStatus(CODEC_STATUS_READING, true);
                            byte[] echo = new byte[2048];
                            content = mCodec.encode(echo);
                            setCodecStatus(CODEC_STATUS_READING, false);
                            checkAndCloseCodec();
                        } else {
                            content = parser(frame.getFrameData());
                        }

                        byte[] newData = mSuppressionManager.suppression(content, mCodec.getChannelCount(), mExtraGain);

                        if (mOnReadListener != null && newData != null) {
                            mOnReadListener.onRead(newData, newData.length, mCodec.getTimestamp());
                        }
                    }
                }
            }
            // Reached once decodeVaild is false; the listener is told the stream ended, then the
            // raw file is closed.
            if (mOnReadListener != null) {
                mOnReadListener.onReadEnd();
            }
            releaseOrgFile();
        }
    };
    @Override
    public void backUp(byte[] data, int length) {
        // The format is set again on each call, from the codec channel count, the SDK channel
        // count and frameLength.
        AudioBackupBuffer.getInstance().setFormat(mCodec.getChannelCount(), SdkConfig.channelCount, frameLength);
        AudioBackupBuffer.getInstance().put(data, length);
    }

    @Override
    public byte[] expandWithRecived(byte[] data, int length) {
        // Fills the caller's array through the backup buffer and returns that same array.
        AudioBackupBuffer.getInstance().fillReceived(data);
        return data;
    }

    @Override
    public byte[] expandNoRecived(int length) {
        // A new zeroed array of the requested length, filled through the backup buffer's lost-data
        // handling.
        byte[] newData = new byte[length];
        AudioBackupBuffer.getInstance().fillLost(newData);
        return newData;
    }

    private void initOrgFile(){
        // Checked only when callbackRun starts, so enabling saving later opens no file until the
        // next start. The file name combines a timestamp with seconds and pos.
        if (saveOrgPcm) {
            String timeFormat = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date().getTime());
            String fileName = "orgFile_" + timeFormat+"_"+ pos + ".bin";
            String recorderPath = Environment.getExternalStorageDirectory() + File.separator + "swiss" + File.separator + "orgData";
            File orgFile = new File(recorderPath + File.separator + fileName);
            try {
                if (!new File(recorderPath).exists()) {
                    // mkdirs also creates any missing parent directories. If the stream cannot be
                    // opened, the catch leaves outOrgFile null and no data is saved.
                    new File(recorderPath).mkdirs();
                }
                if (!orgFile.exists()) {
                    orgFile.createNewFile();
                }
                outOrgFile = new FileOutputStream(orgFile);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    private void releaseOrgFile() {
        // Closes the stream if one is open and always clears the field, even if close fails.
        if (saveOrgPcm || outOrgFile != null) {
            try {
                if (outOrgFile != null)
                    outOrgFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outOrgFile = null;
            }

        }
    }

}
