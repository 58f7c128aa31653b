/*
 * Controls a two-channel audio device by turning settings, bitrate and pre-recording requests into
 * numeric commands sent through sendCommand, and passes connection, info and listener calls on to
 * the inherited device object. Most commands go through setParameterWithValue, which can drop a
 * command after a capability check and rewrites two parameters on the way. Bitrate and
 * pre-recording calls send the bitrate value only when the channel is connected and its firmware
 * is at least 0.4.9, and send 0 otherwise. While a firmware upgrade reports itself busy, the
 * released flag blocks bitrate changes, pre-recording, PCM reads, connect and further upgrades.
 */
package app.device;

import android.os.SystemClock;

import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.domain.IDevice;
import com.solvifen.swiss.provide.enums.AudioBitrate;
import com.solvifen.swiss.provide.enums.MicActiveBitmap;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.provide.enums.UpgradeState;
import com.solvifen.swiss.provide.listeren.A2dpStatusListener;
import com.solvifen.swiss.provide.listeren.ErrorReportListener;
import com.solvifen.swiss.provide.listeren.LightArrayPatternListener;
import com.solvifen.swiss.provide.listeren.MonitorListener;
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
import com.solvifen.swiss.provide.listeren.OnReadListener;
import com.solvifen.swiss.provide.listeren.OnReverberListener;
import com.solvifen.swiss.provide.listeren.OnSwissListener;
import com.solvifen.swiss.provide.listeren.OnUpgradeListener;
import com.solvifen.swiss.provide.utils.SWLog;
import com.solvifen.swiss.provide.utils.SWUtils;

import codec.CodecRegistry;
import app.report.ErrorReporter;

public class SwissDevice extends AbstractSwissDevice {

    /**
     * Null until the first startUpgrade; each call replaces it, so stopUpgrade only reaches the
     * most recent upgrader.
     */
    private FirmwareUpgrader upgradeTask;
    // set while a firmware upgrade is busy
    private boolean released = false;
    // the record mode that 107 restores
    private int lastRecordMode;
    /**
     * Indexed by channel, so only channels 0 and 1 are valid and any other index throws; it lets
     * stopPreRecording send its command only after a matching start.
     */
    private boolean[] isPreRecording = new boolean[2];

    @Override
    public void setParameterWithValue(int param, int value, int channel) {
        // When the capability check returns true, the command is dropped and nothing is sent.
        if (DeviceCapabilities.getInstance().checkCapability(param, channel))
            return;

        if (100 == param) {
            // The shift binds tighter than the mask, so only the low four bits of value survive
            // and move into the high nibble: 3 becomes 0x30, and 0x1F becomes 0x1F0 & 0xFF = 0xF0.
            value = value << 4 & 0xFF;
        } else if (101 == param) {
            // 107 restores the last saved record mode
            if (107 == value) {
                // Trace: sending 2, then DEVOCAL_OPEN, then 107 stores 2, skips storing
                // DEVOCAL_OPEN, and sends 2 for the 107.
                if (lastRecordMode > 0)
                    value = lastRecordMode;
            } else if (value != RecordMode.DEVOCAL_OPEN.getValue())
                lastRecordMode = value;
        }

        // Sends the value as rewritten above, not the value the caller passed.
        sendCommand(param, value, channel);
    }

    public <T> void notifyListener(IDevice device, int param, T value) {
        // Passes the given device on to the inherited device field, and does nothing if that field
        // is null.
        if(null != this.device)
            this.device.setParameterForDevice(device, param, value);
    }

    @Override
    public void setAudioBitrate(AudioBitrate bitrate) {
        if (released)
            return;

        // Goes to applyAudioBitrate per channel, so this call sends code 3, while the channel
        // overload below sends code 4.
        applyAudioBitrate(bitrate, 0);
        applyAudioBitrate(bitrate, 1);
    }

    @Override
    public void setAudioBitrate(AudioBitrate bitrate, int channel) {
        if (released)
            return;

        boolean isConnected = device.isConnected(channel);

        DeviceInfo deviceInfo = isConnected ? device.getDeviceInfo(channel) : null;
        // A disconnected channel or one without info never reaches the version check; checkVersion
        // at 0 or more means firmware 0.4.9 or later.
        boolean supportsBitrate = isConnected && (deviceInfo != null) && (SWUtils.checkVersion(deviceInfo.getFirmwareVersion(), "0.4.9") >= 0);
        // Older or unreachable devices get 0 in place of the bitrate, but the command is still
        // sent.
        int value = supportsBitrate ? bitrate.getValue() : 0x0000;
        sendCommand(4, value, channel);
    }

