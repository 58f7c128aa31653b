package com.solvifen.swiss.api;

import android.app.Activity;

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
 * <strong>Swiss设备的所有相关操作。</strong><br/>
 * 一切操作与设备相关的行为，都需要通过SwissDevice。
 */
@SuppressWarnings("unused")
public interface SwissDevice {

    /**
     * 连接设备
     */
    void connect();

    /**
     * 销毁设备对象
     */
    void destroy();

    /**
     * 断开本设备（异步方法）。
     */
    void disconnect();

    /**
     * 断开指定的设备（异步方法）
     */
    void disconnect(int lanIndex);

    /**
     * 指定语言，获取设备信息
     *
     * @param lanIndex
     * @return 当前语言下的设备信息
     */
    DeviceInfo getDeviceInfo(int lanIndex);

    /**
     * 获取设备信息
     */
    DeviceInfo getDeviceInfo();

    /**
     * 判断本设备之连接状态。
     *
     * @return true如果已连接，否则false
     */
    boolean isConnected();

    /**
     * 通过索引，判断设备当前是否已连接
     *
     * @param lanIndex 语言索引
     * @return true表示设备已连接，否则false
     */
    boolean isConnected(int lanIndex);

    /**
     * 是否是Sabine设备
     *
     * @return true如果是Sabine设备，否则false
     */
    boolean isSabineDevice();

    /**
     * 获取设备的sn号
     *
     * @param lanIndex 语言索引
     * @return 设备sn号
     */
    String getSn(int lanIndex);

    /**
     * 获取设备的mac地址
     *
     * @param lanIndex 语言索引
     * @return 设备mac地址
     */
    String getMacAddress(int lanIndex);

    /**
     * 获取设备蓝牙名称
     *
     * @param lanIndex 语言索引
     * @return 设备蓝牙名字
     */
    String getBluetoothName(int lanIndex);

    /**
     * 设置App状态
     *
     * @param enable   状态
     * @param lanIndex 语言索引
     */
    void setAppState(boolean enable, int lanIndex);

    /**
     * 开始录音
     *
     * @param bitrate 码率
     */
    void startRecord(AudioBitrate bitrate);

    /**
     * 停止录音
     *
     * @param bitrate 码率
     */
    void stopRecord(AudioBitrate bitrate);

    /**
     * 开始录音
     *
     * @param bitrate  码率
     * @param lanIndex 语言索引
     */
    void startRecord(AudioBitrate bitrate, int lanIndex);

    /**
     * 停止录音
     *
     * @param bitrate  码率
     * @param lanIndex 语言索引
     */
    void stopRecord(AudioBitrate bitrate, int lanIndex);

    /**
     * 设置采样率
     *
     * @param sampleRate 采样率
     */
    void setSampleRate(SampleRate sampleRate);

    /**
     * 设置采样率
     *
     * @param sampleRate 采样率
     * @param lanIndex 语言索引
     */
    void setSampleRate(SampleRate sampleRate, int lanIndex);

    /**
     * 设置录音模式
     *
     * @param mode 录音模式
     */
    void setRecordMode(RecordMode mode);

    /**
     * 设置录音模式
     *
     * @param mode 录音模式
     * @param lanIndex 语言索引
     */
    void setRecordMode(RecordMode mode, int lanIndex);

    /**
     * 开始录音：设备控制录音
     *
     * @param listener   {@link OnReadListener}，录音中的原音数据返回监听器。
     * @param audioFocus 是否开启AudioFocus
     * @param bitrate    码率
     */
    void startAutoRecord(OnReadListener listener, boolean audioFocus, boolean doVocalSeparate, AudioBitrate bitrate, int languageIndex);

    /**
     * 停止录音：设备控制录音
     *
     * @param bitrate 码率
     */
    void stopAutoRecord(AudioBitrate bitrate, int languageIndex);

    /**
     * 设置原音数据监听器
     *
     * @param listener {@link OnReadListener}
     * @param lanIndex 语言索引
     */
    void setReadListener(OnReadListener listener, int lanIndex);

    /**
     * 开始预录音
     *
     * @param bitrate  码率
     * @param lanIndex 语言索引
     */
    void startPreRecording(AudioBitrate bitrate, int lanIndex);

