/*
 * Callback telling whether the socket link went up or down, with a reason code.
 */
package bluetooth.audio;

public interface ConnectListener {
    void onConnectChanged(boolean connected, int reason);
}
