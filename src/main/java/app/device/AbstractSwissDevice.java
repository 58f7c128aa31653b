/*
 * Manages up to two audio devices, at index 0 and 1. It handles socket connects and disconnects,
 * writes a handshake, runs a read thread for each device, aligns device clocks with a four-round
 * NTP exchange, and passes device events to optional listeners. Three threads share the state:
 * each device's read thread polls the DeviceManager, the NtpSync HandlerThread runs the sync state
 * machine in handleNtpMessage, and mainHandler dispatches events by message code with arg1 as the
 * device index. Per-device state sits in two-element arrays, while ntpSyncing and autoSyncFlags
 * are static, so only one sync runs at a time across both devices. Subclasses send commands
 * through sendCommand, which updates the stream state for ids 3 and 4 before writing.
 */
package app.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.enums.ANSLevel;
import com.solvifen.swiss.provide.enums.EarSetMode;
import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.SpkPresetEQ;
import com.solvifen.swiss.provide.listeren.A2dpStatusListener;
import com.solvifen.swiss.provide.listeren.LightArrayPatternListener;
import com.solvifen.swiss.provide.listeren.MonitorListener;
import com.solvifen.swiss.provide.listeren.NtpSyncListener;
import com.solvifen.swiss.provide.listeren.OnAgcListener;
import com.solvifen.swiss.provide.listeren.OnAnsListener;
import com.solvifen.swiss.provide.listeren.OnBatteryListener;
import com.solvifen.swiss.provide.listeren.OnButtonEventListener;
import com.solvifen.swiss.provide.listeren.OnDevocalListener;
import com.solvifen.swiss.provide.listeren.OnEQListener;
import com.solvifen.swiss.provide.listeren.OnEarSetModeListener;
import com.solvifen.swiss.provide.listeren.OnEffectListener;
import com.solvifen.swiss.provide.listeren.OnExtMicStatusListener;
import com.solvifen.swiss.provide.listeren.OnGainListener;
import com.solvifen.swiss.provide.listeren.OnJackStatusListener;
import com.solvifen.swiss.provide.listeren.OnPermissionCheckListener;
import com.solvifen.swiss.provide.listeren.OnReverberListener;
import com.solvifen.swiss.provide.listeren.OnSwissListener;
import com.solvifen.swiss.provide.utils.SWLog;
import com.solvifen.swiss.provide.utils.WeakHandler;
import com.solvifen.swiss.sdk.SdkAuthenticator;

import codec.CodecRegistry;
import app.connection.DeviceManager;
import app.connection.DeviceManagerImpl;
import app.report.ByteUtils;
import app.report.ErrorReporter;
import bluetooth.audio.ConnectListener;
import command.SimpleCommand;
import frame.PacketFactory;
import frame.PacketTemplate;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Swiss 设备抽象基类
 * <p>
 * 实现 DeviceControl 接口，
 * 管理设备读取线程，Handler线程与ntp时间同步
 */

public abstract class AbstractSwissDevice implements DeviceControl {

    public static final String LOG_TAG = "AbstractSwissDevice";
    /**
     * 设备监听
     */
    protected OnSwissListener swissListener;
    /**
     * Each listener is optional. mainHandler checks it for null before calling, and an event for a
     * null listener is dropped.
     */
    protected OnBatteryListener batteryListener;
    protected OnEffectListener effectListener;
    protected OnReverberListener reverberListener;
    protected OnDevocalListener devocalListener;
    protected OnJackStatusListener jackStatusListener;
    protected OnExtMicStatusListener extMicStatusListener;
    protected OnButtonEventListener buttonEventListener;
    protected A2dpStatusListener a2dpStatusListener;
    protected MonitorListener monitorListener;
    protected LightArrayPatternListener lightArrayPatternListener;
    protected OnEQListener eqListener;
    protected NtpSyncListener ntpSyncListener;
    protected OnEarSetModeListener earSetModeListener;
    protected OnGainListener gainListener;
    protected OnAnsListener ansListener;
    protected OnAgcListener agcListener;
    /**
     * Channel index last reported through message 30009.
     */
    protected int channelIndex = 0;
    // 双设备连接状态
    protected boolean[] connected = new boolean[2];
    // 流状态, PCM状态
    protected boolean[] synchronizing = new boolean[2];
    // 读线程，each device single read pcm thread
    private Thread[] workerThreads = new Thread[2];
    // NTP同步轮次
    private int[] syncStep = new int[2];
    /**
     * Holds the local elapsed time when command 22 is sent, the reply offset after each middle
     * round, and 0 after the final round.
     */
    private long[] lastSyncTime = new long[2];
    /**
     * Set while the device streams, after command 3. While it is true, handleNtpMessage drops
     * every NTP message for this device.
     */
    private final boolean[] paused = new boolean[2];
    /**
     * Static, so the one-sync-at-a-time rule covers every instance. It is set in 30013 and cleared
     * on completion, on timeout, by command 3, or by any disconnect.
     */
    public static boolean ntpSyncing;
    private boolean autoSync = true;
    /**
     * Per-device value from the last setFlag call: true for an automatic sync and false for a
     * manual one. The result cases 30016 and 30024 read it.
     */
    public static boolean[] autoSyncFlags = new boolean[2];