    /**
     * 停止预录音
     *
     * @param bitrate  码率
     * @param lanIndex 语言索引
     */
    void stopPreRecording(AudioBitrate bitrate, int lanIndex);

    /**
     * 设置Mic-A有效部分
     *
     * @param bitmap   设置Mic-A有效部分
     * @param lanIndex 语言索引
     */
    void setMicActiveBitmap(MicActiveBitmap bitmap, int lanIndex);

    /**
     * 设置Mic-A有效部分
     *
     * @param bitmap 设置Mic-A有效部分
     */
    void setMicActiveBitmap(MicActiveBitmap bitmap);

    /**
     * 通过索引获取pcm数据
     *
     * @param lanIndex 语言索引
     * @return pcm数据
     */
    byte[] readPcm(int lanIndex);

    /**
     * 获取pcm数据
     *
     * @return pcm数据
     */
    byte[] readPcm();

    /**
     * 获取pcm数据的时间戳
     *
     * @param lanIndex 语言索引
     * @return pcm数据的时间戳
     */
    long getPcmTimestamp(int lanIndex);

    /**
     * 获取pcm数据的时间戳
     *
     * @return pcm数据的时间戳
     */
    long getPcmTimestamp();

    /**
     * 更新设备时间
     */
    void ntpSync(int languageIndex);

    /**
     * 更新设备时间的监听
     *
     * @param listener
     */
    void setNtpSyncListener(NtpSyncListener listener);

    /**
     * 耳机按键操作模式设置
     */
    void setEarSetMode(EarSetMode earSetMode, int lanIndex);

    /**
     * 耳机按键操作模式监听
     *
     * @param listener
     */
    void setEarSetListener(OnEarSetModeListener listener);

    /**
     * 设置耳机快设（切换）的功能
     * @param pressQuickset 耳机快设属性
     * @param lanIndex 语言索引
     * @see PressQuickset
     */
    void setDoublePressEvent(PressQuickset pressQuickset, int lanIndex);

    /**
     * 设置耳机单击快设的功能
     * @see PressQuickset
     */
    void setSinglePressEvent(PressQuickset pressQuickset, int lanIndex);

    /**
     * 人声增益模块。
     * @param state 人声增益的打开、关闭状态
     */
    void setAgc(State state);

    /**
     * 人声增益模块。
     * @param state 人声增益的打开、关闭状态
     * @param lanIndex 语言索引
     */
    void setAgc(State state, int lanIndex);

    /**
     * 人声增益监听
     *
     * @param listener
     */
    void setOnAgcListener(OnAgcListener listener);

    /**
     * 耳返大小。
     *
     * @param volume 耳返的音量大小
     */
    void setMonitor(int volume);

    /**
     * 耳返大小。
     *
     * @param volume 耳返的音量大小
     * @param languageIndex 语言索引
     */
    void setMonitor(int volume, int languageIndex);

    /**
     * 耳返静音
     *
     * @param state    开关
     * @param lanIndex 语言索引
     */
    void setMonitorMute(State state, int lanIndex);

    /**
     * 耳返监听
     *
     * @param listener
     */
    void setMonitorListener(MonitorListener listener);

    /**
     * 设置额外增益
     *
     * @param mix 增益数值
     */
    void setExtraGain(double mix, int languageIndex);

    /**
     * 增益监听
     *
     * @param listener
     */
    void setOnGainListener(OnGainListener listener);

    /**
     * 混音模块。
     *
     * @param state 混音模块的打开、关闭状态
     */
    void setMusicMix(State state);

    /**
     * 混音模块。
     *
     * @param state 混音模块的打开、关闭状态
     * @param lanIndex 语言索引
     */
    void setMusicMix(State state, int lanIndex);

    /**
     * 设置NS降噪等级
     *
     * @param level    NS降噪等级
     * @param lanIndex 语言索引
     */
    void setAns(ANSLevel level, int lanIndex);

    /**
     * 设置NS降噪等级
     *
     * @param level NS降噪等级
     */
    void setAns(ANSLevel level);

