/*
 * Checks the SDK's bookkeeping of connections through SmartMikeRig. Two microphones connect at
 * indices 0 and 1, and the SDK must report their names, device info, serial numbers, MAC
 * addresses, battery levels and connection states. A microphone that never answers the version
 * request must be dropped. Listener callbacks fill the states list, the battery map and the errors
 * list. The first test's first wait is on battery reaching two entries.
 */
package com.solvifen.swiss.provide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvifen.swiss.provide.listeren.OnSwissListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.enums.CommandType;
import app.enums.MicModel;
import replacement.smartmike.SmartMike;

@RunWith(RobolectricTestRunner.class)
public class SmartMikeConnectTest {

    private SmartMikeRig rig;
    private final List<String> states = new ArrayList<>();
    private final Map<Integer, Integer> battery = new ConcurrentHashMap<>();
    private final List<Integer> errors = new ArrayList<>();

    @Before
    public void setUp() {
        rig = new SmartMikeRig();
        rig.sdk.setOnSwissListener(new OnSwissListener() {
            @Override
            public void onDeviceState(String name, boolean connected, int index) {
                // Each state becomes "index name connected", for example "0 SmartMike+ true" for
                // the first microphone.
                states.add(index + " " + name + " " + connected);
            }

            @Override
            public void onDeviceSn(String sn, int index) {
            }

            @Override
            public void onDoublePress(int index) {
            }

            @Override
            public void onSinglePress(int index) {
            }

            @Override
            public void onRecord(int index) {
            }
        });
        // A concurrent map, as the first wait polls its size while battery reports arrive.
        rig.sdk.setOnBatteryListener((level, index) -> battery.put(index, level));
        rig.sdk.setErrorReportListener((code, message) -> errors.add(code));
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void twoMicrophonesReportTheirInfoAndBattery() throws Exception {
        // connect waits for index 0 before the second microphone is plugged in, so the state
        // reports arrive in index order.
        rig.connect("12:FC:08:01:00:01", "SmartMike+", new SmartMike(MicModel.M_MIKE.getCode(), "0.4.30", "SMK2024000000001", 3460), 0);
        rig.connect("12:FC:08:01:00:02", "Onyx", new SmartMike(MicModel.M_MIKE_LOUD.getCode(), "0.4.32", "SMK2024000000002", 3920), 1);
        SmartMikeRig.waitFor(() -> battery.size() == 2);

        assertEquals("SmartMike+", rig.sdk.getBluetoothName(0));
        assertEquals("SmartMike+", rig.sdk.getDeviceInfo(0).getDeviceName());
        assertEquals(MicModel.M_MIKE.getCode(), rig.sdk.getDeviceInfo(0).getDeviceType());
        assertEquals("0.4.30", rig.sdk.getDeviceInfo(0).getFirmwareVersion());
        assertEquals("SMK2024000000001", rig.sdk.getSn(0));
        assertEquals("12:FC:08:01:00:01", rig.sdk.getMacAddress(0));
        assertEquals("Onyx", rig.sdk.getBluetoothName(1));
        // The device info name differs from the Bluetooth name given when the microphone was
        // plugged in.
        assertEquals("OnyxGO", rig.sdk.getDeviceInfo(1).getDeviceName());
        assertEquals("SMK2024000000002", rig.sdk.getSn(1));
        assertEquals("12:FC:08:01:00:02", rig.sdk.getMacAddress(1));
        // 3000 mV is empty and 3920 mV full
        assertEquals(50, (int) battery.get(0));
        assertEquals(100, (int) battery.get(1));
        assertEquals(List.of("0 SmartMike+ true", "1 OnyxGO true"), states);

        // Disconnecting index 1 must add a third state report and leave index 0 connected.
        rig.sdk.disconnect(1);
        SmartMikeRig.waitFor(() -> states.size() == 3);
        // the name is read after the slot is gone, so it is not the one of the dropped device
        assertTrue(states.get(2).startsWith("1 ") && states.get(2).endsWith(" false"));
        assertFalse(rig.sdk.isConnected(1));
        assertTrue(rig.sdk.isConnected(0));
    }

    @Test
    public void watchdogDropsAMicrophoneThatSendsNoDeviceInfo() throws Exception {
        SmartMike mike = new SmartMike(MicModel.M_MIKE.getCode(), "0.4.30", "SMK2024000000001", 3460);
        // With CUR_VERSION unanswered, the SDK never receives the device info.
        mike.ignore(CommandType.CUR_VERSION);
        rig.plugIn("12:FC:08:01:00:01", "SmartMike+", mike);
        // After 2.4 s of looper time the watchdog has not fired yet, so the socket must still be
        // open; waitFor then moves on in 5 ms steps until the socket closes.
        SmartMikeRig.idle(2400);
        assertTrue(rig.sockets.get(0).isConnected());
        SmartMikeRig.waitFor(() -> !rig.sockets.get(0).isConnected());
        // Exactly one error is reported. The dropped device's state has an empty name, hence the
        // two spaces in "0  false".
        assertEquals(List.of(100104), errors);
        assertEquals(List.of("0  false"), states);
    }
}
