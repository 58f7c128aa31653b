/*
 * Contract for one device link: Bluetooth connection and socket state, raw byte writes and frame
 * reads, firmware packet expansion, audio stream settings and the device's identity.
 */
package com.solvifen.swiss.provide.domain;

import android.bluetooth.BluetoothDevice;

import bluetooth.audio.ConnectListener;

import com.solvifen.swiss.provide.listeren.OnReadListener;

import counter.Counter;

import java.io.Serializable;

import packet.CommandDispatcher;

/**
 * 封装设备的一个抽象的逻辑层
 */

public interface IDevice extends Serializable {

    void connect(BluetoothDevice remoteDevice, long timeOut);

    void write(byte[] bytes);

    /**
     * Connecting, connected and socket connected are three separate queries, so an implementation
     * can report each one independently.
     */
    boolean isConnecting();

    void disconnect();

    boolean isConnected();

    void setOnSocketConnectListener(ConnectListener connectListener);

    CommandDispatcher getParserFactory(int device);

    /**
     * Both expand methods take a packet size; only this one is also handed the previous firmware
     * bytes.
     */
    byte[] expandWithRecived(byte[] lastFirmwareFile, int packSize);

    byte[] expandNoRecived(int packSize);

    byte[] readFullFrame();

    int getPos();

    void setPos(int pos);

    void setBleDevice(BluetoothDevice remoteDevice);

    BluetoothDevice getBleDevice();

    Counter getAudioStreamInfo();

    void release();

    DeviceInfo getDeviceInfo();

    void setReadListener(OnReadListener readListener);

    /**
     * Overload of setReadListener that takes the nested bitrate listener type instead of the
     * general read listener.
     */
    void setReadListener(OnReadListener.IBitrateListener iBitrateListener);

    String getMacAddress();

    void setNsMode(int nMode);

    void setExtraGain(double value);

    void setNtpSyncFinished(boolean finished);

    void setChannels(int channels);
    void backUp(byte[] pcms, int offset);

    void setSampleRate(int sampleRate);

    void setAudioStartTime(long deviceTime);

    <T> void setParameter(int type, T value);

    void saveOrgPcm(boolean save);

    boolean isSocketConnected();

    String getBluetoothName();

    String getSn();

    void setSn(String sn);
}
