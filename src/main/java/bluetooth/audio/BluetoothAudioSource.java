/*
 * Reads length-prefixed audio frames from a SocketConnection, stamps each with a device time and a
 * host time, and drives connection setup through a task on TaskScheduler. connect only records the
 * device and sets a pending flag. The scheduled task performs the blocking socket connect, and
 * disconnect clears that flag and closes the socket. Writes, link state and listener registration
 * pass straight through to the socket.
 */
package bluetooth.audio;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import app.connection.DeviceManagerImpl;
import app.io.TaskScheduler;
import app.report.ByteUtils;

import com.solvifen.swiss.provide.domain.AudioFrame;

import java.lang.reflect.Method;

public class BluetoothAudioSource implements AudioSource {

    private SocketConnection socket = new SocketConnection();
    private BluetoothDevice device;
    /**
     * Pending-connect flag, set by connect and cleared by the scheduled task or by disconnect; the
     * socket's own state is what isConnected reports.
     */
    private volatile boolean connected;

    @Override
    public AudioFrame readFrame() {
        if (socket == null)
            return null;

        AudioFrame frame = new AudioFrame();
        byte[] header = new byte[4];

        int bytesRead = socket.readBytes(header, 0);
        // A frame is accepted only if all four header bytes arrived and it starts with 0xFF 0x5A;
        // bytes 2–3 give the total frame length, header included.
        if (bytesRead == 4 && (header[0] & 0xFF) == 0xFF && (header[1] & 0xFF) == 0x5A) {
            frame.setDeviceTime(DeviceManagerImpl.deviceTimeBase);
            // Host time is elapsed realtime minus DeviceManagerImpl.deviceTimeDelta, divided by
            // 1000 to turn nanoseconds into microseconds.
            frame.setHostTime((SystemClock.elapsedRealtimeNanos() - DeviceManagerImpl.deviceTimeDelta) / 1000);

            int dataLen = ByteUtils.readInt(header, 2, 3);
            if (dataLen >= 4) {
                byte[] frameData = new byte[dataLen];
                System.arraycopy(header, 0, frameData, 0, 4);

                // Fills the rest after the copied header, e.g. dataLen 20 reads 16 bytes and
                // returns 16; with dataLen 4 nothing is requested, readBytes returns 0 and the
                // frame is dropped.
                int payloadRead = socket.readBytes(frameData, 4);

                // Frames shorter than 13 bytes, or without 0x53 at both index 11 and index 12, are
                // discarded.
                if (payloadRead > 0 && dataLen >= 13 && (frameData[11] & 0xFF) == 0x53 && (frameData[12] & 0xFF) == 0x53) {
                    frame.setFrameData(frameData);
                    return frame;
                }
            }
        }

        return null;
    }

    @Override
    public void writeData(byte[] data, boolean queue) {
        if (socket != null)
            socket.writeData(data, queue);
    }

    @Override
    public void connect(BluetoothDevice device, long deviceTime) {
        if (socket == null)
            return;

        if (device != null)
            this.device = device;

        connected = true;

        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                // A disconnect made before the task runs clears the flag, so the connect attempt
                // is skipped.
                if (BluetoothAudioSource.this.device != null && connected) {
                    connected = false;
                    socket.connectDevice(BluetoothAudioSource.this.device);
                }
            }
        }, deviceTime);
    }

    @Override
    public void disconnect() {
        connected = false;
        if (socket != null)
            socket.closeSocket();
    }

    @Override
    public String getBluetoothName() {
        if (device != null) {
            try {
                // Reads the alias by reflection on getAlias; if that call fails or returns null
                // the device name is used, and an empty string is returned when no device has been
                // set.
                Method method = device.getClass().getMethod("getAlias");
                Object result = method.invoke(device);
                if (result != null)
                    return result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return device.getName();
        }

        return "";
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isSocketConnected();
    }

    @Override
    public void setOnSocketConnectListener(ConnectListener connectListener) {
        if (socket != null)
            socket.setConnectListener(connectListener);
    }
}