    protected HashMap<Integer, String> deviceSnMap = new HashMap<>();

    /**
     * Delay from a connect until the handshake is written and the read thread starts.
     */
    private static final int HANDSHAKE_DELAY_MS = 500;
    /**
     * Time a device has after connecting before 30100 or 30101 disconnects it.
     */
    private static final int NTP_INIT_DELAY_MS = 2500;
    private static final int NTP_KICKOFF_DELAY_MS = 0;
    /**
     * Pause between NTP rounds.
     */
    private static final int NTP_INTERVAL_MS = 1;
    /**
     * Error codes given to ErrorReporter for timeouts of automatic and manual syncs.
     */
    private static final int NTP_TIMEOUT_AUTO = 100301;
    private static final int NTP_TIMEOUT_MANUAL = 100302;
    private static final int NTP_ROUNDS = 4;
    /**
     * Read-loop sleeps: 30 ms per pass when no sync runs and 2 ms while one runs.
     */
    private static final int KEEPALIVE_PAUSE_MS = 30;
    private static final int KEEPALIVE_INTERVAL_MS = 2;
    /**
     * Created on the first PCM request and reused after that.
     */
    private PacketTemplate template;

    // 主循环Handler，接收socket读数据回调与packet回调
    protected Handler mainHandler = new WeakHandler<AbstractSwissDevice>(this) {
        @Override
        protected void handleMessage(Message msg, AbstractSwissDevice ref) {
            // Across the cases, arg1 carries the device index and obj carries the event value,
            // cast to the type the listener expects. A listener field is copied into a local
            // before the null check.
            switch (msg.what) {
                // 连接后超时未完成同步，断开设备
                case 30100:
                    // Runs 2500 ms after device 0 connects unless it has been removed first. It
                    // reports error 100104 with the position and disconnects the device. 30101
                    // does the same for device 1.
                    ErrorReporter.reportError(100104, "pos: 0");
                    AbstractSwissDevice.this.disconnect(0);
                    break;
                case 30101:
                    ErrorReporter.reportError(100104, "pos: 1");
                    AbstractSwissDevice.this.disconnect(1);
                    break;
                // Posted by the connect callback when a socket drops.
                case 30000:
                    ref.onDeviceDisconnected(msg.arg1);
                    break;
                case 30001: {
                    OnBatteryListener bl = ref.batteryListener;
                    if (bl == null) break;
                    bl.onBattery((Integer) msg.obj, msg.arg1);
                    break;
                }
                case 30002: {
                    OnSwissListener rl = ref.swissListener;
                    if (rl == null) break;
                    rl.onRecord(msg.arg1);
                    break;
                }
                // Runs 500 ms after a connect. It writes the handshake first and then starts the
                // read thread for that device.
                case 30003:
                    ref.sendHandshake(msg.arg1);
                    ref.startReadThread(msg.arg1);
                    break;
                // PCM request loop. Each pass writes one request and posts itself again after 500
                // ms. It stops once synchronizing[op] is false, which command 4 or a reconnect
                // sets.
                case 30004: {
                    int op = msg.arg1;
                    if (!synchronizing[op]) break;
                    ref.startPcmReader(op);
                    break;
                }
                case 30005: {
                    int em = (int) msg.obj;
                    OnEffectListener el = ref.effectListener;
                    if (el != null) {
                        el.effectChange(em, msg.arg1);
                    }
                    break;
                }
                case 30006: {
                    int rv = (int) msg.obj;
                    OnReverberListener rvl = ref.reverberListener;
                    if (rvl != null) {
                        rvl.onReverber(rv, msg.arg1);
                    }
                    break;
                }
                case 30007: {
                    Bundle resp = msg.getData();
                    // The serial number and machine code arrive in the message Bundle under the
                    // keys sn and machine_code, and both are passed to SdkAuthenticator.
                    SdkAuthenticator.checkSerialNumber(resp.getString("sn"), resp.getString("machine_code"), new OnPermissionCheckListener() {
                        @Override
                        public void onPermissionCheck(boolean isAvailable, String message, String code) {
                        }
                    });
                    break;
                }
                case 30008: {
                    OnDevocalListener devocalListener = ref.devocalListener;
                    if (devocalListener != null) {
                        devocalListener.onDevocal((Boolean) msg.obj, msg.arg1);
                    }
                    break;
                }
                case 30009:
                    // Stores the value in the outer channelIndex field; no listener is called.
                    channelIndex = (int) msg.obj;
                    break;
                case 30010: {
                    boolean isOut = (Boolean) msg.obj;
                    OnJackStatusListener jackStatusListener = ref.jackStatusListener;
                    if (jackStatusListener != null) {
                        jackStatusListener.OnJackStatus(isOut, msg.arg1);
                        // A jack that is not out also reports the mic as inactive.
                        if (!isOut)
                            jackStatusListener.onMicActive(false, msg.arg1);
                    }
                    break;
                }
                case 30011: {
                    DeviceInfo deviceInfo = device.getDeviceInfo(msg.arg1);
                    if (deviceInfo != null) {
                        // For two specific device names the handler returns without any callback.
                        // With no DeviceInfo, onMicActive(true) is still sent.
                        if (deviceInfo.getDeviceName().equals("AudioWow B2") || deviceInfo.getDeviceName().equals("AudioWow S1"))
                            return;
                    }
                    OnJackStatusListener earphoneListener = ref.jackStatusListener;
                    if (earphoneListener != null) {
                        earphoneListener.onMicActive(true, msg.arg1);
                    }
                    break;
                }
                case 30012: {
                    OnExtMicStatusListener extMicStatusListener = ref.extMicStatusListener;
                    if (extMicStatusListener != null) {
                        extMicStatusListener.onMicStatus((Boolean) msg.obj, msg.arg1);
                    }
                    break;
                }
                // ntp同步失败
                case 30016: {
                    // Posted from the NTP thread after a timeout. The autoSyncFlags entry picks
                    // the error code: NTP_TIMEOUT_AUTO for an automatic sync and
                    // NTP_TIMEOUT_MANUAL for a manual one.
                    int index = msg.arg1;
                    if (autoSyncFlags[index]) {
                        ErrorReporter.reportError(NTP_TIMEOUT_AUTO, "pos: " + index);
                    } else {
                        ErrorReporter.reportError(NTP_TIMEOUT_MANUAL, "pos: " + index);
                    }
                    SWLog.e(LOG_TAG, index + " device NTP_SYNC_FAILED");
                    NtpSyncListener listener = ntpSyncListener;
                    if (listener != null) {
                        listener.ntpSyncFailed(index);
                    }
                    ErrorReporter.clear();
                    break;
                }
                case 30020: {
                    OnSwissListener osl = ref.swissListener;
                    if (osl == null) break;
                    osl.onSinglePress(msg.arg1);
                    break;
                }
                case 30021: {
                    OnSwissListener dsl = ref.swissListener;
                    if (dsl == null) break;
                    dsl.onDoublePress(msg.arg1);
                    break;
                }
                case 30022: {
                    String sn = (String) msg.obj;
                    int device = msg.arg1;
                    // Stores the serial number in the device manager before telling swissListener.
                    if (AbstractSwissDevice.this.device != null) {
                        AbstractSwissDevice.this.device.setSnAt(sn, device);
                    }
                    OnSwissListener swissListener = AbstractSwissDevice.this.swissListener;
                    if (swissListener != null) {
                        swissListener.onDeviceSn(sn, device);
                    }
                    break;
                }
                case 30023: {
                    A2dpStatusListener a2dpStatusListener = ref.a2dpStatusListener;
                    if (a2dpStatusListener == null) break;
                    boolean status = (boolean) msg.obj;
                    a2dpStatusListener.onA2dpStatus(status, msg.arg1);
                    break;
                }
                // ntp同步完成
                case 30024: {
                    // Posted by the NTP thread after the final round. The sync is marked finished
                    // in the device manager. With no DeviceInfo, the reported name is empty.
                    final int deviceNum = msg.arg1;
                    final DeviceInfo deviceInfo1 = device.getDeviceInfo(deviceNum);
                    String deviceName = "";
                    if (deviceInfo1 != null) {
                        deviceName = deviceInfo1.getDeviceName();
                    }

                    if (device != null)
                        device.setNtpSyncFinishedAt(true, deviceNum);

                    // The device's autoSyncFlags entry picks the receiver: automatic syncs report
                    // the connection state, and manual ones notify ntpSyncListener.
                    if (swissListener != null && autoSyncFlags[deviceNum]) {
                        swissListener.onDeviceState(deviceName, AbstractSwissDevice.this.connected[deviceNum], deviceNum);
                    }
                    if (ntpSyncListener != null && !autoSyncFlags[deviceNum]) {
                        ntpSyncListener.ntpSyncFinish(deviceNum);
                    }
                    ErrorReporter.clear();
                    break;
                }
                case 30027: {
                    int monitor = (int) msg.obj;
                    int channelIndex = msg.arg1;
                    MonitorListener monitorListener = ref.monitorListener;
                    if (monitorListener != null) {
                        monitorListener.onMonitor(monitor, channelIndex);
                    }
                    break;
                }
                case 30028: {
                    int pattern = (int) msg.obj;
                    int index = msg.arg1;
                    LightArrayPatternListener lightArrayPatternListener = ref.lightArrayPatternListener;
                    if (lightArrayPatternListener != null) {
                        lightArrayPatternListener.onLightArrayPattern(pattern, index);
                    }
                    break;
                }
                case 30029: {
                    EarSetMode earSetMode = (EarSetMode) msg.obj;
                    int id = msg.arg1;
                    OnEarSetModeListener earSetModeListener = ref.earSetModeListener;
                    if (earSetModeListener != null) {
                        earSetModeListener.onEarSetModeChanged(earSetMode, id);
                    }
                    break;
                }
                case 30030: {
                    int gain = (int) msg.obj;
                    OnGainListener gainListener = ref.gainListener;
                    if (gainListener != null) {
                        gainListener.onBothGain(gain, msg.arg1);
                    }
                    break;
                }
                //输入左声道增益
                case 30031: {
                    int leftGain = (int) msg.obj;
                    OnGainListener leftGainListener = ref.gainListener;
                    if (leftGainListener != null) {
                        leftGainListener.onLeftGain(leftGain, msg.arg1);
                    }
                    break;
                }
                //输入右声道增益
                case 30032: {
                    int rightGain = (int) msg.obj;
                    OnGainListener rightGainListener = ref.gainListener;
                    if (rightGainListener != null) {
                        rightGainListener.onRightGain(rightGain, msg.arg1);
                    }
                    break;
                }
                case 30033: {
                    boolean state = (boolean) msg.obj;
                    OnAgcListener agcListener = ref.agcListener;
                    if (agcListener != null) {
                        agcListener.onAgcState(state, msg.arg1);
                    }
                    break;
                }
                case 30034: {
                    boolean state = (boolean) msg.obj;
                    OnAnsListener ansListener = ref.ansListener;
                    if (ansListener != null) {
                        ansListener.onAnsState(state, msg.arg1);
                    }
                    break;
                }
                case 30035: {
                    int type = (int) msg.obj;
                    OnAnsListener ansLevelListener = ref.ansListener;
                    if (ansLevelListener != null) {
                        // The int in obj is turned into an ANSLevel before it reaches the
                        // listener.
                        ansLevelListener.onAnsLevel(ANSLevel.valueOf(type), msg.arg1);
                    }
                    break;
                }
                case 30036: {
                    EarSetMode[] earSetModeArray = (EarSetMode[]) msg.obj;
                    OnEarSetModeListener earSetModeArrayListener = ref.earSetModeListener;
                    if (earSetModeArrayListener != null) {
                        earSetModeArrayListener.onEarSetModeArray(earSetModeArray, msg.arg1);
                    }
                    break;
                }
                case 30037: {
                    int[] eqArray = (int[]) msg.obj;
                    OnEQListener eqListener = ref.eqListener;
                    if (eqListener != null) {
                        eqListener.micEQArrayChanged(eqArray, msg.arg1);
                    }
                    break;
                }
                case 30038: {
                    boolean mute = (boolean) msg.obj;
                    MonitorListener monitorMuteListener = ref.monitorListener;
                    if (monitorMuteListener != null) {
                        monitorMuteListener.onMonitorMute(mute, msg.arg1);
                    }
                    break;
                }
                case 30017: {
                    boolean isPressed = (boolean) msg.obj;
                    OnButtonEventListener buttonEventListener = ref.buttonEventListener;
                    if (buttonEventListener != null) {
                        buttonEventListener.onButtonPressed(isPressed, msg.arg1);
                    }
                    break;
                }
                case 30018: {
                    MicPresetEQ micPresetEQ = (MicPresetEQ) msg.obj;
                    OnEQListener eqListener2 = ref.eqListener;
                    if (eqListener2 != null) {
                        eqListener2.micEQChange(micPresetEQ, msg.arg1);
                    }
                    break;
                }
                case 30019: {
                    SpkPresetEQ spkPresetEQ = (SpkPresetEQ) msg.obj;
                    OnEQListener eqListener2 = ref.eqListener;
                    if (eqListener2 != null) {
                        eqListener2.spkEQChange(spkPresetEQ, msg.arg1);
                    }
                    break;
                }
            }
        }
    };

