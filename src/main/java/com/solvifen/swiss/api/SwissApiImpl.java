/*
 * Implements the SwissDevice API as a thin facade over one app.device.SwissDevice instance created
 * in the constructor. Almost every method first checks isReady, which needs both the device and
 * SDKHelper to be available, and otherwise does nothing or returns an empty fallback. Setting
 * calls turn typed enums or plain ints into numeric parameter codes: enableParameter when no
 * channel is given, setParameterWithValue with the channel otherwise. Listener setters pass their
 * listener straight to the device. Auto recording keeps one recorder thread per channel in a
 * two-slot array, and delay measurement builds a DelayCalibrator that is handed this object.
 */
package com.solvifen.swiss.api;

import android.app.Activity;

import app.device.DeviceControl;
import app.enums.ProcessPriority;
import app.io.Recorder;
import app.io.RecordThread;
import app.io.TimedRecordThread;
import app.report.MathUtils;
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
import com.solvifen.swiss.provide.exception.SWException;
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
import com.solvifen.swiss.sdk.SDKHelper;

/**
 * Each SwissDevice method has an override below; the interface's simple name matches the concrete
 * device class, which is why that class is referenced by its full package name.
 */
public class SwissApiImpl implements SwissDevice {
    //录音code
    private Recorder[] recorders = new Recorder[2];
    /**
     * Holds the calibrator built by the most recent obtainDelay call; each call replaces it.
     */
    private DelayCalibrator delayTask;
    /**
     * Assigned once in the constructor and never reassigned in this class, so the isNotNull checks
     * below pass for any constructed instance.
     */
    private DeviceControl device;

    /**
     * SDKHelper must have a context before construction; otherwise this throws SWException with
     * code 10000 and no device is created.
     */
    public SwissApiImpl() {
        if (SDKHelper.getContext() == null) {
            throw new SWException(10000, "error code:10000 not initialize");
        }
        // Written with its full package name because the interface this class implements is also
        // called SwissDevice.
        device = new app.device.SwissDevice();
    }

    //设备与部分回调是否准备就绪
    private boolean isReady() {
        // The common gate for nearly every method: when false, setters are silently skipped and
        // getters fall back to "", null or false.
        return MathUtils.isNotNull(device) && SDKHelper.isAvailable();
    }

    @Override
    public void connect() {
        if (isReady()) {
            // Skipped without any signal to the caller when isReady is false, so a failed
            // readiness check looks the same as a connect that has not finished.
            device.connect();
        }
    }

    @Override
    public void destroy() {
        if (isReady()) {
            // Gated by isReady, unlike disconnect, so destroy is skipped once SDKHelper reports it
            // is unavailable.
            device.destroy();
        }
    }

    @Override
    public void disconnect() {
        // Checks only that the device exists, not SDKHelper availability, so disconnect still
        // reaches the device when isReady would be false.
        if (MathUtils.isNotNull(device)) {
            device.disconnect();
        }
    }

    @Override
    public void disconnect(int mChannel) {
        if (MathUtils.isNotNull(device)) {
            // Same as the no-argument disconnect, but limited to the given channel.
            device.disconnect(mChannel);
        }
    }

    @Override
    public String getBluetoothName(int mChannel) {
        if (isReady()) {
            return device.getBluetoothName(mChannel);
        }
        // The empty string is also what callers get when the SDK is not ready, so it does not by
        // itself mean the device has no name.
        return "";
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        if (isReady()) {
            return device.getDeviceInfo();
        }
        // Callers must handle null here; it is returned whenever isReady is false.
        return null;
    }

    @Override
    public DeviceInfo getDeviceInfo(int mChannel) {
        if (isReady()) {
            return device.getDeviceInfo(mChannel);
        }
        return null;
    }

    @Override
    public String getMacAddress(int mChannel) {
        if (isReady()) {
            return device.getMacAddress(mChannel);
        }
        // Returns "" when not ready, so an empty address can mean either no address or an SDK that
        // is not ready.
        return "";
    }

