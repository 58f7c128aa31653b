/*
 * Provides one process-wide SwissDevice object that forwards each call to a single SwissApiImpl
 * held in iDevice. Most methods first run a MathUtils null check, either on iDevice alone or on
 * iDevice together with the enum, listener or path argument. When that check fails, the method
 * returns without acting, or returns an empty fallback value. Several integer settings pass
 * through MathUtils.clamp before they are forwarded. Callers reach the object only through
 * getInstance, and its only state is the singleton reference and the delegate.
 */
package com.solvifen.swiss.provide;

import android.app.Activity;

import app.report.MathUtils;

import com.solvifen.swiss.api.SwissApiImpl;
import com.solvifen.swiss.api.SwissDevice;
import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.enums.ANSLevel;
import com.solvifen.swiss.provide.enums.AudioBitrate;
import com.solvifen.swiss.provide.enums.BandG;
import com.solvifen.swiss.provide.enums.EarSetMode;
import com.solvifen.swiss.provide.enums.LightArrayState;
import com.solvifen.swiss.provide.enums.LightState;
import com.solvifen.swiss.provide.enums.MicActiveBitmap;
import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.NsMode;
import com.solvifen.swiss.provide.enums.OpRelay;
import com.solvifen.swiss.provide.enums.PressQuickset;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.provide.enums.SampleRate;
import com.solvifen.swiss.provide.enums.SoundEffect;
import com.solvifen.swiss.provide.enums.SpkPresetEQ;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.provide.enums.TwinkleMode;
import com.solvifen.swiss.provide.listeren.A2dpStatusListener;
import com.solvifen.swiss.provide.listeren.ErrorReportListener;
import com.solvifen.swiss.provide.listeren.LightArrayPatternListener;
import com.solvifen.swiss.provide.listeren.MonitorListener;
import com.solvifen.swiss.provide.listeren.NtpSyncListener;
import com.solvifen.swiss.provide.listeren.OnAgcListener;
import com.solvifen.swiss.provide.listeren.OnAnsListener;
import com.solvifen.swiss.provide.listeren.OnBatteryListener;
import com.solvifen.swiss.provide.listeren.OnButtonEventListener;
import com.solvifen.swiss.provide.listeren.OnDelayListener;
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

/**
 * Implements SwissDevice itself, so code written against the interface can hold this wrapper in
 * place of the delegate. Every override here ends in the call of the same name on iDevice, with
 * the same arguments apart from clamped integers.
 */
public class SWDeviceManager implements SwissDevice {
    /**
     * Created lazily by getInstance. Nothing in this class resets it to null, so once it is set,
     * every later call returns the same object.
     */
    private static SWDeviceManager instance;
    /**
     * The one delegate behind every forwarded call. It is assigned once at construction and never
     * reassigned here, so whatever state it keeps is shared by all callers of getInstance.
     */
    private SwissDevice iDevice = new SwissApiImpl();

    /**
     * Private so that getInstance is the only way to get an instance, which keeps a single
     * SwissApiImpl behind the facade.
     */
    private SWDeviceManager() {
    }

    /**
     * Synchronized on the class so that two threads calling at once cannot both see null and build
     * two managers with separate delegates. The lock is taken on every call, not only the first.
     */
    public static synchronized SWDeviceManager getInstance() {
        if (instance == null) {
            instance = new SWDeviceManager();
        }
        return instance;
    }

    @Override
    public void connect() {
        // Guard pattern used throughout: when MathUtils.isNotNull rejects iDevice, the call
        // becomes a silent no-op with no exception or callback, so a caller cannot tell a skipped
        // call from a forwarded one.
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.connect();
    }

    @Override
    public void destroy() {
        // Only forwards destroy. The manager keeps its singleton and the same delegate afterwards,
        // so a later getInstance returns this object still holding the same SwissApiImpl.
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.destroy();
    }

    @Override
    public void disconnect() {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.disconnect();
    }

    @Override
    public void disconnect(int index) {
        // The index overloads address one device among several. The index is passed through
        // without any range check here, so out-of-range handling is left to the delegate.
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.disconnect(index);
    }

