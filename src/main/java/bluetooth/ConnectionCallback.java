/*
 * Listener; false with a null device means everything disconnected.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;

public interface ConnectionCallback {

    void onConnectionChanged(boolean isConnected, BluetoothDevice device);

}