    @Override
    public long getPcmTimestamp() {
        // Skips the isReady gate, so the timestamp is read from the device even when SDKHelper is
        // unavailable.
        return device.getPcmTimestamp();
    }

    @Override
    public long getPcmTimestamp(int mChannel) {
        return device.getPcmTimestamp(mChannel);
    }

    @Override
    public String getSn(int mChannel) {
        if (isReady()) {
            return device.getSn(mChannel);
        }
        // Same fallback rule as getMacAddress: "" when not ready.
        return "";
    }

    @Override
    public boolean isConnected() {
        if (isReady()) {
            return device.isConnected();
        }
        // Reports false when not ready, whatever the real link state is.
        return false;
    }

    @Override
    public boolean isConnected(int mChannel) {
        if (isReady()) {
            return device.isConnected(mChannel);
        }
        return false;
    }

    @Override
    public boolean isSabineDevice() {
        if (isReady()) {
            return device.isSabineDevice();
        }
        // A not-ready SDK also yields false here, so false does not prove the device is of another
        // kind.
        return false;
    }

    //ntp校准
    @Override
    public void ntpSync(int mChannel) {
        if (isReady()) {
            // The whole sync request in this class is a call to setFlag with false for the
            // channel; the NtpSyncListener registered below is kept apart from this call.
            device.setFlag(mChannel, false);
        }
    }

    //延迟测试
    @Override
    public void obtainDelay(Activity activity, OnDelayListener onDelayListener) {
        if (isReady()) {
            // Takes the device name from getDeviceInfo and passes this API object to the
            // calibrator; prepare must run before measureDelay because the calibrator is measured
            // right after its setup.
            delayTask = new DelayCalibrator(activity, device.getDeviceInfo().getDeviceName(), this, onDelayListener);
            delayTask.prepare();  //Setups
            delayTask.measureDelay();
        }
    }

    @Override
    public void stopDelay() {
    }

    @Override
    public byte[] readPcm() {
        if (isReady()) {
            // Returns null when not ready, so readers must null-check before using the buffer.
            return device.readPcm();
        }
        return null;
    }

    @Override
    public byte[] readPcm(int mChannel) {
        if (isReady()) {
            return device.readPcm(mChannel);
        }
        return null;
    }

    @Override
    public void saveOrgPcm(boolean isSave) {
        if (isReady()) {
            device.saveOrgPcm(isSave);
        }
    }


    //设置参数
    //设置增益控制
    @Override
    public void setAgc(State state) {
        if (isReady()) {
            // Parameter 14 takes the raw State value; the no-channel variant goes through
            // enableParameter while the overload below uses setParameterWithValue.
            device.enableParameter(14, state.getValue());
        }
    }

