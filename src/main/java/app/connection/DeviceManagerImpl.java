/*
 * Keeps a list of device slots, created by init as positions 0 and 1, and routes each per-position
 * call to the slot at that position, mostly only when that slot's socket is connected. Bluetooth
 * connector events become connect or disconnect calls on a matching slot. Socket events from each
 * device pass through socketListener, which prunes and renumbers the list before notifying the
 * ConnectListener given to init. Calls without a position resolve one through findActiveIndex, and
 * a few methods fall back to slot 0 instead of doing nothing.
 */
package app.connection;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.domain.IDevice;
import com.solvifen.swiss.provide.domain.SmartMikeDevice;
import com.solvifen.swiss.provide.listeren.OnReadListener;

import bluetooth.Connector;
import bluetooth.ConnectionCallback;
import bluetooth.NullSafeConnector;

import bluetooth.audio.ConnectListener;

import counter.Counter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import packet.CommandDispatcher;

final public class DeviceManagerImpl implements DeviceManager {

    /**
     * Static, so every instance shares the last values given to setDeviceTime.
     */
    public static long deviceTimeBase;
    public static long deviceTimeDelta;

    private Connector connector;

    private ConnectListener listener;
    /**
     * Copy-on-write, so the for-each loops below run over a snapshot even when socketListener
     * removes an entry during an event.
     */
    private List<IDevice> devices = new CopyOnWriteArrayList<>();

    public static final int DEFAULT_POS = 0;

    @Override
    public void setSampleRateAt(final int sampleRate, final int pos) {
        // Does nothing unless the slot exists and its socket is connected; most per-position
        // methods start with this guard.
        if (!isConnectedAt(pos, devices)) return;
        devices.get(pos).setSampleRate(sampleRate);
    }

    @Override
    public void setSampleRate(final int sampleRate) {
        setSampleRateAt(sampleRate, findActiveIndex(devices));
    }

    @Override
    public <T> void setParameterAt(int type, T value, int pos) {
        IDevice device;
        if (isConnectedAt(pos, devices)) {
            device = this.devices.get(pos);
        } else {
            if (devices.isEmpty()) {
                return;
            }
            // When the requested slot is not connected, types 3, 4 and 11 are dropped, while any
            // other type falls back to slot 0 whether or not slot 0 is connected.
            if (type == 4 || type == 3 || type == 11) {
                return;
            }
            device = this.devices.get(0);
        }
        device.setParameter(type, value);
    }

    @Override
    public void connect(long timeout) {
        // connector is null until init runs, so this is a no-op before then.
        if (connector != null) {
            connector.connect();
        }

    }

    @Override
    public <T> void setParameterForDevice(IDevice device, int type, T value) {
        int pos = -1;
        // Needs a non-null device. Matching uses equals against the slots 0 and 1 that exist.
        if (!devices.isEmpty() && device.equals(devices.get(0))) {
            pos = 0;
        } else if (devices.size() > 1 && device.equals(devices.get(1))) {
            pos = 1;
        }

        // A device that matches neither slot is ignored.
        if (pos == -1) {
            return;
        }

        setParameterAt(type, value, pos);
    }


    @Override
    public void setSnAt(String sn, int pos) {
        if (!isConnectedAt(pos, devices)) return;
        devices.get(pos).setSn(sn);
    }