    @Override
    public String getBluetoothName(int index) {
        // The empty string is the fallback only when the guard fails. Whatever the delegate
        // returns is handed back unchanged.
        if (!MathUtils.isNotNull(iDevice)) return "";
        return iDevice.getBluetoothName(index);
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = null;
        if (!MathUtils.isNotNull(iDevice)) return new DeviceInfo();
        // The assignment inside the condition stores the delegate's result and tests it in one
        // step. A null result is swapped for a fresh DeviceInfo, so together with the guard
        // fallback above, this method never returns null.
        if (null == (deviceInfo = iDevice.getDeviceInfo())) {
            deviceInfo = new DeviceInfo();
        }
        return deviceInfo;
    }

    @Override
    public DeviceInfo getDeviceInfo(int index) {
        DeviceInfo deviceInfo = null;
        // Same null-free contract as getDeviceInfo(), applied to a single device index.
        if (!MathUtils.isNotNull(iDevice)) return new DeviceInfo();
        if (null == (deviceInfo = iDevice.getDeviceInfo(index))) {
            deviceInfo = new DeviceInfo();
        }
        return deviceInfo;
    }

    @Override
    public String getMacAddress(int index) {
        if (!MathUtils.isNotNull(iDevice)) return "";
        return iDevice.getMacAddress(index);
    }

    @Override
    public long getPcmTimestamp() {
        // Unlike its neighbours, this method has no MathUtils guard, so the timestamp comes
        // straight from the delegate.
        return iDevice.getPcmTimestamp();
    }

    @Override
    public long getPcmTimestamp(int index) {
        return iDevice.getPcmTimestamp(index);
    }

    @Override
    public String getSn(int index) {
        if (!MathUtils.isNotNull(iDevice)) return "";
        return iDevice.getSn(index);
    }

    @Override
    public boolean isConnected() {
        if (!MathUtils.isNotNull(iDevice)) return false;
        return iDevice.isConnected();
    }

    @Override
    public boolean isConnected(int index) {
        if (!MathUtils.isNotNull(iDevice)) return false;
        return iDevice.isConnected(index);
    }

    @Override
    public boolean isSabineDevice() {
        if (!MathUtils.isNotNull(iDevice)) return false;
        return iDevice.isSabineDevice();
    }

    @Override
    public void ntpSync(int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.ntpSync(index);
    }

    @Override
    public void obtainDelay(Activity activity, OnDelayListener listener) {
        // Only iDevice and listener are checked, so a null activity still reaches the delegate.
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.obtainDelay(activity, listener);
    }

    @Override
    public byte[] readPcm() {
        byte[] pcm = null;
        if (!MathUtils.isNotNull(iDevice)) return new byte[]{};
        // A failed guard or a null read both become a zero-length array, so callers can test
        // length instead of null. For example, when the delegate returns null, the caller gets
        // length 0.
        if (null == (pcm = iDevice.readPcm())) {
            pcm = new byte[]{};
        }
        return pcm;
    }

    @Override
    public byte[] readPcm(int index) {
        byte[] pcm = null;
        if (!MathUtils.isNotNull(iDevice)) return new byte[]{};
        // Same empty-array substitution as readPcm(), for one device index.
        if (null == (pcm = iDevice.readPcm(index))) {
            pcm = new byte[]{};
        }
        return pcm;
    }