    // 协议收发与设备管理
    protected DeviceManager device = new DeviceManagerImpl();
    protected HandlerThread ntpThread;
    protected Handler ntpHandler;

    /**
     * Starts the NtpSync thread first, because its looper backs ntpHandler, and device.init
     * receives ntpHandler together with mainHandler.
     */
    public AbstractSwissDevice() {
        ntpThread = new HandlerThread("NtpSync");
        ntpThread.start();
        ntpHandler = new Handler(ntpThread.getLooper()) {
            // ntp线程，单独处理耳机时钟同步
            @Override
            public void handleMessage(Message msg) {
                AbstractSwissDevice.this.handleNtpMessage(this, msg);
            }
        };

        // The callback runs once per socket channel change and carries the device index.
        device.init(new ConnectListener() {
            @Override
            // socket 通道通知
            public void onConnectChanged(boolean connect, int index) {
                // Any disconnect clears ntpSyncing, so a sync request for the other device does
                // not stay stuck in the 50 ms wait loop of 30013.
                if (!connect) {
                    ntpSyncing = false;
                }
                // When no socket is left, bootTime goes back to 0, so the next sync in 30013 takes
                // a new base time.
                if (!device.isSocketConnected()) {
                    PacketFactory.bootTime = 0;
                    SWLog.e(LOG_TAG, "设备全部断开，基准时间重置 : " + PacketFactory.bootTime);
                }
                // The flags for this index are reset on both connect and disconnect: not streaming
                // and NTP not paused.
                connected[index] = connect;
                synchronizing[index] = false;
                paused[index] = false;

                Message msg = Message.obtain();
                if (connect) {
                    msg.what = 30003;
                    msg.arg1 = index;
                    mainHandler.sendMessageDelayed(msg, HANDSHAKE_DELAY_MS);
                } else {
                    msg.what = 30000;
                    msg.arg1 = index;
                    mainHandler.sendMessage(msg);
                }
                // A connect arms the 2500 ms timeout 30100 or 30101, and a disconnect removes it.
                // An index other than 0 or 1 arms nothing.
                if (connect) {
                    if (index == 0) {
                        mainHandler.sendEmptyMessageDelayed(30100, NTP_INIT_DELAY_MS);
                    } else if (index == 1) {
                        mainHandler.sendEmptyMessageDelayed(30101, NTP_INIT_DELAY_MS);
                    }
                } else {
                    if (index == 0) {
                        mainHandler.removeMessages(30100);
                    } else if (index == 1) {
                        mainHandler.removeMessages(30101);
                    }
                }
            }
        }, mainHandler, ntpHandler);
    }