    @Override
    public void init(final ConnectListener connectListener, final Handler mainHandler, final Handler timeHandler) {
        this.listener = connectListener;
        connector = new NullSafeConnector();

        // Only missing slots are created, so calling it again keeps the existing devices.
        if (devices.isEmpty()) {
            devices.add(new SmartMikeDevice(mainHandler, timeHandler, 0));
        }
        if (devices.size() < 2) {
            devices.add(new SmartMikeDevice(mainHandler, timeHandler, 1));
        }

        connector.init();
        connector.setCallback(new ConnectionCallback() {
            @Override
            public void onConnectionChanged(boolean connected, BluetoothDevice target) {
                // A null target disconnects both slots.
                if (target == null) {
                    disconnect(0);
                    disconnect(1);
                } else {

                    if (devices != null) {
                        // Scans slots 0 and 1 in order, and the breaks limit each event to at most
                        // one slot.
                        for (int i = 0; i < 2; i++) {
                            if (i >= devices.size()) {
                                devices.add(new SmartMikeDevice(mainHandler, timeHandler, i));
                            }
                            IDevice device = devices.get(i);
                            if (device == null) {
                                device = new SmartMikeDevice(mainHandler, timeHandler, i);
                            }
                            device.setOnSocketConnectListener(socketListener);
                            // On a disconnect event, the first slot bound to the target's address
                            // is disconnected.
                            if (!connected && device.getBleDevice() != null && target.getAddress().equals(device.getBleDevice().getAddress())) {
                                disconnect(i);
                                break;
                            } else if (connected
                                    && (device.getBleDevice() == null || !target.getAddress().equals(device.getBleDevice().getAddress()))
                                    && !device.isSocketConnected() && !device.isConnecting()) {

                                // On a connect event, the first slot that is not bound to that
                                // address and is neither socket-connected nor connecting starts
                                // connecting, with timeout 1500. Example: if slot 0 is connected
                                // and slot 1 is idle, slot 1 gets the target.
                                device.connect(target, 1500);
                                break;
                            }
                        }
                    }

                }
            }

        });

        // Attaches socketListener to both slots so that their socket events reach the pruning
        // logic below.
        devices.get(0).setOnSocketConnectListener(socketListener);
        devices.get(1).setOnSocketConnectListener(socketListener);

    }

    // Drops a disconnected device, renumbers the rest, then forwards the event
    private ConnectListener socketListener = new ConnectListener() {
        @Override
        public void onConnectChanged(boolean connected, final int pos) {
            if (!connected) {
                devices.remove(pos);

                // Renumbering keeps each device's pos equal to its index. For example, if slot 0
                // drops, the former slot 1 becomes pos 0.
                for (int i = 0; i < devices.size(); i++) {
                    IDevice device = devices.get(i);
                    device.setPos(i);
                }
            }

            // The pos as it was before removal is forwarded to the listener given to init.
            listener.onConnectChanged(connected, pos);
        }
    };

    @Override
    public void setNtpSyncFinishedAt(boolean sync, int pos) {
        if (!isConnectedAt(pos, devices)) return;
        devices.get(pos).setNtpSyncFinished(sync);
    }

    @Override
    public void writeAt(byte[] command, int pos) {
        if (!isConnectedAt(pos, devices)) return;
        devices.get(pos).write(command);
    }

    @Override
    public boolean isDeviceConnected(int pos) {
        if (!isConnectedAt(pos, devices)) return false;
        if (devices.size() == 1 && pos == 1) {
            return false;
        }
        return devices.get(pos).isSocketConnected();
    }

    // Index 1 only when the first device is not connected and the second one is
    private int findActiveIndex(List<IDevice> devices) {
        // A null or empty list yields 0, which callers then reject through isConnectedAt.
        if (devices == null || devices.size() == 0) {
            return 0;
        }
        if (devices.get(0).isSocketConnected()) {
            return 0;
        } else if (devices.size() >= 2 && devices.get(1).isSocketConnected()) {
            return 1;
        }
        return 0;
    }

    @Override
    public byte[] readFrame() {
        int pos = findActiveIndex(devices);
        return readFrameAt(pos);
    }

    public void setChannelsAt(int channels, int pos) {
        if (!isConnectedAt(pos, devices)) return;
        devices.get(pos).setChannels(channels);
    }

    @Override
    public byte[] readFullFrameAt(int pos) {
        if (!isConnectedAt(pos, devices)) return null;
        return devices.get(pos).readFullFrame();
    }

    private boolean isConnectedAt(int pos, List<IDevice> devices) {
        // pos must not be negative. A pos past the end, or a slot whose socket is not connected,
        // gives false.
        return devices != null && pos < devices.size() && devices.get(pos).isSocketConnected();
    }

    @Override
    public IDevice getDevice(int pos) {
        IDevice device;
        // Falls back to slot 0 even when slot 0 itself is not connected; returns null only when
        // the list is empty.
        if (isConnectedAt(pos, devices)) {
            device = this.devices.get(pos);
        } else {
            if (devices.isEmpty()) {
                return null;
            }
            device = this.devices.get(0);
        }

        return device;
    }

    @Override
    public byte[] readFrameAt(int pos) {
        if (!isConnectedAt(pos, devices)) return null;
        // readFullFrameAt repeats the same connection check.
        return readFullFrameAt(pos);
    }

