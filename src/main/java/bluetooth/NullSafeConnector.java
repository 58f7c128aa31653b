/*
 * Forwards each Connector call to its own BluetoothConnector, skipping the call when
 * MathUtils.isNotNull rejects the delegate.
 */
package bluetooth;

import app.report.MathUtils;

/**
 * 空安全包装类：
 * - 仅在 delegate 非空时转发调用
 */
public class NullSafeConnector implements Connector {
    /**
     * Created at construction, so the call chain runs NullSafeConnector, then BluetoothConnector,
     * then BluetoothManager2.
     */
    private Connector delegate = new BluetoothConnector();

    @Override
    public void init() {
        if (MathUtils.isNotNull(delegate)) {
            delegate.init();
        }
    }

    @Override
    public void setCallback(ConnectionCallback callback) {
        if (MathUtils.isNotNull(delegate)) {
            delegate.setCallback(callback);
        }
    }

    @Override
    public void connect() {
        if (MathUtils.isNotNull(delegate)) {
            delegate.connect();
        }
    }

    @Override
    public void disconnect() {
        if (MathUtils.isNotNull(delegate)) {
            delegate.disconnect();
        }
    }
}