    @Override
    public void setRecording(boolean isRecording) {
        CodecRegistry.getInstance().setRecording(isRecording);
    }

    @Override
    public void enableParameter(int param, int value) {
        setParameterWithValue(param, value, 0);
    }

    @Override
    public void applyAudioBitrate(AudioBitrate bitrate) {
        if (released)
            return;

        // Goes to setAudioBitrate per channel, so this call sends code 4 for both channels, while
        // the channel overload below sends code 3.
        setAudioBitrate(bitrate, 0);
        setAudioBitrate(bitrate, 1);
    }

    @Override
    public void applyAudioBitrate(AudioBitrate bitrate, int channel) {
        if (released)
            return;

        boolean isConnected = device.isConnected(channel);

        DeviceInfo deviceInfo = isConnected ? device.getDeviceInfo(channel) : null;
        boolean supportsBitrate = isConnected && (deviceInfo != null) && (SWUtils.checkVersion(deviceInfo.getFirmwareVersion(), "0.4.9") >= 0);
        int value = supportsBitrate ? bitrate.getValue() : 0x0000;
        sendCommand(3, value, channel);
    }

    @Override
    public void connect() {
        // Connect is skipped while an upgrade is busy; 500L is passed as given to the device.
        if (!released && null != device)
            device.connect(500L);
    }

    @Override
    public void disconnect() {
        if (null != device)
            device.disconnect();
    }

    @Override
    public void disconnect(int channel) {
        if (null != device)
            device.disconnect(channel);
    }

    public IDevice getDevice(int channel) {
        if (null != device)
            return device.getDevice(channel);
        return null;
    }

    @Override
    public String getBluetoothName(int channel) {
        if (null != device)
            return device.getBluetoothName(channel);
        return "";
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return getDeviceInfo(0);
    }

    @Override
    public DeviceInfo getDeviceInfo(int channel) {
        return device.getDeviceInfo(channel);
    }

    @Override
    public String getMacAddress(int channel) {
        if (null != device)
            return device.getMacAddress(channel);
        return "";
    }

    @Override
    public boolean isConnected() {
        return device.isConnected();
    }

    @Override
    public boolean isConnected(int channel) {
        return device.isConnected(channel);
    }

    @Override
    public boolean isSabineDevice() {
        return true;
    }

    @Override
    public byte[] readPcm() {
        // Returns null while an upgrade is busy, so callers must handle a null buffer.
        if (released)
            return null;

        return super.readPcm();
    }

    @Override
    public void saveOrgPcm(boolean saveOrgPcm) {
        if (null != device)
            device.saveOrgPcm(saveOrgPcm);
    }

    @Override
    public void setAudioStartTime(long time) {
        if (null != device)
            device.setAudioStartTime(time);
    }

    @Override
    public void setDeviceTime(long time, long diff) {
        if (null != device)
            device.setDeviceTime(time, diff);
    }

    @Override
    public void setEarSetListener(OnEarSetModeListener earSetListener) {
        this.earSetModeListener = earSetListener;
    }

    @Override
    public void setErrorReportListener(ErrorReportListener listener) {
        ErrorReporter.setListener(listener);
    }

    @Override
    public void setExtMicAutosel(State sel) {
        enableParameter(98, sel.getValue());
    }

    @Override
    public void setExtMicAutosel(State sel, int channel) {
        setParameterWithValue(98, sel.getValue(), channel);
    }

    @Override
    public void setExtraGain(double extraGain, int channel) {
        if (null != device)
            device.setExtraGain(extraGain, channel);
    }

    @Override
    public void setLightArrayPatternListener(LightArrayPatternListener listener) {
        this.lightArrayPatternListener = listener;
    }

    @Override
    public void setMicActiveBitmap(MicActiveBitmap bmp) {
        enableParameter(99, bmp.getValue());
    }

    @Override
    public void setMicActiveBitmap(MicActiveBitmap bmp, int channel) {
        setParameterWithValue(99, bmp.getValue(), channel);
    }

    @Override
    public void setMonitorListener(MonitorListener listener) {
        this.monitorListener = listener;
    }

    @Override
    public void setMusicStatusListener(A2dpStatusListener musicStatusListener) {
        this.a2dpStatusListener = musicStatusListener;
    }

    @Override
    public void setNsMode(int prevDeviceType) {
        if (null != device)
            device.setNsMode(prevDeviceType);
    }

    @Override
    public void setOnAgcListener(OnAgcListener agcListener) {
        this.agcListener = agcListener;
    }

    @Override
    public void setOnAnsListener(OnAnsListener ansListener) {
        this.ansListener = ansListener;
    }

    @Override
    public void setOnBatteryListener(OnBatteryListener batteryListener) {
        this.batteryListener = batteryListener;
    }

