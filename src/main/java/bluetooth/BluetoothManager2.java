/*
 * Tracks Bluetooth devices that are connected on both the headset and A2DP profiles, and reports
 * each change to a ConnectionCallback. init registers StateReceiver, creates the Handler and
 * builds connectTask, so it must run before startConnect. startConnect tears everything down,
 * broadcasts a cancel-connect hint to peer instances and queues connectTask, which requests both
 * profile proxies. ProfileListener stores the proxies and scans for connected devices once both
 * exist. profilesReady is set by connectTask and cleared by closeProxies; it gates reconnecting
 * and decides which instance yields in the cross-app handshake.
 */
package bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;

import app.report.ConnectBroadcaster;
import app.report.ErrorReporter;
import com.solvifen.swiss.provide.utils.SWLog;
import com.solvifen.swiss.sdk.SDKHelper;

import java.util.ArrayList;
import java.util.List;

public class BluetoothManager2 {

    private final String tag = "BluetoothManager2";
    private BluetoothAdapter adapter;
    private BluetoothHeadset headset;
    private BluetoothA2dp a2dp;

    /**
     * Devices connected on both profiles, kept unique by address. closeProxies empties it without
     * any callback.
     */
    private List<BluetoothDevice> connectedDevices = new ArrayList<>();

    /**
     * True from when connectTask runs until closeProxies. startConnect does nothing while it is
     * set, and the handshake reads it to decide whether to yield the profiles or drop the pending
     * task.
     */
    private volatile boolean profilesReady;

    private StateReceiver receiver;

    private ConnectionCallback callback;


    /**
     * Queued by startConnect after 1000 ms and by onDeviceDisconnected after 50 ms. Stays null
     * when there is no adapter.
     */
    private Runnable connectTask;

    /**
     * Bound to the Looper of the thread that calls init, so every delayed task runs on that
     * thread.
     */
    private Handler handler;

    private ProfileListener serviceListener;


    /**
     * The address check means the headset and A2DP broadcasts for one device produce a single
     * connected callback.
     */
    private void onDeviceConnected(BluetoothDevice device) {
        if (!containsDevice(connectedDevices, device)) {
            SWLog.e(tag, "蓝牙设备连接 connected name = " + device.getName());
            connectedDevices.add(device);
            notifyCallback(true, device);
        }
    }

    /**
     * An unknown address is ignored. When the removed device was the last one tracked, the proxies
     * are closed and connectTask is queued again after 50 ms, so both profiles are requested anew.
     */
    private void onDeviceDisconnected(String address) {
        for (BluetoothDevice device : connectedDevices) {
            if (device.getAddress().equals(address)) {
                SWLog.e(tag, "蓝牙设备断开连接 disconnect name = " + device.getName());
                notifyCallback(false, device);
                ErrorReporter.reportError(100201, "DeviceName : " + device.getName());
                connectedDevices.remove(device);
                if (connectedDevices.isEmpty()) {
                    SWLog.e(tag, "force reconnect");
                    closeProxies();
                    // This path bypasses startConnect, so no cancel-connect broadcast is sent
                    // before the proxies are requested again.
                    handler.postDelayed(connectTask, 50L);
                }
                // The loop must stop right after remove: continuing a for-each over an ArrayList
                // changed inside its body throws ConcurrentModificationException.
                break;
            }
        }
    }

    private void notifyCallback(boolean state, BluetoothDevice device) {
        if (null == callback) {
            return;
        }
        // Connected is reported only for a true state with a real device; disconnectAll passes
        // (false, null) to mean every device went away.
        callback.onConnectionChanged(state && (device != null), device);
    }