    // 握手包
    private static byte[] HANDSHAKE_PACKET = {
            (byte) 0xFF, (byte) 'Z', (byte) 0x00, (byte) 0x1B, (byte) 0x40, 0x00, 0x00, (byte) 0x01, 0x4B,
            (byte) 0x40, (byte) 0x40, (byte) 0x00, (byte) 0x11, (byte) 0xEA, (byte) 0x00, 0x00, (byte) 0x05, 0x00,
            0x00, (byte) 0x01, 0x00, (byte) 0x06, 0x00, (byte) 0x01, 0x00, (byte) 0x5D, (byte) 0x3E
    };

    /**
     * Copies the static template so its bytes stay unchanged. It then recomputes two checksum
     * bytes with ByteUtils.checksumRange: index 8 from the range 0 to 8, and the last index, 26,
     * from the range 9 to 26. The packet is written to the device at index.
     */
    private void sendHandshake(int index) {
        byte[] packet = Arrays.copyOf(HANDSHAKE_PACKET, HANDSHAKE_PACKET.length);
        packet[8] = ByteUtils.checksumRange(packet, 0, 8);
        packet[26] = ByteUtils.checksumRange(packet, 9, 26);
        sendPacket(packet, index);
    }

    /**
     * Runs on the NtpSync thread. A sync for one device goes 30013 (start or wait), then 30014
     * (sends command 22 with the local offset), then 30015 (a reply with a long timestamp in obj),
     * repeating until 30024 is posted to mainHandler. 30016 is the 1500 ms timeout. arg1 is the
     * device index.
     */
    private void handleNtpMessage(Handler ntpHandler, Message msg) {
        int ntpDeviceIndex = msg.arg1;
        // While paused is set, every NTP message for this device is dropped, including its
        // timeout.
        if (paused[ntpDeviceIndex]) return;
        switch (msg.what) {
            case 30013:
                // Only one sync runs at a time. A second request checks again every 50 ms until
                // ntpSyncing is false.
                if (ntpSyncing) {
                    Message ntpMsg = Message.obtain();
                    ntpMsg.what = 30013;
                    ntpMsg.arg1 = ntpDeviceIndex;
                    ntpHandler.sendMessageDelayed(ntpMsg, 50);
                } else {
                    SWLog.e(LOG_TAG, ntpDeviceIndex + " device ntp sync start");
                    ntpSyncing = true;
                    // bootTime is the shared zero point for every offset sent. It is set only when
                    // it is 0, so later syncs for either device reuse it until all sockets drop.
                    if (PacketFactory.bootTime == 0) {
                        PacketFactory.bootTime = SystemClock.elapsedRealtime();
                        SWLog.e(LOG_TAG, "takeRoundCurrentTime update ： " + PacketFactory.bootTime);
                    }
                    // The round counter starts at 1, and only 30015 advances it.
                    syncStep[ntpDeviceIndex] = 1;
                    Message syncMessage = Message.obtain();
                    syncMessage.what = 30014;
                    syncMessage.arg1 = ntpDeviceIndex;
                    ntpHandler.sendMessageDelayed(syncMessage, 0);

                    Message ntpMsg = Message.obtain();
                    ntpMsg.what = 30016;
                    ntpMsg.arg1 = ntpDeviceIndex;
                    // If the rounds are not finished within 1500 ms, 30016 reports a failure.
                    ntpHandler.sendMessageDelayed(ntpMsg, 1500);// 同步超时
                }
                break;
            case 30014:
                long currentTime2 = SystemClock.elapsedRealtime();
                long offset2 = currentTime2 - PacketFactory.bootTime;
                // Sends the milliseconds since bootTime as an int. For example, bootTime 10000 and
                // a current time of 10350 send 350.
                sendCommand(22, (int) offset2, ntpDeviceIndex);
                ErrorReporter.recordTime("NTP_SYNC", offset2, syncStep[ntpDeviceIndex]);
                lastSyncTime[ntpDeviceIndex] = SystemClock.elapsedRealtime();
                break;
            case 30015:
                // Trace with NTP_ROUNDS 4: at step 1 the reply gets command 24, the step becomes
                // 2, and 22 is sent again; steps 2 and 3 repeat this; at step 4 the reply gets
                // command 25 instead. One sync therefore sends command 22 four times, command 24
                // three times, and command 25 once.
                if (syncStep[ntpDeviceIndex] < NTP_ROUNDS) {
                    lastSyncTime[ntpDeviceIndex] = (long) msg.obj - PacketFactory.bootTime;
                    SWLog.e(LOG_TAG, ntpDeviceIndex + " device REQ_NTP_SYNC time === " + msg.obj);
                    sendCommand(24, (int) ((long) msg.obj - PacketFactory.bootTime), ntpDeviceIndex);
                    ErrorReporter.recordTime("NTP_DELAY_RESP", (long) msg.obj - PacketFactory.bootTime, syncStep[ntpDeviceIndex]);
                    syncStep[ntpDeviceIndex]++;
                    Message syncMessage = Message.obtain();
                    syncMessage.what = 30014;
                    syncMessage.arg1 = ntpDeviceIndex;
                    ntpHandler.sendMessageDelayed(syncMessage, NTP_INTERVAL_MS);
                } else if (syncStep[ntpDeviceIndex] >= NTP_ROUNDS) {
                    // The timeout is cancelled before ntpSyncing is cleared. Both run on this
                    // thread, so a pending 30016 cannot report a sync that has already succeeded.
                    ntpHandler.removeMessages(30016);

                    String msgLog = "pos: " + ntpDeviceIndex + ", oswl: " + swissListener + ", isAuto: " + autoSync;
                    SWLog.e(LOG_TAG, msgLog);
                    lastSyncTime[ntpDeviceIndex] = 0;
                    sendCommand(25, (int) ((long) msg.obj - PacketFactory.bootTime), ntpDeviceIndex);
                    ErrorReporter.recordTime("NTP_DELAY_RESP_FINAL", (long) msg.obj - PacketFactory.bootTime, syncStep[ntpDeviceIndex]);
                    syncStep[ntpDeviceIndex]++;
                    // Clearing this lets a waiting request for the other device start on its next
                    // 50 ms check.
                    ntpSyncing = false;
                    SWLog.e(LOG_TAG, "第" + ntpDeviceIndex + " device ntp sync finish，oswl ：" + swissListener + ", isAuto : " + autoSync + ", elapsedRealtime == " + SystemClock.elapsedRealtime());
                    Message mainMsg = Message.obtain();
                    mainMsg.what = 30024;
                    mainMsg.arg1 = ntpDeviceIndex;
                    mainHandler.sendMessage(mainMsg);
                }
                break;
            case 30016:
                // Clears ntpSyncing so queued requests can start, and forwards the failure to
                // mainHandler under the same code. syncStep is left as it is, since the next start
                // sets it to 1.
                ntpHandler.removeMessages(30016);
                ntpSyncing = false;

                Message msgError = Message.obtain();
                msgError.what = 30016;
                msgError.arg1 = msg.arg1;
                mainHandler.sendMessage(msgError);
                break;
        }
    }

