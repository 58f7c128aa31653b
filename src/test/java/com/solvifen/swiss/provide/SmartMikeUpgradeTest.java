package com.solvifen.swiss.provide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solvifen.swiss.provide.enums.AudioBitrate;
import com.solvifen.swiss.provide.enums.UpgradeState;
import com.solvifen.swiss.provide.listeren.OnUpgradeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import app.enums.CommandType;
import app.enums.MicModel;
import replacement.smartmike.SmartMike;

@RunWith(RobolectricTestRunner.class)
public class SmartMikeUpgradeTest {

    private SmartMikeRig rig;
    private SmartMike mike;
    private final List<UpgradeState> states = new CopyOnWriteArrayList<>();
    private final List<String> progress = new CopyOnWriteArrayList<>();
    private final OnUpgradeListener listener = new OnUpgradeListener() {
        @Override
        public void onUpgrade(UpgradeState state) {
            states.add(state);
        }

        @Override
        public void onReceive(long sent, long total) {
            progress.add(sent + "/" + total);
        }
    };

    @Before
    public void setUp() throws Exception {
        rig = new SmartMikeRig();
        // OnyxGO is on the DFU list; its firmware reports the upgrade's result
        mike = rig.connect("12:FC:08:01:00:01", "Onyx", new SmartMike(MicModel.M_MIKE_LOUD.getCode(), "0.4.32", "SMK2024000000001", 3460), 0);
    }

    /**
     * A firmware file: a 20-byte header whose last four bytes give the image length,
     * little-endian, then the image.
     */
    private String firmware(byte[] image) throws IOException {
        byte[] header = new byte[20];
        for (int i = 0; i < 4; i++) {
            header[16 + i] = (byte) (image.length >> 8 * i);
        }
        File file = new File(rig.context.getCacheDir(), "firmware.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            out.write(image);
        }
        return file.getPath();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private List<Integer> chunks() {
        return mike.received().stream().filter(c -> c[0] == CommandType.DFU_DATA.getCode()).map(c -> c[2]).collect(Collectors.toList());
    }

    @Test
    public void imageGoesInChunksWithTheDeviceReportingProgress() throws Exception {
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        String path = firmware(image);
        rig.sdk.startUpgrade(path, listener, 0);
        SmartMikeRig.waitFor(() -> !states.isEmpty());
        assertEquals(List.of(UpgradeState.SUCCESS), states);
        assertEquals(List.of(128, 128, 44), chunks());
        assertEquals(List.of("128/300", "256/300", "300/300"), progress);
        assertArrayEquals(image, mike.firmwareImage());

        // refused while streaming, and off the DFU list
        rig.sdk.startRecord(AudioBitrate.HIGH_BITRATE, 0);
        rig.sdk.startUpgrade(path, listener, 0);
        rig.connect("12:FC:08:01:00:02", "ALAYA", new SmartMike(MicModel.ALAYA_SILVER.getCode(), "0.4.32", "SMK2024000000002", 3460), 1);
        rig.sdk.startUpgrade(path, listener, 1);
        assertEquals(List.of(UpgradeState.SUCCESS, UpgradeState.STATE_ERROR, UpgradeState.NO_SUPPORT), states);
    }

    @Test
    public void withoutDeviceProgressItTimesOutAndRetries() throws Exception {
        mike.ignore(CommandType.DFU_DATA);
        // the timeout covers the transfer: 18 s pass in about 900 chunks
        rig.sdk.startUpgrade(firmware(new byte[1600 * 128]), listener, 0);
        SmartMikeRig.waitFor(() -> states.size() == 1);
        // the first transfer stops at its next chunk: on a device well within the 50 ms before the retry, while here
        // the looper's steps pass those 50 ms in a few real ones
        Thread.sleep(200);
        SmartMikeRig.waitFor(() -> states.size() == 2);
        assertEquals(List.of(UpgradeState.TIME_OUT, UpgradeState.SUCCESS), states);
        // the retry sends the whole image again without waiting for the device, and counts what
        // it sent
        assertEquals(1600, progress.size());
        assertEquals("204800/204800", progress.get(1599));
        // the first transfer's chunks as well, once the device has read them all
        SmartMikeRig.waitFor(() -> chunks().size() > 1600);
    }

    @Test
    public void aDeviceSilentAfterTheLastChunkTimesOutAndRetries() throws Exception {
        mike.ignore(CommandType.DFU_DATA);
        // three chunks go out well within the 18 s
        rig.sdk.startUpgrade(firmware(new byte[300]), listener, 0);
        SmartMikeRig.waitFor(() -> states.size() == 2);
        assertEquals(List.of(UpgradeState.TIME_OUT, UpgradeState.SUCCESS), states);
    }

    @Test
    public void aFirmwareFileShorterThanItsHeaderSaysFailsAndFreesTheDevice() throws Exception {
        String path = firmware(new byte[300]);
        // the file lost its last 100 bytes
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(file.length() - 100);
        }
        rig.sdk.startUpgrade(path, listener, 0);
        SmartMikeRig.waitFor(() -> states.size() == 1);
        // no longer busy, so a second try is not ignored
        rig.sdk.startUpgrade(path, listener, 0);
        SmartMikeRig.waitFor(() -> states.size() == 2);
        assertEquals(List.of(UpgradeState.FAIL, UpgradeState.FAIL), states);
    }
}
