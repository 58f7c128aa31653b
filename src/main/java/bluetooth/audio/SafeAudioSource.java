/*
 * Forwards every AudioSource call to a BluetoothAudioSource held in a field, first checking that
 * field with MathUtils.isNotNull. When the check fails, readFrame gives null, the name is an empty
 * string and isConnected is false. In that case writes, connects, disconnects and listener
 * registration do nothing.
 */
package bluetooth.audio;

import android.bluetooth.BluetoothDevice;

import app.report.MathUtils;

import com.solvifen.swiss.provide.domain.AudioFrame;

public class SafeAudioSource implements AudioSource {

    private AudioSource delegate = new BluetoothAudioSource();

    @Override
    public AudioFrame readFrame() {
        return MathUtils.isNotNull(delegate) ? delegate.readFrame() : null;
    }

    @Override
    public void writeData(byte[] data, boolean queue) {
        if (MathUtils.isNotNull(delegate))
            delegate.writeData(data, queue);
    }

    @Override
    public void connect(BluetoothDevice device, long deviceTime) {
        if (MathUtils.isNotNull(delegate))
            delegate.connect(device, deviceTime);
    }

    @Override
    public void disconnect() {
        if (MathUtils.isNotNull(delegate))
            delegate.disconnect();
    }

    @Override
    public String getBluetoothName() {
        return MathUtils.isNotNull(delegate) ? delegate.getBluetoothName() : "";
    }

    @Override
    public boolean isConnected() {
        return MathUtils.isNotNull(delegate) && delegate.isConnected();
    }

    @Override
    public void setOnSocketConnectListener(ConnectListener connectListener) {
        if (MathUtils.isNotNull(delegate))
            delegate.setOnSocketConnectListener(connectListener);
    }
}
