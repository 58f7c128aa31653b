package com.solvifen.swiss.provide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.solvifen.swiss.sdk.SDKHelper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.PipedInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.device.AbstractSwissDevice;
import frame.PacketFactory;
import packet.CommandDispatcher;
import replacement.smartmike.SmartMike;
import sdk.config.SdkConfig;

/**
 * The phone side of the microphone tests: a Bluetooth adapter with headset and A2DP proxies, the
 * SDK started as the app starts it (with the app's placeholder keys), and SmartMike stand-ins
 * plugged onto the far end of the SDK's RFCOMM sockets. Robolectric hands every device one shared
 * socket, so microphones are switched on one after the other and each gets a fresh one.
 */
public final class SmartMikeRig {

    public final Context context = ApplicationProvider.getApplicationContext();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
    final BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
    final List<BluetoothSocket> sockets = new ArrayList<>();
    private final List<SmartMike> mikes = new ArrayList<>();
    private final Set<BluetoothDevice> bonded = new HashSet<>();
    final SWDeviceManager sdk;

    SmartMikeRig() {
        this(true);
    }

    /**
     * @param start whether the rig starts the SDK; the app starts it itself (its application
     *              initialises it and ExternalMicImpl connects)
     */
    public SmartMikeRig(boolean start) {
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // the SDK's process-wide state outlives a test in the same sandbox
        AbstractSwissDevice.ntpSyncing = false;
        PacketFactory.bootTime = 0;
        Arrays.fill(CommandDispatcher.batteryLevels, 0);
        ReflectionHelpers.setStaticField(SWDeviceManager.class, "instance", null);
        if (start) {
            SWSDKManager.init(context, "YOUR_SOLVIFEN_APP_KEY", "YOUR_SOLVIFEN_APP_SECRET");
        }
        sdk = SWDeviceManager.getInstance();
        if (start) {
            sdk.connect();
            idle(1000);
        }
    }

    /**
     * Switches a microphone on: paired, connected on both profiles, and its stand-in on the far
     * end of the socket the SDK opens. Returns once the socket is open.
     */
    SmartMike plugIn(String mac, String name, SmartMike mike) throws IOException {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        bonded.add(device);
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SdkConfig.sppUuid);
        sockets.add(socket);
        // a device's socket takes a whole packet at once, while Robolectric's pipe holds 1 KB: in a full one the
        // SDK's two writers (queued commands, firmware chunks) would mix their bytes. The buffer is swapped only
        // while empty, as a reconnecting SDK may already write to it.
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        synchronized (sink) {
            if (ReflectionHelpers.<Integer>getField(sink, "in") < 0) {
                ReflectionHelpers.setField(sink, "buffer", new byte[1 << 20]);
            }
        }
        mikes.add(mike);
        mike.attach(sink, shadowOf(socket).getInputStreamFeeder());
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        context.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        waitFor(socket::isConnected);
        ShadowBluetoothDevice.reset();
        return mike;
    }

    /**
     * Plugs a microphone in and waits until the SDK has its device info and clock.
     */
    public SmartMike connect(String mac, String name, SmartMike mike, int index) throws IOException {
        plugIn(mac, name, mike);
        waitFor(() -> sdk.isConnected(index));
        return mike;
    }

    public void close() {
        sdk.disconnect();
        waitFor(() -> sockets.stream().noneMatch(BluetoothSocket::isConnected));
        sdk.destroy();
        mikes.forEach(SmartMike::detach);
        // leaves the SDK uninitialised for the next test
        ReflectionHelpers.setStaticField(SWDeviceManager.class, "instance", null);
        SDKHelper.setContext(null);
        SDKHelper.setAppKey(null);
        SDKHelper.setAppValue(null);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper and lets the clock go on in 5 ms steps until the condition holds; the
     * SDK's and the stand-in's threads run in real time meanwhile.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            idle(5);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle(0);
    }
}