    //设置增益控制
    @Override
    public void setAgc(State state, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(14, state.getValue(), mChannel);
        }
    }

    //设置自适应噪声抑制开关
    @Override
    public void setAns(ANSLevel anslevel) {
        if (isReady()) {
            // OFF only closes parameter 15 and leaves the level in parameter 34 untouched; any
            // other level opens 15 first and then writes the level to 34, so switching on and
            // choosing a level take two writes in that order.
            if (anslevel == ANSLevel.OFF) {
                device.enableParameter(15, State.CLOSE.getValue());
            } else {
                device.enableParameter(15, State.OPEN.getValue());
                device.enableParameter(34, anslevel.getValue());
            }
        }
    }

    //设置自适应噪声抑制开关
    @Override
    public void setAns(ANSLevel anslevel, int mChannel) {
        if (isReady()) {
            if (anslevel == ANSLevel.OFF) {
                // Same two-step rule as the no-channel setAns, applied to one channel.
                device.setParameterWithValue(15, State.CLOSE.getValue(), mChannel);
            } else {
                device.setParameterWithValue(15, State.OPEN.getValue(), mChannel);
                device.setParameterWithValue(34, anslevel.getValue(), mChannel);
            }
        }

    }

    //设置程序是否在后台
    @Override
    public void setAppState(boolean isBackstage, int mChannel) {
        if (isReady()) {
            // FOREGROUND is the default, so false (and only false) leaves it; true switches to
            // BACKGROUND before its code is sent as parameter 29.
            ProcessPriority appState = ProcessPriority.FOREGROUND;
            if (isBackstage) {
                appState = ProcessPriority.BACKGROUND;
            }
            device.setParameterWithValue(29, appState.getCode(), mChannel);
        }
    }

    //set audio timestamp to fix pcm data at momment
    @Override
    public void setAudioStartTime(long millions) {
        if (isReady()) {
            // Passed to the device unchanged; the value is in milliseconds as the parameter name
            // is given.
            device.setAudioStartTime(millions);
        }
    }

    //设备机器声道数
    @Override
    public void setChannels(int mChannel) {
        if (isReady()) {
            // The int is handed to setChannels as a count, not as a channel index, despite the
            // shared parameter name.
            device.setChannels(mChannel);
        }
    }

    //Sync device time to local time.
    @Override
    public void setDeviceTime(long deviceTime, long hostTime) {
        if (isReady()) {
            // Both the device-side time and the host time are forwarded together so the device can
            // relate the two clocks.
            device.setDeviceTime(deviceTime, hostTime);
        }
    }

    //设置二次点击事件
    @Override
    public void setDoublePressEvent(PressQuickset quickset, int mChannel) {
        if (isReady()) {
            // Double-press action goes to parameter 31; the single-press setter below uses 30 with
            // the same PressQuickset values.
            device.setParameterWithValue(31, quickset.getValue(), mChannel);
        }
    }

    @Override
    public void setSinglePressEvent(PressQuickset quickset, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(30, quickset.getValue(), mChannel);
        }
    }

    @Override
    public void setEarSetListener(OnEarSetModeListener listener) {
        if (isReady()) {
            device.setEarSetListener(listener);
        }
    }

    @Override
    public void setEarSetMode(EarSetMode setMode, int mChannel) {
        if (isReady()) {
            // The ear set mode uses parameter 41, while setEarSetSetting below writes the same
            // enum to 40; the two are separate parameters.
            device.setParameterWithValue(41, setMode.getValue(), mChannel);
        }
    }

    @Override
    public void setEarSetSetting(EarSetMode setMode, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(40, setMode.getValue(), mChannel);
        }
    }

    //错误管道报错
    @Override
    public void setErrorReportListener(ErrorReportListener listener) {
        if (isReady()) {
            device.setErrorReportListener(listener);
        }
    }

    @Override
    public void setExtMicAutosel(State state) {
        if (isReady()) {
            // Passes the State object itself rather than its int value, unlike the parameter-code
            // setters.
            device.setExtMicAutosel(state);
        }
    }

    @Override
    public void setExtMicAutosel(State state, int mChannel) {
        if (isReady()) {
            device.setExtMicAutosel(state, mChannel);
        }
    }

    //设置额外增益
    @Override
    public void setExtraGain(double gain, int mChannel) {
        if (isReady()) {
            // The gain is forwarded as a double for the channel without any range check here.
            device.setExtraGain(gain, mChannel);
        }
    }

    //设置助听模式
    @Override
    public void setHearingAid(State state, int mChannel) {
        if (isReady()) {
            // Hearing aid state is parameter 132, taking the raw State value.
            device.setParameterWithValue(132, state.getValue(), mChannel);
        }
    }

    @Override
    public void setLeftMicEffect(int effect, int mChannel) {
        if (isReady()) {
            // The left mic effect is parameter 6 and the right mic effect (setRightMicEffect) is
            // 7; the int is sent as is with no range check.
            device.setParameterWithValue(6, effect, mChannel);
        }
    }

    @Override
    public void setLightArrayPatternListener(LightArrayPatternListener listener) {
        if (isReady()) {
            device.setLightArrayPatternListener(listener);
        }
    }

    @Override
    public void setLightArrayState(LightArrayState state, int mChannel) {
        if (isReady()) {
            // The enum value itself is used as the parameter code, and the value sent is always
            // OPEN; choosing a different LightArrayState therefore picks a different parameter
            // rather than a different value.
            device.setParameterWithValue(state.getValue(), State.OPEN.getValue(), mChannel);
        }
    }

    @Override
    public void setLightState(LightState lightMode) {
        if (isReady()) {
            // Like setLightArrayState, the LightState value is the parameter code and OPEN is
            // always the value written.
            device.enableParameter(lightMode.getValue(), State.OPEN.getValue());
        }
    }

    @Override
    public void setLightState(LightState lightState, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(lightState.getValue(), State.OPEN.getValue(), mChannel);
        }
    }

    @Override
    public void setMicActiveBitmap(MicActiveBitmap micActiveBitmap) {
        if (isReady()) {
            device.setMicActiveBitmap(micActiveBitmap);
        }
    }

    @Override
    public void setMicActiveBitmap(MicActiveBitmap micActiveBitmap, int mChannel) {
        if (isReady()) {
            device.setMicActiveBitmap(micActiveBitmap, mChannel);
        }
    }

    @Override
    public void setMicBandG(BandG bandG, int effect, int mChannel) {
        if (isReady()) {
            // BandG picks the code: master is 1000 and bands one to five are 1001 to 1005, so
            // BAND3_G with effect 6 sends code 1003 with value 6. Any BandG constant not listed in
            // these six cases sends nothing.
            switch (bandG) {
                case BAND_MASTER_G:
                    device.setParameterWithValue(1000, effect, mChannel);
                    break;
                case BAND1_G:
                    device.setParameterWithValue(1001, effect, mChannel);
                    break;
                case BAND2_G:
                    device.setParameterWithValue(1002, effect, mChannel);
                    break;
                case BAND3_G:
                    device.setParameterWithValue(1003, effect, mChannel);
                    break;
                case BAND4_G:
                    device.setParameterWithValue(1004, effect, mChannel);
                    break;
                case BAND5_G:
                    device.setParameterWithValue(1005, effect, mChannel);
                    break;
            }
        }
    }

    @Override
    public void setMicEQ(MicPresetEQ eq) {
        if (isReady()) {
            // Mic EQ presets use parameter 50; speaker presets (setSpkEQ) use 51.
            device.enableParameter(50, eq.getValue());
        }
    }

    @Override
    public void setMicEQ(MicPresetEQ eq, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(50, eq.getValue(), mChannel);
        }
    }

    @Override
    public void setMicEffect(int effect) {
        if (isReady()) {
            // The mic effect is parameter 5 and is sent without any range check.
            device.enableParameter(5, effect);
        }
    }

    @Override
    public void setMicEffect(int effect, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(5, effect, mChannel);
        }
    }

    //设置耳返开关值
    @Override
    public void setMonitor(int min) {
        if (isReady()) {
            // Parameter 11 receives the int as given; no mapping from a State is applied here.
            device.enableParameter(11, min);
        }
    }

    //设置耳返开关值
    @Override
    public void setMonitor(int min, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(11, min, mChannel);
        }
    }

    //设置耳返开关结果的回调
    @Override
    public void setMonitorListener(MonitorListener listener) {
        if (isReady()) {
            device.setMonitorListener(listener);
        }
    }

    //Monitor静音
    @Override
    public void setMonitorMute(State state, int mChannel) {
        if (isReady()) {
            // Monitor mute is parameter 131 with the raw State value.
            device.setParameterWithValue(131, state.getValue(), mChannel);
        }
    }

    //设置背景音乐开关
    @Override
    public void setMusicMix(State state) {
        if (isReady()) {
            // Maps the switch to a level: CLOSE sends 0 and any other State sends 100, so OPEN
            // becomes 100 rather than its own enum value.
            device.enableParameter(17, State.CLOSE == state ? 0 : 100);
        }
    }

    //设置背景音乐开关
    @Override
    public void setMusicMix(State state, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(17, State.CLOSE == state ? 0 : 100, mChannel);
        }
    }

    @Override
    public void setMusicStatus(OpRelay opRelay, int mChannel) {
        if (isReady()) {
            // The OpRelay value is written to parameter 32 for the channel.
            device.setParameterWithValue(32, opRelay.getValue(), mChannel);
        }
    }

    @Override
    public void setMusicStatusListener(A2dpStatusListener a2dp) {
        if (isReady()) {
            device.setMusicStatusListener(a2dp);
        }
    }

    //设置降噪模式
    @Override
    public void setNsMode(NsMode mode) {
        if (isReady()) {
            // Only the mode's int value reaches the device through setNsMode, not a parameter
            // code.
            device.setNsMode(mode.getValue());
        }
    }

    @Override
    public void setNtpSyncListener(NtpSyncListener listener) {
        if (isReady()) {
            device.setNtpSyncListener(listener);
        }
    }

    //对自动增益增益的监听器
    @Override
    public void setOnAgcListener(OnAgcListener listener) {
        if (isReady()) {
            device.setOnAgcListener(listener);
        }
    }

    //对自适应噪声抑制的监听器
    @Override
    public void setOnAnsListener(OnAnsListener listener) {
        if (isReady()) {
            device.setOnAnsListener(listener);
        }
    }

    //电量的回调监听器
    @Override
    public void setOnBatteryListener(OnBatteryListener listener) {
        if (isReady()) {
            device.setOnBatteryListener(listener);
        }
    }

    //设置按键点击结果的监听器
    @Override
    public void setOnButtonEventListener(OnButtonEventListener listener) {
        if (isReady()) {
            device.setOnButtonEventListener(listener);
        }
    }

    //回调DeVocal结果
    @Override
    public void setOnDevocalListener(OnDevocalListener listener) {
        if (isReady()) {
            device.setOnDevocalListener(listener);
        }
    }

    //EQ结果的监听器
    @Override
    public void setOnEQListener(OnEQListener listener) {
        if (isReady()) {
            device.setOnEQListener(listener);
        }
    }

    @Override
    public void setOnEffectListener(OnEffectListener listener) {
        if (isReady()) {
            device.setOnEffectListener(listener);
        }
    }

    @Override
    public void setOnExtMicStatusListener(OnExtMicStatusListener listener) {
        if (isReady()) {
            device.setOnExtMicStatusListener(listener);
        }
    }

    //增益的监听器
    @Override
    public void setOnGainListener(OnGainListener listener) {
        if (isReady()) {
            device.setOnGainListener(listener);
        }
    }

    //插座状态的回调监听器
    @Override
    public void setOnJaceStatusListener(OnJackStatusListener listener) {
        if (isReady()) {
            device.setOnJaceStatusListener(listener);
        }
    }

    //对混响的监听器
    @Override
    public void setOnReverberListener(OnReverberListener listener) {
        if (isReady()) {
            device.setOnReverberListener(listener);
        }
    }

    //Swiss控制命令的结果回调
    @Override
    public void setOnSwissListener(OnSwissListener listener) {
        if (isReady()) {
            device.setOnSwissListener(listener);
        }
    }

    //设置数据读取回调
    @Override
    public void setReadListener(OnReadListener listener, int mChannel) {
        if (isReady()) {
            device.setReadListener(listener, mChannel);
        }
    }

    //设置录音模式
    @Override
    public void setRecordMode(RecordMode mode) {
        if (isReady()) {
            // Record mode is parameter 101; startAutoRecord relies on this setter to select
            // THIRD_MODE.
            device.enableParameter(101, mode.getValue());
        }
    }

    //设置录音模式
    @Override
    public void setRecordMode(RecordMode mode, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(101, mode.getValue(), mChannel);
        }
    }

    //设置混响值
    @Override
    public void setReverber(int reverber) {
        if (isReady()) {
            // Reverb level is parameter 16, sent as the given int.
            device.enableParameter(16, reverber);
        }
    }

    //设置混响值
    @Override
    public void setReverber(int reverber, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(16, reverber, mChannel);
        }
    }

    @Override
    public void setRightMicEffect(int effect, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(7, effect, mChannel);
        }
    }

    //设置采样率
    @Override
    public void setSampleRate(SampleRate sampleRate) {
        if (isReady()) {
            // Only SAMPLE_RATE_48K maps to 48000; every other SampleRate constant falls to 44100.
            if (sampleRate == SampleRate.SAMPLE_RATE_48K) {
                device.setSampleRate(48000);
            } else {
                device.setSampleRate(44100);
            }
        }
    }

    //设置采样率
    @Override
    public void setSampleRate(SampleRate sampleRate, int mChannel) {
        if (isReady()) {
            if (sampleRate == SampleRate.SAMPLE_RATE_48K) {
                // Uses the same 48000 or 44100 choice as the no-channel variant, passed with the
                // channel to setParameter.
                device.setParameter(48000, mChannel);
            } else {
                device.setParameter(44100, mChannel);
            }
        }
    }

    //设置去人声开关
    @Override
    public void setSnapDevocal(State state) {
        if (isReady()) {
            // Devocal state is parameter 100; startAutoRecord closes it through this method before
            // setting third mode.
            device.enableParameter(100, state.getValue());
        }
    }

    //设置去人声开关
    @Override
    public void setSnapDevocal(State state, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(100, state.getValue(), mChannel);
        }
    }

    @Override
    public void setSoundEffect(SoundEffect sound) {
        if (isReady()) {
            // Sound effect is parameter 26 with the effect value alone, so the level bits above
            // the low byte are zero.
            device.enableParameter(26, sound.getValue());
        }
    }

    @Override
    public void setSoundEffect(SoundEffect sound, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(26, sound.getValue(), mChannel);
        }
    }

    @Override
    public void setSoundEffect(SoundEffect sound, int level, int mChannel) {
        if (isReady()) {
            // Packs the level into the bits above the low byte and the effect into the low byte:
            // level 3 with an effect value of 2 gives (3 << 8) | 2 = 770. The effect value must
            // fit in 8 bits to stay apart from the level.
            int value = (level << 8) | sound.getValue();
            device.setParameterWithValue(26, value, mChannel);
        }

    }

    @Override
    public void setSpkBandG(BandG bandG, int effect, int mChannel) {
        if (isReady()) {
            // Same layout as setMicBandG but in the 2000 range: master is 2000 and bands one to
            // five are 2001 to 2005.
            switch (bandG) {
                case BAND_MASTER_G:
                    device.setParameterWithValue(2000, effect, mChannel);
                    break;
                case BAND1_G:
                    device.setParameterWithValue(2001, effect, mChannel);
                    break;
                case BAND2_G:
                    device.setParameterWithValue(2002, effect, mChannel);
                    break;
                case BAND3_G:
                    device.setParameterWithValue(2003, effect, mChannel);
                    break;
                case BAND4_G:
                    device.setParameterWithValue(2004, effect, mChannel);
                    break;
                case BAND5_G:
                    device.setParameterWithValue(2005, effect, mChannel);
                    break;
            }
        }
    }

    @Override
    public void setSpkEQ(SpkPresetEQ eq) {
        if (isReady()) {
            device.enableParameter(51, eq.getValue());
        }
    }

    @Override
    public void setSpkEQ(SpkPresetEQ eq, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(51, eq.getValue(), mChannel);
        }
    }

    //设置灯光闪烁模式
    @Override
    public void setTwinkleMode(TwinkleMode mode, int mChannel) {
        if (isReady()) {
            // Twinkle mode goes to parameter 28.
            device.setParameterWithValue(28, mode.getValue(), mChannel);
        }
    }

    @Override
    public void setVoicePrompt(State state) {
        if (isReady()) {
            // Voice prompt state is parameter 33 with the raw State value.
            device.enableParameter(33, state.getValue());
        }
    }

    @Override
    public void setVoicePrompt(State state, int mChannel) {
        if (isReady()) {
            device.setParameterWithValue(33, state.getValue(), mChannel);
        }
    }


    @Override
    public void startAutoRecord(OnReadListener readListener, boolean isNTP, boolean isThree,
                                AudioBitrate audioBitrate, int channel) {
        if (isReady()) {
            // Third mode first closes devocal and then sets THIRD_MODE, both through the
            // no-channel setters, so they are not limited to the given channel.
            if (isThree) {
                setSnapDevocal(State.CLOSE);
                setRecordMode(RecordMode.THIRD_MODE);
            }
            // The device is told whether this recording is timed before the recorder thread is
            // created.
            device.setRecording(isNTP);
            if (isNTP) {
                // NTP recording uses TimedRecordThread and plain recording uses RecordThread;
                // either replaces whatever recorder was stored for this channel. The channel must
                // be 0 or 1, since recorders has two slots and any other index throws
                // ArrayIndexOutOfBoundsException.
                recorders[channel] = new TimedRecordThread(device, readListener);
            } else {
                recorders[channel] = new RecordThread(device, readListener);
            }
            if (recorders[channel] != null) {
                recorders[channel].startRecording(audioBitrate, channel);
            }
        }
    }


    @Override
    public void startPreRecording(AudioBitrate audioBitrate, int mChannel) {
        if (isReady()) {
            // Forwards straight to the device; no recorder slot is created or touched here.
            device.startPreRecording(audioBitrate, mChannel);
        }
    }

    //开始录音
    @Override
    public void startRecord(AudioBitrate audioBitrate) {
        if (isReady()) {
            // Only hands the bitrate to the device; unlike startAutoRecord, no recorder thread is
            // created and the recorders array is untouched.
            device.setAudioBitrate(audioBitrate);
        }
    }

    //开始录音
    @Override
    public void startRecord(AudioBitrate audioBitrate, int mChannel) {
        if (isReady()) {
            device.applyAudioBitrate(audioBitrate, mChannel);
        }
    }

    //升级
    @Override
    public void startUpgrade(String path, OnUpgradeListener listener) {
        if (isReady()) {
            // The path and listener are forwarded as given; no file check is done in this class.
            device.startUpgrade(path, listener);
        }
    }

    //升级
    @Override
    public void startUpgrade(String path, OnUpgradeListener listener, int mChannel) {
        if (isReady()) {
            device.startUpgrade(path, listener, mChannel);
        }
    }

    @Override
    public void stopAutoRecord(AudioBitrate audioBitrate, int channel) {
        // Not gated by isReady, so a running auto recording can still be stopped after SDKHelper
        // becomes unavailable. Clearing the slot afterwards makes a second stop on the same
        // channel a no-op.
        if (recorders[channel] != null) {
            recorders[channel].stopRecording(audioBitrate, channel);
            recorders[channel] = null;
        }
    }

    @Override
    public void stopPreRecording(AudioBitrate audioBitrate, int mChannel) {
        if (isReady()) {
            // Forwards to the device; like startPreRecording it is independent of the recorders
            // array.
            device.stopPreRecording(audioBitrate, mChannel);
        }
    }

    //停止录音
    @Override
    public void stopRecord(AudioBitrate audioBitrate) {
        if (isReady()) {
            // Only the bitrate reaches the device; any recorder started by startAutoRecord must be
            // stopped with stopAutoRecord instead.
            device.applyAudioBitrate(audioBitrate);
        }
    }

    //停止录音
    @Override
    public void stopRecord(AudioBitrate audioBitrate, int mChannel) {
        if (isReady()) {
            device.setAudioBitrate(audioBitrate, mChannel);
        }
    }

    //停止升级
    @Override
    public void stopUpgrade() {
        if (isReady()) {
            // Forwarded only when ready; the listener given to startUpgrade is not touched here.
            device.stopUpgrade();
        }
    }


}