    @Override
    public void saveOrgPcm(boolean save) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.saveOrgPcm(save);
    }

    @Override
    public void setAgc(State state) {
        // areNotNull also rejects a null State, so setAgc(null) does nothing here instead of
        // reaching the delegate.
        if (!MathUtils.areNotNull(iDevice, state)) return;
        iDevice.setAgc(state);
    }

    @Override
    public void setAgc(State state, int index) {
        if (!MathUtils.areNotNull(iDevice, state)) return;
        iDevice.setAgc(state, index);
    }

    @Override
    public void setAns(ANSLevel level) {
        if (!MathUtils.areNotNull(iDevice, level)) return;
        iDevice.setAns(level);
    }

    @Override
    public void setAns(ANSLevel level, int index) {
        if (!MathUtils.areNotNull(iDevice, level)) return;
        iDevice.setAns(level, index);
    }

    @Override
    public void setAppState(boolean isForeground, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setAppState(isForeground, index);
    }

    @Override
    public void setAudioStartTime(long startTime) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setAudioStartTime(startTime);
    }

    @Override
    public void setChannels(int channels) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setChannels(channels);
    }

    @Override
    public void setDeviceTime(long time, long fromSource) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setDeviceTime(time, fromSource);
    }

    @Override
    public void setDoublePressEvent(PressQuickset pressQuickset, int index) {
        // Only iDevice is checked, so a null pressQuickset is forwarded as is.
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setDoublePressEvent(pressQuickset, index);
    }

    @Override
    public void setEarSetListener(OnEarSetModeListener listener) {
        // A null listener is dropped here rather than registered on the delegate.
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setEarSetListener(listener);
    }

    @Override
    public void setEarSetMode(EarSetMode earSetMode, int index) {
        if (!MathUtils.areNotNull(iDevice, earSetMode)) return;
        iDevice.setEarSetMode(earSetMode, index);
    }

    @Override
    public void setEarSetSetting(EarSetMode earSetMode, int index) {
        if (!MathUtils.areNotNull(iDevice, earSetMode)) return;
        iDevice.setEarSetSetting(earSetMode, index);
    }

    @Override
    public void setErrorReportListener(ErrorReportListener reportListener) {
        // Unlike the On… listener setters, this checks only iDevice, so a null reportListener is
        // passed on to the delegate.
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setErrorReportListener(reportListener);
    }

    @Override
    public void setExtMicAutosel(State state) {
        // The state argument is not checked here, unlike setAgc or setMusicMix, so a null state is
        // forwarded.
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setExtMicAutosel(state);
    }

    @Override
    public void setExtMicAutosel(State state, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setExtMicAutosel(state, index);
    }

    @Override
    public void setExtraGain(double gain, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // gain goes through unchanged; only int effect, monitor and reverber values pass through
        // clamp.
        iDevice.setExtraGain(gain, index);
    }

    @Override
    public void setHearingAid(State state, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setHearingAid(state, index);
    }

    @Override
    public void setLeftMicEffect(int effect, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // effect is replaced by the result of MathUtils.clamp before forwarding, so the delegate
        // sees the adjusted value rather than the caller's. The same single-argument clamp is
        // applied to mic effect, monitor and reverber values.
        effect = MathUtils.clamp(effect);
        iDevice.setLeftMicEffect(effect, index);
    }

    @Override
    public void setLightArrayPatternListener(LightArrayPatternListener listener) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setLightArrayPatternListener(listener);
    }

    @Override
    public void setLightArrayState(LightArrayState arrayState, int index) {
        if (!MathUtils.areNotNull(iDevice, arrayState)) return;
        // A null arrayState drops the call, so the light array is never sent a null state from
        // here.
        iDevice.setLightArrayState(arrayState, index);
    }

    @Override
    public void setLightState(LightState lightState) {
        if (!MathUtils.areNotNull(iDevice, lightState)) return;
        iDevice.setLightState(lightState);
    }

    @Override
    public void setLightState(LightState lightState, int index) {
        if (!MathUtils.areNotNull(iDevice, lightState)) return;
        iDevice.setLightState(lightState, index);
    }

    @Override
    public void setMicActiveBitmap(com.solvifen.swiss.provide.enums.MicActiveBitmap activeBitmap) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setMicActiveBitmap(activeBitmap);
    }

    @Override
    public void setMicActiveBitmap(com.solvifen.swiss.provide.enums.MicActiveBitmap activeBitmap, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setMicActiveBitmap(activeBitmap, index);
    }

    @Override
    public void setMicBandG(BandG band, int value, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // value is forwarded without clamp, unlike setMicEffect, so any band value reaches the
        // delegate unchanged.
        iDevice.setMicBandG(band, value, index);
    }

    @Override
    public void setMicEQ(MicPresetEQ presetEQ) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setMicEQ(presetEQ);
    }

    @Override
    public void setMicEQ(MicPresetEQ presetEQ, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setMicEQ(presetEQ, index);
    }

    @Override
    public void setMicEffect(int effect) {
        if (!MathUtils.isNotNull(iDevice)) return;
        effect = MathUtils.clamp(effect);
        iDevice.setMicEffect(effect);
    }

    @Override
    public void setMicEffect(int effect, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        effect = MathUtils.clamp(effect);
        // Same clamp as setLeftMicEffect, then forwarded to the delegate's indexed overload.
        iDevice.setMicEffect(effect, index);
    }

    @Override
    public void setMonitor(int monitor) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // monitor is clamped the same way as effect values before it leaves this class.
        monitor = MathUtils.clamp(monitor);
        iDevice.setMonitor(monitor);
    }

    @Override
    public void setMonitor(int monitor, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        monitor = MathUtils.clamp(monitor);
        iDevice.setMonitor(monitor, index);
    }

    @Override
    public void setMonitorListener(MonitorListener monitorListener) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // Only iDevice is checked, so a null monitorListener is forwarded.
        iDevice.setMonitorListener(monitorListener);
    }

    @Override
    public void setMonitorMute(State state, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setMonitorMute(state, index);
    }

    @Override
    public void setMusicMix(State state) {
        // A null state drops the call, as in setAgc.
        if (!MathUtils.areNotNull(iDevice, state)) return;
        iDevice.setMusicMix(state);
    }

    @Override
    public void setMusicMix(State state, int index) {
        if (!MathUtils.areNotNull(iDevice, state)) return;
        iDevice.setMusicMix(state, index);
    }

    @Override
    public void setMusicStatus(OpRelay opRelay, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // opRelay is not null-checked, unlike the State arguments of setMusicMix.
        iDevice.setMusicStatus(opRelay, index);
    }

    @Override
    public void setMusicStatusListener(A2dpStatusListener listener) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setMusicStatusListener(listener);
    }

    @Override
    public void setNsMode(NsMode mode) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setNsMode(mode);
    }

    @Override
    public void setNtpSyncListener(NtpSyncListener listener) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setNtpSyncListener(listener);
    }

    @Override
    public void setOnAgcListener(OnAgcListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        // Every On… listener setter uses areNotNull, so a null listener is dropped here rather
        // than forwarded.
        iDevice.setOnAgcListener(listener);

    }

    @Override
    public void setOnAnsListener(OnAnsListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnAnsListener(listener);
    }

    @Override
    public void setOnBatteryListener(OnBatteryListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnBatteryListener(listener);
    }

    @Override
    public void setOnButtonEventListener(OnButtonEventListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnButtonEventListener(listener);
    }

    @Override
    public void setOnDevocalListener(OnDevocalListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnDevocalListener(listener);

    }

    @Override
    public void setOnEQListener(OnEQListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnEQListener(listener);

    }

    @Override
    public void setOnEffectListener(OnEffectListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnEffectListener(listener);
    }

    @Override
    public void setOnExtMicStatusListener(OnExtMicStatusListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnExtMicStatusListener(listener);

    }

    @Override
    public void setOnGainListener(OnGainListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnGainListener(listener);
    }

    @Override
    public void setOnJaceStatusListener(OnJackStatusListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnJaceStatusListener(listener);
    }

    @Override
    public void setOnReverberListener(OnReverberListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnReverberListener(listener);
    }

    @Override
    public void setOnSwissListener(OnSwissListener listener) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        iDevice.setOnSwissListener(listener);

    }

    @Override
    public void setReadListener(OnReadListener listener, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // Only iDevice is checked, so a null listener reaches the delegate for that index.
        iDevice.setReadListener(listener, index);
    }

    @Override
    public void setRecordMode(RecordMode mode) {
        if (!MathUtils.areNotNull(iDevice, mode)) return;
        // A null mode drops the call before it reaches the delegate.
        iDevice.setRecordMode(mode);
    }

    @Override
    public void setRecordMode(RecordMode mode, int index) {
        if (!MathUtils.areNotNull(iDevice, mode)) return;
        iDevice.setRecordMode(mode, index);
    }

    @Override
    public void setReverber(int reverber) {
        if (!MathUtils.isNotNull(iDevice)) return;
        reverber = MathUtils.clamp(reverber);
        // reverber is clamped like the effect and monitor values before forwarding.
        iDevice.setReverber(reverber);
    }

    @Override
    public void setReverber(int reverber, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        reverber = MathUtils.clamp(reverber);
        iDevice.setReverber(reverber, index);
    }

    @Override
    public void setRightMicEffect(int effect, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        effect = MathUtils.clamp(effect);
        iDevice.setRightMicEffect(effect, index);
    }

    @Override
    public void setSampleRate(SampleRate rate) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setSampleRate(rate);
    }

    @Override
    public void setSampleRate(SampleRate rate, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setSampleRate(rate, index);
    }

    public void setSinglePressEvent(PressQuickset pressQuickset, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setSinglePressEvent(pressQuickset, index);
    }

    @Override
    public void setSnapDevocal(State state) {
        if (!MathUtils.areNotNull(iDevice, state)) return;
        iDevice.setSnapDevocal(state);
    }

    @Override
    public void setSnapDevocal(State state, int index) {
        if (!MathUtils.areNotNull(iDevice, state)) return;
        iDevice.setSnapDevocal(state, index);
    }

    @Override
    public void setSoundEffect(SoundEffect effect) {
        if (!MathUtils.areNotNull(iDevice, effect)) return;
        iDevice.setSoundEffect(effect);
    }

    @Override
    public void setSoundEffect(SoundEffect effect, int index) {
        if (!MathUtils.areNotNull(iDevice, effect)) return;
        iDevice.setSoundEffect(effect, index);
    }

    @Override
    public void setSoundEffect(SoundEffect effect, int index, int value) {
        if (!MathUtils.areNotNull(iDevice, effect)) return;
        // Only effect is null-checked; index and value are forwarded as given, without clamp.
        iDevice.setSoundEffect(effect, index, value);
    }

    @Override
    public void setSpkBandG(BandG band, int value, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setSpkBandG(band, value, index);
    }

    @Override
    public void setSpkEQ(SpkPresetEQ presetEQ) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setSpkEQ(presetEQ);
    }

    @Override
    public void setSpkEQ(SpkPresetEQ presetEQ, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setSpkEQ(presetEQ, index);
    }

    @Override
    public void setTwinkleMode(TwinkleMode mode, int index) {
        if (!MathUtils.areNotNull(iDevice, mode)) return;
        // A null mode drops the call for that index.
        iDevice.setTwinkleMode(mode, index);
    }

    @Override
    public void setVoicePrompt(State state) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // state is not null-checked here, so a null state reaches the delegate.
        iDevice.setVoicePrompt(state);
    }

    @Override
    public void setVoicePrompt(State state, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.setVoicePrompt(state, index);
    }

    @Override
    public void startAutoRecord(OnReadListener listener, boolean snapVoice, boolean vibration, AudioBitrate bitrate, int index) {
        if (!MathUtils.areNotNull(iDevice, listener)) return;
        // Besides iDevice, only listener is checked, so a null bitrate is forwarded.
        iDevice.startAutoRecord(listener, snapVoice, vibration, bitrate, index);
    }

    @Override
    public void startPreRecording(AudioBitrate bitrate, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // Only iDevice is checked, so bitrate is forwarded even when null.
        iDevice.startPreRecording(bitrate, index);
    }

    @Override
    public void startRecord(AudioBitrate bitrate) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.startRecord(bitrate);
    }

    @Override
    public void startRecord(AudioBitrate bitrate, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.startRecord(bitrate, index);
    }

    @Override
    public void startUpgrade(String firmwareFilePath, OnUpgradeListener listener) {
        // areAllNotNull covers the path and the listener as well, so a missing path or listener
        // drops the request with no callback to report it.
        if (!MathUtils.areAllNotNull(iDevice, firmwareFilePath, listener)) return;
        iDevice.startUpgrade(firmwareFilePath, listener);
    }

    @Override
    public void startUpgrade(String firmwareFilePath, OnUpgradeListener listener, int index) {
        if (!MathUtils.areAllNotNull(iDevice, firmwareFilePath, listener)) return;
        // Same three-way check as the overload without an index, then forwarded for the given
        // index.
        iDevice.startUpgrade(firmwareFilePath, listener, index);
    }

    @Override
    public void stopAutoRecord(AudioBitrate bitrate, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // Takes the same bitrate and index as startAutoRecord; neither is checked here.
        iDevice.stopAutoRecord(bitrate, index);

    }

    @Override
    public void stopDelay() {
        if (!MathUtils.isNotNull(iDevice)) return;
        // Pairs with obtainDelay and takes no arguments, so it applies no matter which listener
        // was registered there.
        iDevice.stopDelay();
    }

    @Override
    public void stopPreRecording(AudioBitrate bitrate, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.stopPreRecording(bitrate, index);
    }

    @Override
    public void stopRecord(AudioBitrate bitrate) {
        if (!MathUtils.isNotNull(iDevice)) return;
        // Only iDevice is checked, so the bitrate is forwarded even when null.
        iDevice.stopRecord(bitrate);
    }

    @Override
    public void stopRecord(AudioBitrate bitrate, int index) {
        if (!MathUtils.isNotNull(iDevice)) return;
        iDevice.stopRecord(bitrate, index);
    }

    @Override
    public void stopUpgrade() {
        if (!MathUtils.isNotNull(iDevice)) return;
        // Has no indexed overload, so it is called the same way whichever startUpgrade overload
        // began the upgrade.
        iDevice.stopUpgrade();
    }

}
