package app.device;

import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.enums.AudioBitrate;
import com.solvifen.swiss.provide.enums.MicActiveBitmap;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.provide.listeren.A2dpStatusListener;
import com.solvifen.swiss.provide.listeren.ErrorReportListener;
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
import com.solvifen.swiss.provide.listeren.OnReadListener;
import com.solvifen.swiss.provide.listeren.OnReverberListener;
import com.solvifen.swiss.provide.listeren.OnSwissListener;
import com.solvifen.swiss.provide.listeren.OnUpgradeListener;

/**
 * Device provide external call interface
 */
public abstract interface DeviceControl {

	/**
	 * Declares operations only; call order and threading are left to implementations.
	 */
	public abstract void connect();

	public abstract void disconnect();

	/**
	 * Several calls come in pairs, with and without a trailing int. The interface does not fix
	 * what the shorter form targets.
	 */
	public abstract void disconnect(int paramInt);

	public abstract void destroy();

	public abstract boolean isConnected();

	public abstract boolean isConnected(int paramInt);

	public abstract void setAudioBitrate(AudioBitrate paramAudioLevels);

	public abstract void setAudioBitrate(AudioBitrate paramAudioLevels, int paramInt);

	public abstract void applyAudioBitrate(AudioBitrate paramAudioLevels);

	public abstract void applyAudioBitrate(AudioBitrate paramAudioLevels, int paramInt);

	/**
	 * For setFlag, setParameter and setParameterWithValue, the first int selects the setting. No
	 * range is fixed here.
	 */
	public abstract void setFlag(int paramsetAudio, boolean paramBoolean);

	public abstract void setParameter(int paramsetAudio, int paramInt);

	public abstract void setParameterWithValue(int paramsetAudio, int start, int value);

	public abstract void saveOrgPcm(boolean paramBoolean);

	public abstract void setAudioStartTime(long time);

	public abstract void setNtpSyncListener(NtpSyncListener paramNtpSyncListener);

	/**
	 * Both timestamps are passed together as one pair.
	 */
	public abstract void setDeviceTime(long ntpTimestamp, long systemTimestamp);

	public abstract void setOnBatteryListener(OnBatteryListener paramOnBatteryListener);

	public abstract void setMusicStatusListener(A2dpStatusListener paramA2dpStatusListener);

	public abstract void setOnExtMicStatusListener(OnExtMicStatusListener paramOnExtMicStatusListener);

	public abstract void setOnJaceStatusListener(OnJackStatusListener paramOnJaceStatusListener);

	/**
	 * The only listener setter here that also takes an int.
	 */
	public abstract void setReadListener(OnReadListener paramOnReadListener, int paramInt);

	public abstract void setOnAnsListener(OnAnsListener paramOnAnsListener);

	public abstract void setOnAgcListener(OnAgcListener paramOnAgcListener);

	public abstract void setOnGainListener(OnGainListener paramOnGainListener);

	public abstract void setOnEQListener(OnEQListener paramOnEQListener);

	public abstract void setOnReverberListener(OnReverberListener paramOnReverberListener);

	public abstract void setOnDevocalListener(OnDevocalListener paramOnDevocalListener);

	public abstract void setOnEffectListener(OnEffectListener paramOnEffectListener);

	public abstract void setOnSwissListener(OnSwissListener paramOnSwissListener);

	public abstract void setSampleRate(int sample);

	public abstract void setChannels(int channels);

	public abstract void setNsMode(int nsMode);

	public abstract void setExtMicAutosel(State state);

	public abstract void setExtMicAutosel(State state, int paramInt);

	public abstract void setRecording(boolean recording);

	public abstract void setMonitorListener(MonitorListener paramMonitorListener);

	public abstract void setErrorReportListener(ErrorReportListener paramErrorReportListener);

	public abstract void setExtraGain(double extraGain, int currentDevice);

	public abstract void enableParameter(int prefParameter, int left);

	/**
	 * The name and address getters have no form without the int.
	 */
	public abstract String getBluetoothName(int paramInt);

	public abstract String getMacAddress(int paramInt);

	public abstract byte[] readPcm();

	public abstract byte[] readPcm(int paramInt);

	public abstract long getPcmTimestamp();

	public abstract long getPcmTimestamp(int paramInt);

	public abstract void setMicActiveBitmap(MicActiveBitmap paramMicActiveBitmap);

	public abstract void setMicActiveBitmap(MicActiveBitmap paramMicActiveBitmap, int paramInt);

	public abstract DeviceInfo getDeviceInfo();

	public abstract DeviceInfo getDeviceInfo(int paramInt);

	public abstract void setEarSetListener(OnEarSetModeListener paramOnEarSetModeListener);

	public abstract void startPreRecording(AudioBitrate paramAudioLevels, int paramInt);

	public abstract void stopPreRecording(AudioBitrate paramAudioLevels, int paramInt);

	public abstract void setLightArrayPatternListener(LightArrayPatternListener paramLightArrayPatternListener);

	// Get device sn
	public abstract String getSn(int currentDevice);

	/**
	 * Takes no argument, unlike DeviceCapabilities.isSabineDevice, which needs a device index.
	 */
	public abstract boolean isSabineDevice();

	// Button event callback interface
	public abstract void setOnButtonEventListener(OnButtonEventListener paramOnButtonEventListener);

	// Start upgrading the device
	public abstract void startUpgrade(String paramString, OnUpgradeListener paramOnUpgradeListener);

	// Start upgrading the device
	public abstract void startUpgrade(String paramString, OnUpgradeListener paramOnUpgradeListener, int paramInt);

	// Stop upgrading the device
	public abstract void stopUpgrade();
}
