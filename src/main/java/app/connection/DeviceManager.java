/*
 * Declares the contract for handling audio devices addressed by position. It covers connecting and
 * disconnecting, per-position settings, reading audio frames, writing commands, and querying
 * identity and state. Methods without a position act on one chosen device or on all of them, as
 * the implementation decides. init supplies the connection listener and the two handlers.
 */
package app.connection;

import android.os.Handler;

import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.domain.IDevice;
import com.solvifen.swiss.provide.listeren.OnReadListener;

import bluetooth.audio.ConnectListener;

import counter.Counter;

import packet.CommandDispatcher;

public interface DeviceManager {

    /**
     * In DeviceManagerImpl, connect does nothing until init has created the connector.
     */
    void connect(long timeout);

    void disconnect();
    void disconnect(int pos);

    <T> void setParameterAt(int type, T value, int pos);

    <T> void setParameterForDevice(IDevice device, int type, T value);

    void setSnAt(String sn, int pos);

    void setSampleRateAt(int sampleRate, int pos);

    void setExtraGain(double extraGain, int pos);

    void setChannels(int channels);

    void setNsMode(int mode);
    void saveOrgPcm(boolean save);

    /**
     * In DeviceManagerImpl, init creates the connector and fills device slots 0 and 1.
     */
    void init(ConnectListener connectListener, Handler mainHandler, Handler timeHandler);

    void setNtpSyncFinishedAt(boolean sync, int pos);

    void setDeviceTime(long deviceTimeBase, long deviceTimeDelta);

    void release();

    boolean isDeviceConnected(int pos);

    Counter getAudioStreamInfoAt(int pos);

    DeviceInfo getDeviceInfo(int pos);

    void writeAt(byte[] data, int pos);

    /**
     * Reads from the position the implementation picks, rather than from a given one.
     */
    byte[] readFrame();

    byte[] readFrameAt(int pos);
    byte[] readFullFrameAt(int pos);

    String getBluetoothName(int pos);

    String getMacAddress(int pos);

    String getSn(int pos);

    boolean isConnected();
    boolean isConnected(int pos);

    boolean isSocketConnected();

    public IDevice getDevice(int pos);

    void setReadListener(OnReadListener readListener, int pos);

    void setAudioStartTime(long timestamp);

    CommandDispatcher getParserFactory(int pos);

    void setSampleRate(int sampleRate);
}