    /**
     * 向指定设备写入数据包
     *
     * @param data
     * @param index
     */

    private void sendPacket(byte[] data, int index) {
        // Writes are skipped when there is no device manager.
        if (device != null) {
            device.writeAt(data, index);
        }
    }

    private static byte[] KEEP_ALIVE_PACKET = {
            (byte) 0xFF, (byte) 'Z', (byte) 0x00, (byte) 0x16, (byte) 0x40, 0x59, (byte) 0xEC, 0x01, 0x0B, 0x40, 0x40, 0x00, 0x0C, (byte) 0xEA,
            0x01, 0x00, 0x06, 0x00, 0x00, 0x00, 0x2F, (byte) 0x54
    };

    /**
     * Uses the same checksum scheme as the handshake, here at index 8 and at the last index, 21.
     */
    private void sendKeepAlive(int index) {
        byte[] packet = Arrays.copyOf(KEEP_ALIVE_PACKET, KEEP_ALIVE_PACKET.length);
        packet[8] = ByteUtils.checksumRange(packet, 0, 8);

        packet[21] = ByteUtils.checksumRange(packet, 9, 21);
        sendPacket(packet, index);
    }

    /**
     * Builds the request from a SimpleCommand created on first use, with a null argument, and
     * writes it. The 30004 it posts comes back to mainHandler, which calls this again only while
     * synchronizing[index] holds, giving one request every 500 ms.
     */
    private void startPcmReader(int index) {
        if (template == null) {
            template = new SimpleCommand();
        }
        byte[] pcmCmd = template.build(null);
        sendPacket(pcmCmd, index);
        Message pcmMsg = Message.obtain();
        pcmMsg.what = 30004;
        pcmMsg.arg1 = index;
        mainHandler.sendMessageDelayed(pcmMsg, 500);
    }

