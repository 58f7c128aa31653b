/*
 * Owns one RFCOMM socket to a device. connectDevice opens it with SdkConfig.sppUuid and gets its
 * streams, readBytes pulls exact byte counts from it, and writeData sends either at once or
 * through a queue. After a successful connect, a writeLoop task drains the queue until closeSocket
 * clears the socket or its streams. The connected flag, set through onConnectResult, gates reading
 * and is reported to the registered listener. Read and write failures broadcast a reconnect
 * request for the device address rather than closing the socket here.
 */
package bluetooth.audio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.device.AbstractSwissDevice;
import app.io.TaskScheduler;
import app.report.ConnectBroadcaster;
import app.report.ErrorReporter;
import app.report.StreamUtils;

import com.solvifen.swiss.provide.utils.SWLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import sdk.config.SdkConfig;

public class SocketConnection {

    private final String tag = "SocketConnection";
    private volatile BluetoothSocket socket;
    protected InputStream input;
    protected volatile OutputStream output;
    /**
     * Set while connectDevice runs, so a second call returns at once; onConnectResult clears it.
     */
    private boolean connecting = false;
    private String address; //mac

    /**
     * Holds queued writes across connections; closeSocket leaves it untouched, so data still
     * queued goes out after the next connect.
     */
    private Queue<byte[]> writeQueue = new LinkedBlockingQueue<>();
    private ConnectListener listener;


    /**
     * Set only by onConnectResult; readBytes stops waiting or reading once it is false.
     */
    private boolean connected =false;

    // Returns the requested byte count once data arrived, 0 if nothing was requested, -1 on timeout or error.
    protected final int readBytes(byte[] buffer, int startIndex) {
        int totalRead = buffer.length;
        // startPos records how many bytes were requested, e.g. a 20-byte buffer starting at index
        // 4 gives 16.
        int startPos = totalRead - startIndex;
        if (startIndex >= totalRead)
            return 0;

        // Waits for the first data at most 10 times, sleeping 10 ms each time, so about 100 ms in
        // all; an interrupted sleep does not use up an attempt.
        int attempts = 10;
        try {
            while (attempts > 0 && connected) {
                if (input.available() > 0) {
                    // Once data is available, keeps reading until the buffer is full, a read
                    // returns no bytes, or the link is marked down; a partial fill yields -1.
                    do {
                        int bytesRead = input.read(buffer, startIndex, totalRead - startIndex);
                        if (bytesRead <= 0)
                            break;

                        startIndex += bytesRead;
                    } while (connected && startIndex < totalRead);

                    return startIndex < totalRead ? -1 : startPos;
                }

                try {
                    Thread.sleep(10L);
                    --attempts;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // A stream failure is reported, and a reconnect broadcast for the address asks for
            // recovery; the socket itself stays open.
            SWLog.e("readbuffer", "readdata error len:  " + e.getMessage() + " " + System.currentTimeMillis());
            ErrorReporter.reportError(100402, e.toString());
            ConnectBroadcaster.sendReconnectBroadcast(address);
            e.printStackTrace();
        }

        return -1;
    }

    protected void closeSocket() {
        // The listener hears of the drop before the streams close; nulling the fields afterwards
        // also ends writeLoop on its next check.
        onConnectResult(false);

        StreamUtils.closeQuietly(socket);
        StreamUtils.closeQuietly(input);
        StreamUtils.closeQuietly(output);

        this.socket = null;
        this.input = null;
        this.output = null;
    }

    private void onConnectResult(boolean result) {
        SWLog.e(tag, "setConnectBack: connstate === " + result);
        connected = result;
        connecting = false;
        if (listener != null) {
            // The reason passed to the listener is always 0 here.
            listener.onConnectChanged(result, 0);
        }
    }

    protected final void connectDevice(BluetoothDevice device) {
        if (device == null)
            return;
        
        SWLog.e(tag, "connectDevice: " + device.getName());
        // A connect already underway turns further calls into no-ops; every outcome below goes
        // through onConnectResult, which clears the flag.
        if (connecting)
            return;

        connecting = true;
        try {
            this.address = device.getAddress();
            SWLog.e(tag, "connectDevice: " + address);
            this.socket = device.createRfcommSocketToServiceRecord(SdkConfig.sppUuid);
            SWLog.i(tag, "create socket");
        } catch (Exception e) {
            e.printStackTrace();
            if (socket != null) {
                StreamUtils.closeQuietly(this.socket);
            }
            onConnectResult(false);
            return;
        }

        try {
            SWLog.e(tag, "创建socket连接 : " + device.getName());
            // Blocks until the RFCOMM link is up or fails; on failure the socket is closed and
            // false is reported.
            this.socket.connect();
            SWLog.i(tag, "socket connect");
        } catch (Exception e) {
            SWLog.e(tag, "创建socket连接失败 : " + e.toString());
            ErrorReporter.reportError(100103, e.toString());
            e.printStackTrace();
            StreamUtils.closeQuietly(socket);
            onConnectResult(false);
            return;
        }

        try {
            SWLog.e(tag, "获取socket输入输出流");
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
        } catch (IOException e) {
            SWLog.e(tag, "获取socket输入输出流失败 ： " + e.toString());
            ErrorReporter.reportError(100106, e.toString());
            e.printStackTrace();
            closeSocket();
            return;
        }

        // Readers and the listener see the link as up only after both streams exist; the write
        // loop starts after that.
        onConnectResult(true);
        TaskScheduler.getInstance().execute(writeLoop);
    }

    protected void setConnectListener(ConnectListener listener) {
        this.listener = listener;
    }

    protected void writeData(byte[] data, boolean queue) {
        // Queued data is sent by writeLoop; otherwise it is written on the caller's thread, and a
        // short write triggers a reconnect broadcast.
        if (writeQueue != null && queue)
            writeQueue.offer(data);
        else if (data.length != StreamUtils.writeFully(output, data))
            ConnectBroadcaster.sendReconnectBroadcast(address);
    }

    protected boolean isSocketConnected() {
        return socket != null && socket.isConnected();
    }

    private Runnable writeLoop = new Runnable() {
        @Override
        public void run() {
            if (writeQueue == null)
                writeQueue = new LinkedBlockingQueue<>();

            while (true) {
                // Copies the volatile fields once per pass, so a concurrent closeSocket cannot
                // null them between the check and the write.
                BluetoothSocket currentSocket = socket;
                OutputStream currentOutput = output;
                if (currentSocket == null || currentOutput == null)
                    break;
                
                if (!currentSocket.isConnected())
                    break;

                // At most one queued packet is sent per 50 ms pass, and none while
                // AbstractSwissDevice.ntpSyncing is set.
                if (writeQueue != null && !writeQueue.isEmpty() && !AbstractSwissDevice.ntpSyncing) {
                    byte[] data = writeQueue.poll();
                    if (data.length != StreamUtils.writeFully(currentOutput, data))
                        ConnectBroadcaster.sendReconnectBroadcast(address);
                }

                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
