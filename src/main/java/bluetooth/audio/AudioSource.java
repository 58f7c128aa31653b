/*
 * Contract for a Bluetooth audio link: connect to a device, read framed audio, write data, report
 * the name and link state, and notify a listener of connection changes.
 */
package bluetooth.audio;

import android.bluetooth.BluetoothDevice;

import com.solvifen.swiss.provide.domain.AudioFrame;

public interface AudioSource {

    AudioFrame readFrame();

    void writeData(byte[] data, boolean queue);

    void connect(BluetoothDevice device, long deviceTime);

    void disconnect();

    String getBluetoothName();

    boolean isConnected();

    void setOnSocketConnectListener(ConnectListener connectListener);
}