    /**
     * Ids other than 3 and 4 leave every flag and queue unchanged.
     */
    private void updateStreamState(int id, int index) {
        Message msg = Message.obtain();
        msg.what = 30004;
        msg.arg1 = index;
        // Every command passes through here before it is sent, so ids 3 and 4 also switch the
        // stream state. Id 3 starts streaming: it begins the PCM request loop, drops every queued
        // NTP message for both devices, and with them a running sync, and pauses NTP for this
        // index.
        if (3 == id) {
            synchronizing[index] = true;
            mainHandler.sendMessage(msg);
            ntpHandler.removeCallbacksAndMessages(null);//清空待处理的NTP消息
            ntpSyncing = false;
            paused[index] = true;
        } else if (4 == id) {
            synchronizing[index] = false;
            mainHandler.removeMessages(30004);
            PacketFactory.sequence = 0;
            paused[index] = false;
        }
    }

    /**
     * Runs on the main thread for 30000. It cancels the post-connect timeout and keeps a non-empty
     * device name in DeviceCapabilities. It reports the state only if the device is still
     * disconnected when the message is handled; if the device has reconnected by then, an
     * automatic sync is requested instead.
     */
    private void onDeviceDisconnected(int index) {
        if (index == 0) {
            mainHandler.removeMessages(30100);
        } else if (index == 1) {
            mainHandler.removeMessages(30101);
        }
        DeviceInfo deviceInfo = device.getDeviceInfo(index);
        String deviceNameW = "";
        if (deviceInfo != null) {
            deviceNameW = deviceInfo.getDeviceName();
        }
        if (!TextUtils.isEmpty(deviceNameW))
            DeviceCapabilities.getInstance().setDeviceName(deviceNameW, index);
        if (swissListener != null && !connected[index])
            swissListener.onDeviceState(deviceNameW, connected[index], index);

        if (connected[index]) {
            setFlag(index, true);
        }
    }

