/*
 * Declares the calls used to drive a connected audio device: connecting and disconnecting, audio
 * bitrate and format, numbered parameters and flags, PCM reads with timestamps, identity queries,
 * firmware upgrade, and listener registration for reports coming back from the device. Many
 * operations come as a pair of overloads, one taking an int channel to address a single connection
 * and one without it, which leaves the choice of connection to the implementation.
 */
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

	public abstract void connect();

	public abstract void disconnect();

	public abstract void disconnect(int channel);

	public abstract void destroy();

	public abstract boolean isConnected();

	public abstract boolean isConnected(int channel);

	public abstract void setAudioBitrate(AudioBitrate bitrate);

	public abstract void setAudioBitrate(AudioBitrate bitrate, int channel);

	public abstract void applyAudioBitrate(AudioBitrate bitrate);

	public abstract void applyAudioBitrate(AudioBitrate bitrate, int channel);

	/**
	 * Flags and parameters are addressed by an int type code. The interface itself puts no limit
	 * on the codes or their values.
	 */
	public abstract void setFlag(int type, boolean flag);

	public abstract void setParameter(int type, int value);

	/**
	 * Takes a start position in addition to the type and value that setParameter takes.
	 */
	public abstract void setParameterWithValue(int type, int start, int value);

	public abstract void saveOrgPcm(boolean save);

	public abstract void setAudioStartTime(long time);

	public abstract void setNtpSyncListener(NtpSyncListener listener);

	/**
	 * Receives an NTP timestamp and a system timestamp together as one call.
	 */
	public abstract void setDeviceTime(long ntpTimestamp, long systemTimestamp);

	public abstract void setOnBatteryListener(OnBatteryListener listener);

	public abstract void setMusicStatusListener(A2dpStatusListener listener);

	public abstract void setOnExtMicStatusListener(OnExtMicStatusListener listener);

	public abstract void setOnJaceStatusListener(OnJackStatusListener listener);

	/**
	 * Unlike the other listener setters, this one is bound to a channel.
	 */
	public abstract void setReadListener(OnReadListener listener, int channel);

	public abstract void setOnAnsListener(OnAnsListener listener);

	public abstract void setOnAgcListener(OnAgcListener listener);

	public abstract void setOnGainListener(OnGainListener listener);

	public abstract void setOnEQListener(OnEQListener listener);

	public abstract void setOnReverberListener(OnReverberListener listener);

	public abstract void setOnDevocalListener(OnDevocalListener listener);

	public abstract void setOnEffectListener(OnEffectListener listener);

	public abstract void setOnSwissListener(OnSwissListener listener);

	public abstract void setSampleRate(int sample);

	public abstract void setChannels(int channels);

	public abstract void setNsMode(int nsMode);

	public abstract void setExtMicAutosel(State state);

	public abstract void setExtMicAutosel(State state, int channel);

	public abstract void setRecording(boolean recording);

	public abstract void setMonitorListener(MonitorListener listener);

	public abstract void setErrorReportListener(ErrorReportListener listener);

	/**
	 * Addresses the device through currentDevice, the same parameter name getSn uses, rather than
	 * through channel.
	 */
	public abstract void setExtraGain(double extraGain, int currentDevice);

	public abstract void enableParameter(int prefParameter, int left);

	public abstract String getBluetoothName(int channel);

	public abstract String getMacAddress(int channel);

	/**
	 * The no-argument and channel forms of readPcm and getPcmTimestamp mirror each other.
	 */
	public abstract byte[] readPcm();

	public abstract byte[] readPcm(int channel);

	public abstract long getPcmTimestamp();

	public abstract long getPcmTimestamp(int channel);

	public abstract void setMicActiveBitmap(MicActiveBitmap bitmap);

	public abstract void setMicActiveBitmap(MicActiveBitmap bitmap, int channel);

	public abstract DeviceInfo getDeviceInfo();

	public abstract DeviceInfo getDeviceInfo(int channel);

	public abstract void setEarSetListener(OnEarSetModeListener listener);

	/**
	 * Both start and stop take the bitrate as well as the channel.
	 */
	public abstract void startPreRecording(AudioBitrate bitrate, int channel);

	public abstract void stopPreRecording(AudioBitrate bitrate, int channel);

	public abstract void setLightArrayPatternListener(LightArrayPatternListener listener);

	// Get device sn
	public abstract String getSn(int currentDevice);

	/**
	 * Takes no device index, unlike DeviceCapabilities.isSabineDevice(int).
	 */
	public abstract boolean isSabineDevice();

	// Button event callback interface
	public abstract void setOnButtonEventListener(OnButtonEventListener listener);

	// Start upgrading the device
	public abstract void startUpgrade(String path, OnUpgradeListener listener);

	// Start upgrading the device
	public abstract void startUpgrade(String path, OnUpgradeListener listener, int channel);

	// Stop upgrading the device
	public abstract void stopUpgrade();
}