    @Override
    public void setOnButtonEventListener(OnButtonEventListener buttonEventListener) {
        this.buttonEventListener = buttonEventListener;
    }

    @Override
    public void setOnDevocalListener(OnDevocalListener devocalListener) {
        this.devocalListener = devocalListener;
    }

    @Override
    public void setOnEQListener(OnEQListener eqListener) {
        this.eqListener = eqListener;
    }

    @Override
    public void setOnEffectListener(OnEffectListener effectListener) {
        this.effectListener = effectListener;
    }

    @Override
    public void setOnExtMicStatusListener(OnExtMicStatusListener extMicStatusListener) {
        this.extMicStatusListener = extMicStatusListener;
    }

    @Override
    public void setOnGainListener(OnGainListener gainListener) {
        this.gainListener = gainListener;
    }

    @Override
    public void setOnJaceStatusListener(OnJackStatusListener status) {
        jackStatusListener = status;
    }

    @Override
    public void setOnReverberListener(OnReverberListener reverberListener) {
        this.reverberListener = reverberListener;
    }

    @Override
    public void setOnSwissListener(OnSwissListener oswl) {
        this.swissListener = oswl;
        // Logs the new listener and the elapsed realtime at error level.
        SWLog.e(LOG_TAG, "设置监听器 oswl ：" + this.swissListener + ", time === " + SystemClock.elapsedRealtime());
    }

    @Override
    public void setReadListener(OnReadListener olistener, int channel) {
        if(device != null)
            device.setReadListener(olistener, channel);
    }

    @Override
    public void startPreRecording(AudioBitrate bitrate, int channel) {
        if (released)
            return;

        // The flag is set before the connection check, so it stays true even when 0 is sent in
        // place of the bitrate.
        isPreRecording[channel] = true;

        boolean isConnected = device.isConnected(channel);
        DeviceInfo deviceInfo = isConnected ? device.getDeviceInfo(channel) : null;
        boolean supportsBitrate = isConnected && (deviceInfo != null) && (SWUtils.checkVersion(deviceInfo.getFirmwareVersion(), "0.4.9") >= 0);
        int value = supportsBitrate ? bitrate.getValue() : 0x0000;
        sendCommand(3, value, channel);
    }

    @Override
    public void startUpgrade(String pathname, OnUpgradeListener oull) {
        startUpgrade(pathname, oull, 0);
    }

    @Override
    public void startUpgrade(String pathname, OnUpgradeListener oull, final int channel) {
        // Returns early while an upgrade is busy, or without a listener, which the later branches
        // call.
        if (released || (null == oull))
            return;

        // A channel that is still synchronizing gets STATE_ERROR at once and no upgrader is
        // created.
        if (synchronizing[channel]) {
            oull.onUpgrade(UpgradeState.STATE_ERROR);
            return;
        }

        // When this check returns true, the listener receives NO_SUPPORT and the upgrade does not
        // start.
        boolean isSupport = DeviceCapabilities.getInstance().checkDfuSupport(channel);
        if (isSupport) {
            oull.onUpgrade(UpgradeState.NO_SUPPORT);
            return;
        }

        upgradeTask = new FirmwareUpgrader();
        upgradeTask.configure(this, device.getParserFactory(channel), pathname, oull, getDevice(channel));
        // The upgrader switches released on and off through this callback, which blocks the
        // guarded methods of this class for the length of the upgrade.
        upgradeTask.setBusyCallback(new FirmwareUpgrader.UpgradeBusyCallback() {
            @Override
            public void onBusyChanged(boolean busy) {
                released = busy;
            }
        });
        // Configuration and the busy callback must be set before this call, so the first busy
        // report reaches released.
        upgradeTask.startUpgrade();
    }

    @Override
    public void stopPreRecording(AudioBitrate bitrate, int channel) {
        // Returns without sending when no pre-recording was started on this channel, so a repeated
        // stop sends code 4 only once.
        if (released ||!isPreRecording[channel])
            return;

        isPreRecording[channel] = false;

        boolean isConnected = device.isConnected(channel);
        DeviceInfo deviceInfo = isConnected ? device.getDeviceInfo(channel) : null;
        boolean supportsBitrate = isConnected && (deviceInfo != null) && (SWUtils.checkVersion(deviceInfo.getFirmwareVersion(), "0.4.9") >= 0);
        int value = supportsBitrate ? bitrate.getValue() : 0x0000;
        sendCommand(4, value, channel);
    }

    @Override
    public void stopUpgrade() {
        // Does nothing if no upgrade was ever started.
        if (null != upgradeTask)
            upgradeTask.stopUpgrade();
    }
}