    /**
     * One thread per index. It loops while a DeviceManager exists and connected[index] holds, so a
     * disconnect or destroy ends it. An interrupt during a sleep ends it at once through the
     * catch.
     */
    private void startReadThread(final int index) {
        workerThreads[index] = new Thread(new Runnable() {
            @Override
            public void run() {
                // 设置线程优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                DeviceManager temp;
                try {
                    while ((temp = device) != null && connected[index]) {
                        // When not streaming, each pass reads one full frame. When streaming,
                        // nothing is read here, and the loop runs again without sleeping while the
                        // codec frame buffer has pending data.
                        if (!synchronizing[index]) {
                            if (temp != null) {
                                temp.readFullFrameAt(index);
                            }
                            if (!ntpSyncing) {
                                Thread.sleep(KEEPALIVE_PAUSE_MS);
                                continue;
                            }
                        } else {
                            if (CodecRegistry.getInstance().getFrameBuffer().hasPending()) {
                                continue;
                            }
                            if (!ntpSyncing) {
                                Thread.sleep(KEEPALIVE_PAUSE_MS);
                                continue;
                            }
                        }
                        // On either path the pass ends with a 30 ms sleep when no sync runs, or
                        // this 2 ms sleep while one does.
                        Thread.sleep(KEEPALIVE_INTERVAL_MS);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // The Java thread priority is set before start; the audio priority is set inside the
        // thread.
        workerThreads[index].setPriority(Thread.MAX_PRIORITY);
        workerThreads[index].start();
    }


    @Override
    public void setParameter(int channels, int rate) {
        if (device != null) {
            device.setSampleRateAt(channels, rate);
        }
    }

    /**
     * 发送指令
     *
     * @param commandId 指令ID
     * @param value
     * @param index
     */
    protected <T> void sendCommand(int commandId, T value, int index) {
        // updateStreamState runs before the write. For id 3 the PCM loop and the NTP pause are in
        // place when the command goes out, and for id 4 the loop is already cancelled. The NTP
        // commands 22, 24 and 25 also pass through here.
        if (device != null) {
            updateStreamState(commandId, index);
            device.setParameterAt(commandId, value, index);
        }
    }

    @Override
    public void setFlag(int index, boolean flag) {
        if (device != null && device.isDeviceConnected(index)) {
            // A manual request (false) is refused while a sync runs. An automatic request is
            // queued and waits in 30013 until the running sync ends; it sets only its own device's
            // autoSyncFlags entry, which the result cases 30016 and 30024 read.
            if (ntpSyncing && !flag) return;
            // autoSync is one field shared by both devices and appears only in log text.
            // autoSyncFlags keeps the value for each device.
            autoSync = flag;
            autoSyncFlags[index] = flag;
            Message msg = Message.obtain();
            msg.what = 30013;
            msg.arg1 = index;
            ntpHandler.sendMessageDelayed(msg, NTP_KICKOFF_DELAY_MS);
        }
    }

    @Override
    public void destroy() {
        // The connected flags go false before the interrupts, so a read loop that is not sleeping
        // still exits at its next check. The keep-alive packets are written after device.release.
        connected[0] = false;
        connected[1] = false;
        if (workerThreads[0] != null) {
            workerThreads[0].interrupt();
        }
        if (workerThreads[1] != null) {
            workerThreads[1].interrupt();
        }
        if (device != null) {
            device.release();
        }
        sendKeepAlive(0);
        sendKeepAlive(1);
        if (ntpThread != null) {
            // quitSafely lets NTP messages that are already due run before the looper stops. The
            // handler reference is then dropped.
            ntpThread.quitSafely();
            ntpThread = null;
            ntpHandler = null;
        }
    }

    @Override
    public long getPcmTimestamp() {
        // Uses device 0.
        return getPcmTimestamp(0);
    }

    @Override
    public long getPcmTimestamp(int index) {
        if (device == null) {
            return 0;
        }
        // Returns 0 when there is no device manager or no stream info for the index.
        return device.getAudioStreamInfoAt(index) != null ? device.getAudioStreamInfoAt(index).getTimestamp() : 0;
    }

    @Override
    public String getSn(int index) {
        // Returns an empty string when there is no device manager.
        if (device != null) {
            return device.getSn(index);
        }
        return "";
    }

    @Override
    public synchronized byte[] readPcm() {
        // Both readPcm methods are synchronized on this instance, so PCM reads run one at a time.
        // This one returns null while device 0 is not connected.
        if (!device.isConnected(0)) {
            return null;
        }
        if (device != null) {
            return device.readFrame();
        }
        return null;
    }

    @Override
    public synchronized byte[] readPcm(int index) {
        if (!device.isConnected(index)) {
            return null;
        }
        if (device != null) {
            // Reads with readFrameAt for the given index, and returns null while that device is
            // not connected.
            return device.readFrameAt(index);
        }
        return null;
    }


    @Override
    public void setChannels(int channel) {
        if (device != null) {
            device.setChannels(channel);
        }
    }

    @Override
    public void setNtpSyncListener(NtpSyncListener listener) {
        // This listener receives results of manual syncs only; automatic results go to
        // swissListener as a device-state report.
        this.ntpSyncListener = listener;
    }

    @Override
    public void setSampleRate(int streamRate) {
        if (device != null) {
            device.setSampleRate(streamRate);
        }
    }
}