    /**
     * 降噪监听
     *
     * @param listener
     */
    void setOnAnsListener(OnAnsListener listener);

    /**
     * 数字降噪模块。
     *
     * @param ansLevel 降噪等级
     */
    void setNsMode(NsMode ansLevel);

    /**
     * 混响类型
     *
     * @param modeIndex 混响类型
     */
    void setReverber(int modeIndex);

    /**
     * 混响类型
     *
     * @param modeIndex 混响类型
     * @param lanIndex  语言索引
     */
    void setReverber(int modeIndex, int lanIndex);

    /**
     * 混响监听
     *
     * @param listener
     */
    void setOnReverberListener(OnReverberListener listener);

    /**
     * 设置播放控制
     *
     * @param opRelay  播放控制
     * @param lanIndex 语言索引
     */
    void setMusicStatus(OpRelay opRelay, int lanIndex);

    /**
     * A2DP状态监听器
     *
     * @param listener
     */
    void setMusicStatusListener(A2dpStatusListener listener);

    /**
     * 麦克风效果器模块
     *
     * @param nSoundEffect 麦克风效果器模块
     * @param lanIndex 语言索引
     */
    void setMicEffect(int nSoundEffect, int lanIndex);

    /**
     * 麦克风效果器模块
     *
     * @param nSoundEffect 麦克风效果器模块
     */
    void setMicEffect(int nSoundEffect);

    /**
     * 效果器监听
     *
     * @param listener
     */
    void setOnEffectListener(OnEffectListener listener);

    /**
     * 灯阵状态设置
     *
     * @param lightArrayPattern 灯阵队形
     * @param lanIndex 语言索引
     */
    void setLightArrayState(LightArrayState lightArrayPattern, int lanIndex);

    /**
     * 指示灯闪烁模式设置
     *
     * @param flash    闪烁模式
     * @param lanIndex 语言索引
     */
    void setTwinkleMode(TwinkleMode flash, int lanIndex);

    /**
     * 灯阵队形监听
     *
     * @param listener 灯阵队形监听
     */
    void setLightArrayPatternListener(LightArrayPatternListener listener);

    /**
     * 指示灯控制
     *
     * @param lightState 指示灯状态
     */
    void setLightState(LightState lightState);

    /**
     * 指示灯控制
     *
     * @param lanIndex 语言索引
     */
    void setLightState(LightState lightState, int lanIndex);

    /**
     * 耳机设置。
     *
     * @param mode 耳机模式
     */
    void setEarSetSetting(EarSetMode mode, int lanIndex);

    /**
     * MIC音色预设设置
     *
     * @param eq       MIC音色预设
     * @param lanIndex 语言索引
     */
    void setMicEQ(MicPresetEQ eq, int lanIndex);

    /**
     * MIC音色预设设置
     *
     * @param eq MIC音色预设
     */
    void setMicEQ(MicPresetEQ eq);

    /**
     * EQ监听
     *
     * @param listener
     */
    void setOnEQListener(OnEQListener listener);

    /**
     * 设置MIC-EQ某段EQ参数
     *
     * @param band     频率索引
     * @param gain     增益
     * @param lanIndex 语言索引
     */
    void setMicBandG(BandG band, int gain, int lanIndex);

    /**
     * 获取延时
     *
     * @param activity {@link Activity}
     * @param listener {@link OnDelayListener}
     */
    void obtainDelay(Activity activity, OnDelayListener listener);

    /**
     * 获取延时后停止延时测试，恢复相应设置
     */
    void stopDelay();

    /**
     * 语音提示
     *
     * @param state 开关
     */
    void setVoicePrompt(State state);

    /**
     * 语音提示
     *
     * @param state    开关
     * @param lanIndex 语言索引
     */
    void setVoicePrompt(State state, int lanIndex);

    /**
     * 设置SnapDevocal
     *
     * @param state    开关
     */
    void setSnapDevocal(State state);

    /**
     * 设置外接麦克风自动选择
     *
     * @param extMicAutosel 是否自动选择
     * @param lanIndex 语言索引
     */
    void setExtMicAutosel(State extMicAutosel, int lanIndex);