    @Override
    public void disconnect() {
        // Uses the connector that init creates.
        connector.disconnect();
    }

    @Override
    public void disconnect(int pos) {
        IDevice device;
        // A pos with no slot disconnects slot 0 instead.
        if (pos < devices.size()) {
            device = this.devices.get(pos);
        } else {
            if (devices.isEmpty()) {
                return;
            }
            device = this.devices.get(0);
        }

        device.disconnect();
    }

    @Override
    public Counter getAudioStreamInfoAt(int pos) {
        if (!isConnectedAt(pos, devices)) return null;
        return devices.get(pos).getAudioStreamInfo();
    }

    public void releaseAt(int pos) {
        if (!isConnectedAt(pos, devices)) return;
        devices.get(pos).release();
    }

    @Override
    public String getBluetoothName(int pos) {
        // Text getters return an empty string, not null, for a slot that is not connected.
        if (!isConnectedAt(pos, devices)) return "";
        return devices.get(pos).getBluetoothName();
    }

    @Override
    public DeviceInfo getDeviceInfo(int pos) {
        IDevice device;
        if (isConnectedAt(pos, devices)) {
            device = this.devices.get(pos);
        } else {
            if (devices.isEmpty()) {
                return null;
            }
            device = this.devices.get(0);
        }

        return device.getDeviceInfo();
    }

    @Override
    public String getMacAddress(int pos) {
        if (!isConnectedAt(pos, devices)) return "";
        return devices.get(pos).getMacAddress();
    }

    @Override
    public CommandDispatcher getParserFactory(int pos) {
        if (!isConnectedAt(pos, devices)) return null;
        // The position is passed on to the device as well.
        return devices.get(pos).getParserFactory(pos);
    }

    @Override
    public String getSn(int pos) {
        if (!isConnectedAt(pos, devices)) return "";
        return devices.get(pos).getSn();
    }

    @Override
    public boolean isConnected() {
        // True if either slot passes both the socket check and the device's own isConnected.
        return isConnected(0) || isConnected(1);
    }

    @Override
    public boolean isConnected(int pos) {
        if (!isConnectedAt(pos, devices)) return false;
        return devices.get(pos).isConnected();
    }

    @Override
    public boolean isSocketConnected() {
        return isDeviceConnected(0) || isDeviceConnected(1);
    }

    @Override
    public void release() {
        // Releases only the slot that findActiveIndex picks, and only when that slot is connected.
        int pos = findActiveIndex(devices);
        releaseAt(pos);
    }

    @Override
    public void saveOrgPcm(boolean saveOrgPcm) {
        // Applied to every slot, connected or not; setNsMode does the same.
        for (IDevice device : devices) {
            device.saveOrgPcm(saveOrgPcm);
        }
    }

    @Override
    public void setAudioStartTime(long startTime) {
        for (IDevice device : devices) {
            if (device != null) {
                device.setAudioStartTime(startTime);
            }
        }
    }

    @Override
    public void setChannels(final int channels) {
        setChannelsAt(channels, findActiveIndex(devices));
    }

    @Override
    public void setDeviceTime(long deviceTimeBase, long deviceTimeDelta) {
        DeviceManagerImpl.deviceTimeBase = deviceTimeBase;
        DeviceManagerImpl.deviceTimeDelta = deviceTimeDelta;
    }

    // extraGain is in dB and is converted to a linear factor
    @Override
    public void setExtraGain(double extraGain, int pos) {
        // Example: 20 dB gives 10, 0 dB gives 1, and -6 dB gives about 0.5.
        double gain = Math.pow(10, extraGain / 20.0);

        IDevice device;
        if (isConnectedAt(pos, devices)) {
            device = this.devices.get(pos);
        } else {
            // Uses the same fallback to slot 0 as setParameterAt, with no types excluded.
            if (devices.isEmpty()) {
                return;
            }
            device = this.devices.get(0);
        }

        device.setExtraGain(gain);
    }

    @Override
    public void setNsMode(int mode) {
        for (IDevice device : devices) {
            device.setNsMode(mode);
        }
    }

    @Override
    public void setReadListener(final OnReadListener listener, final int pos) {
        if (!isConnectedAt(pos, this.devices)) {
            return;
        } else {
            this.devices.get(pos).setReadListener(listener);
        }
    }

}