    /**
     * Compares by address, so different BluetoothDevice objects for the same hardware match.
     * target must be non-null.
     */
    private static boolean containsDevice(List<BluetoothDevice> devices, BluetoothDevice target) {
        for (BluetoothDevice device : devices) {
            if (device.getAddress().equals(target.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three seconds after each connectTask run, it retries if the adapter is on, has bonded
     * devices and either proxy is still missing. Each retry runs connectTask again, which
     * schedules another check.
     */
    private void scheduleReconnect() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.isEnabled() && !adapter.getBondedDevices().isEmpty()
                        && (headset == null || a2dp == null)) {
                    SWLog.i(tag, "reconnect");
                    // Must be cleared first, because startConnect returns at once while
                    // profilesReady is true.
                    profilesReady = false;
                    startConnect();
                }
            }
        }, 3000L);
    }

    /**
     * A device on the headset proxy counts only if the A2DP proxy also lists it; headset-only
     * devices are just logged.
     */
    private void scanConnectedDevices() {
        if (!adapter.getBondedDevices().isEmpty()) {
            for (BluetoothDevice device : headset.getConnectedDevices()) {
                if (containsDevice(a2dp.getConnectedDevices(), device)) {
                    if (adapter.isDiscovering()) {
                        adapter.cancelDiscovery();
                    }
                    onDeviceConnected(device);
                } else {
                    SWLog.i(tag, "unknown " + device.getName() + ":" + device.getAddress());
                }
            }
        }
    }

    /**
     * With no adapter it returns early, leaving connectTask and serviceListener null.
     */
    private void initAdapter() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            SWLog.e("10002", "Device does not support Bluetooth");
            return;
        }
        serviceListener = new ProfileListener();
        connectTask = new Runnable() {
            @Override
            public void run() {
                profilesReady = true;
                SWLog.i(tag, "get profile proxies");
                // Both requests are asynchronous; each proxy arrives later through
                // ProfileListener.onServiceConnected.
                adapter.getProfileProxy(SDKHelper.getContext(), serviceListener, BluetoothProfile.HEADSET);
                adapter.getProfileProxy(SDKHelper.getContext(), serviceListener, BluetoothProfile.A2DP);
                scheduleReconnect();
            }
        };

    }

    private void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction("action_swiss_other_app_connect");
        intentFilter.addAction("action_swiss_reconnect");
        receiver = new StateReceiver();
        // From API 26 the flags overload with RECEIVER_EXPORTED is used, so broadcasts from other
        // apps, which the handshake relies on, can reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SDKHelper.getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            SDKHelper.getContext().registerReceiver(receiver, intentFilter);
        }
        handler = new Handler();
    }

    /**
     * Clears tracked devices silently, so a caller that needs a callback must notify first, as
     * disconnectAll does.
     */
    private void closeProxies() {
        if (adapter == null) {
            return;
        }
        connectedDevices.clear();
        if (headset != null) {
            SWLog.i(tag, "close Headset proxy");
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            headset = null;
        }
        if (a2dp != null) {
            SWLog.i(tag, "close A2dp proxy");
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
            a2dp = null;
        }
        profilesReady = false;
    }

    protected final class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A missing state extra defaults to disconnected, so the event takes the
                    // removal path.
                    switch (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)) {
                        case BluetoothProfile.STATE_CONNECTED:
                            SWLog.i(tag, "STATE_CONNECTED");

                            // If only one proxy lists the device so far, a later broadcast or
                            // scanConnectedDevices can still add it.
                            if (headset != null && a2dp != null) {
                                if (containsDevice(headset.getConnectedDevices(), device)
                                        && containsDevice(a2dp.getConnectedDevices(), device)) {
                                    onDeviceConnected(device);
                                }
                            }
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            SWLog.i(tag, "STATE_DISCONNECTED");
                            onDeviceDisconnected(device.getAddress());
                            break;
                        default:
                            break;
                    }
                }
                break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_ON:
                            SWLog.i(tag, "STATE_ON");

                            startConnect();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            SWLog.i(tag, "STATE_OFF");
                            disconnectAll();
                            break;
                        default:
                            break;
                    }
                    break;
                // Each handshake message carries its sender's serial number in swiss_intent_key; a
                // message whose key equals this instance's own serial is ignored.
                case "action_swiss_other_app_connect": {
                    String key = intent.getStringExtra("swiss_intent_key");
                    // A missing hint becomes the empty string, which falls to the default branch
                    // and is treated like cancel-connect.
                    String hint = intent.hasExtra("swiss_intent_hint") ? intent.getStringExtra("swiss_intent_hint") : "";
                    // Trace: instance A calls startConnect and broadcasts cancel_connect. B, if
                    // profilesReady, releases its profiles and replies disconnect; otherwise it
                    // drops its queued connectTask. A answers with cancel_connect again and, if
                    // not yet ready, restarts its own connect.
                    switch (hint) {
                        case "swiss_intent_hint_disconnect":
                        case "swiss_intent_hint_connect":
                            if (SDKHelper.getSerialNumber().equals(key)) {
                                // 自己发送的
                                return;
                            }
                            SWLog.i(tag, key + " answer INTENT_HINT_CANCEL_CONNECT");
                            ConnectBroadcaster.sendConnectBroadcast("swiss_intent_hint_cancel_connect");
                            if (!profilesReady) {
                                startConnect();
                            }
                            break;
                        case "swiss_intent_hint_cancel_connect":
                        default:
                            if (SDKHelper.getSerialNumber().equals(key)) {
                                // 自己发送的
                                return;
                            }
                            if (profilesReady) {
                                disconnectAll();
                                SWLog.i(tag, key + " confirm INTENT_HINT_DISCONNECT");
                                ConnectBroadcaster.sendConnectBroadcast("swiss_intent_hint_disconnect");
                                return;
                            }
                            // 移除我方连接任务
                            SWLog.i(tag, key + " remove connect task");
                            // This instance does not hold the profiles, so only its queued
                            // connectTask is dropped, before any proxy is requested.
                            handler.removeCallbacks(connectTask);
                            break;
                    }
                }
                break;
                // Acts only on its own serial. The hint is used as a device address and runs the
                // normal disconnect path, including the forced reconnect when the list becomes
                // empty.
                case "action_swiss_reconnect": {
                    String key = intent.getStringExtra("swiss_intent_key");
                    if (SDKHelper.getSerialNumber().equals(key)) {
                        onDeviceDisconnected(intent.getStringExtra("swiss_intent_hint"));
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    private class ProfileListener implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            switch (profile) {
                case BluetoothProfile.HEADSET:
                    SWLog.i(tag, "Headset connected");
                    headset = (BluetoothHeadset) proxy;
                    break;
                case BluetoothProfile.A2DP:
                    SWLog.i(tag, "A2dp connected");
                    a2dp = (BluetoothA2dp) proxy;
                    break;
                default:
                    break;
            }
            // Proxies can arrive in either order, so the scan waits for whichever arrives second.
            if (headset != null && a2dp != null) {
                scanConnectedDevices();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // The proxy is nulled without closing it; connected broadcasts then fail the
            // both-proxies check until both proxies are obtained again.
            switch (profile) {
                case BluetoothProfile.HEADSET:
                    SWLog.i(tag, "Headset disconnected");
                    headset = null;
                    break;
                case BluetoothProfile.A2DP:
                    SWLog.i(tag, "A2dp disconnected");
                    a2dp = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends one (false, null) callback only if any device was tracked, then closes the proxies.
     */
    public void disconnectAll() {
        if (!connectedDevices.isEmpty()) {
            SWLog.e(tag, "蓝牙全部断开");
            notifyCallback(false, null);
        }
        closeProxies();
    }

    public void setCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    public void startConnect() {
        if (profilesReady) {
            return;
        }
        handler.removeCallbacks(connectTask);
        disconnectAll();
        SWLog.i(tag, SDKHelper.getSerialNumber() + " ask INTENT_HINT_CANCEL_CONNECT");
        ConnectBroadcaster.sendConnectBroadcast("swiss_intent_hint_cancel_connect");
        // The 1000 ms delay gives peers that receive the broadcast time to release their profiles
        // or drop their queued task before this instance requests proxies.
        handler.postDelayed(connectTask, 1000);
    }

    /**
     * registerStateReceiver runs first because it creates the handler that startConnect uses.
     */
    public void init() {
        registerStateReceiver();
        initAdapter();
    }
}