    /**
     * 设置外接麦克风自动选择
     *
     * @param extMicAutosel 是否自动选择
     */
    void setExtMicAutosel(State extMicAutosel);

    /**
     * 外接麦克风状态监听
     *
     * @param listener
     */
    void setOnExtMicStatusListener(OnExtMicStatusListener listener);

    /**
     * 设置SnapDevocal
     *
     * @param state    开关
     * @param lanIndex 语言索引
     */
    void setSnapDevocal(State state, int lanIndex);

    /**
     * Devocal监听
     *
     * @param listener
     */
    void setOnDevocalListener(OnDevocalListener listener);

    /**
     * 设置助听
     *
     * @param state 开关
     * @param lanIndex 语言索引
     */
    void setHearingAid(State state, int lanIndex);

    /**
     * 设置SPK-EQ某段EQ参数
     *
     * @param band     频率索引
     * @param gain     增益
     * @param lanIndex 语言索引
     */
    void setSpkBandG(BandG band, int gain, int lanIndex);

    /**
     * 设置SPK-EQ参数
     *
     * @param eq       SPK预设EQ
     * @param lanIndex 语言索引
     */
    void setSpkEQ(SpkPresetEQ eq, int lanIndex);

    /**
     * 设置SPK-EQ参数
     *
     * @param eq SPK预设EQ
     */
    void setSpkEQ(SpkPresetEQ eq);

    /**
     * 音效
     *
     * @param selectNum 选择索引
     * @param lanIndex  语言索引
     */
    void setSoundEffect(SoundEffect soundEffect, int selectNum, int lanIndex);

    /**
     * 耳机音效模式
     * @param soundEffect 音效
     * @param lanIndex 语言索引
     */
    void setSoundEffect(SoundEffect soundEffect, int lanIndex);

    /**
     * 耳机音效模式
     * @param soundEffect 音效
     */
    void setSoundEffect(SoundEffect soundEffect);

    /**
     * 左声道效果器
     * @param chooseNumber 效果器索引
     * @param lanIndex 语言索引
     */
    void setLeftMicEffect(int chooseNumber, int lanIndex);

    /**
     * 右声道效果器
     * @param chooseNumber 效果器索引
     * @param lanIndex 语言索引
     */
    void setRightMicEffect(int chooseNumber, int lanIndex);

    /**
     * 设置延时测试时的 SystemClock.elapsedRealtime() 和 System.currentTimeMillis()
     *
     * @param elapsedRealtime 操作系统记录时间，不会被修改
     * @param currentTimeMillis 操作系统记录时间，可能被修改
     */
    void setDeviceTime(long elapsedRealtime, long currentTimeMillis);

    /**
     * 设置开始录制原音时的 SystemClock.elapsedRealtime()
     *
     * @param elapsedRealtime 系统启动时间
     */
    void setAudioStartTime(long elapsedRealtime);

     /**
     * 保存原音
     * @param enable true保存，false不保存
     */
    void saveOrgPcm(boolean enable);

    /**
     * 开始升级
     * @param filePath 文件路径
     * @param listener 监听器
     */
    void startUpgrade(String filePath, OnUpgradeListener listener);

    /**
     * 开始升级
     * @param filePath 文件路径
     * @param listener 监听器
     * @param lanIndex 语言索引
     */
    void startUpgrade(String filePath, OnUpgradeListener listener, int lanIndex);
    /**
     * 停止升级
     */
    void stopUpgrade();

    /**
     * 设置采集设备的通道数
     * @param numChannels 通道数
     */
    void setChannels(int numChannels);

    /**
     * 电量监听
     *
     * @param listener
     */
    void setOnBatteryListener(OnBatteryListener listener);

    /**
     * 按键事件监听
     *
     * @param listener
     */
    void setOnButtonEventListener(OnButtonEventListener listener);

    /**
     * 耳机插孔状态监听
     *
     * @param listener
     */
    void setOnJaceStatusListener(OnJackStatusListener listener);

    /**
     * 设备状态监听
     *
     * @param listener
     */
    void setOnSwissListener(OnSwissListener listener);

    /**
     * 错误报告监听
     *
     * @param listener
     */
    void setErrorReportListener(ErrorReportListener listener);
}
