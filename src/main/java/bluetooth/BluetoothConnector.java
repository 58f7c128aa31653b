/*
 * Adapts the Connector interface onto one BluetoothManager2. init must run before connect, because
 * the manager's handler and connect task are created there.
 */
package bluetooth;

public class BluetoothConnector implements Connector {

    private BluetoothManager2 manager = new BluetoothManager2();

    @Override
    public void init() {
        if (null == manager) {
            return;
        }
        manager.init();
    }

    @Override
    public void setCallback(ConnectionCallback callback) {
        if (null == manager) {
            return;
        }
        manager.setCallback(callback);
    }

    @Override
    public void connect() {
        if (null == manager) {
            return;
        }
        manager.startConnect();
    }

    @Override
    public void disconnect() {
        if (null == manager) {
            return;
        }
        manager.disconnectAll();
    }
}
