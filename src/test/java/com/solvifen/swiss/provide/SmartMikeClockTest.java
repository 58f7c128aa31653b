/*
 * Tests the SDK's clock sync and delay calibration against one SmartMike connected at index 0
 * through SmartMikeRig. Reports from the NTP listener and the error listener land in one list as
 * short strings. Each test waits on that list or on the commands the microphone logged. received
 * filters that command log down to the given types, in arrival order, so sync rounds can be
 * counted. Speaker replaces AudioTrack's native write so the audio the app plays is handed to the
 * microphone in Speaker.room; tearDown clears it.
 */
package com.solvifen.swiss.provide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioTrack;

import com.solvifen.swiss.provide.enums.AudioBitrate;
import com.solvifen.swiss.provide.listeren.NtpSyncListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import app.enums.CommandType;
import app.enums.MicModel;
import replacement.smartmike.SmartMike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmartMikeClockTest.Speaker.class)
public class SmartMikeClockTest {

    private SmartMikeRig rig;
    private SmartMike mike;
    /**
     * The listener callbacks add to this list while the test thread polls it; a copy-on-write list
     * lets the test read it while callbacks add.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final NtpSyncListener ntp = new NtpSyncListener() {
        @Override
        public void ntpSyncFinish(int index) {
            events.add("finished " + index);
        }

        @Override
        public void ntpSyncFailed(int index) {
            events.add("failed " + index);
        }
    };

    /**
     * The phone's speaker: what the app plays reaches the microphone in the room.
     */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * The microphone that hears played audio; while null, playback reaches nothing. The field
         * is static, so tearDown resets it after each test.
         */
        static volatile SmartMike room;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Each 16-bit sample becomes two bytes, low byte first: the sample 0x1234 becomes
            // 0x34, then 0x12. The return value reports every sample as written.
            byte[] pcm = new byte[size * 2];
            for (int i = 0; i < size; i++) {
                pcm[2 * i] = (byte) data[offset + i];
                pcm[2 * i + 1] = (byte) (data[offset + i] >> 8);
            }
            if (room != null) {
                room.hear(pcm);
            }
            return size;
        }
    }

    @Before
    public void setUp() throws Exception {
        rig = new SmartMikeRig();
        // connect returns only once the SDK reports index 0 connected, so in every test the
        // connection's own sync has already run.
        mike = rig.connect("12:FC:08:01:00:01", "SmartMike+", new SmartMike(MicModel.M_MIKE.getCode(), "0.4.30", "SMK2024000000001", 3460), 0);
        rig.sdk.setErrorReportListener((code, message) -> events.add("error " + code));
    }

    @After
    public void tearDown() {
        Speaker.room = null;
        rig.close();
    }

    private List<Integer> received(CommandType... types) {
        List<Integer> codes = List.of(types).stream().map(CommandType::getCode).collect(Collectors.toList());
        // c[0] of each logged command is its code; the filter keeps the order in which the
        // commands arrived.
        return mike.received().stream().map(c -> c[0]).filter(codes::contains).collect(Collectors.toList());
    }

    @Test
    public void ntpSyncTakesFourRounds() {
        rig.sdk.setNtpSyncListener(ntp);
        CommandType[] ntp = {CommandType.NTP_SYNC, CommandType.NTP_DELAY_RESP, CommandType.NTP_DELAY_RESP_FINAL};
        // Eight codes, which the test's name reads as four rounds. The first eight matching
        // commands come from the connection's own sync and the next eight from the manual sync
        // below.
        List<Integer> round = List.of(22, 24, 22, 24, 22, 24, 22, 25);
        // the connection's own sync
        assertEquals(round, received(ntp));

        rig.sdk.ntpSync(0);
        // waitFor moves the clock forward, so the rounds can go on; exactly one finish report, for
        // index 0, is expected.
        SmartMikeRig.waitFor(() -> !events.isEmpty());
        assertEquals(List.of("finished 0"), events);
        assertEquals(round, received(ntp).subList(8, 16));

        // a request the device leaves unanswered fails after 1.5 s
        events.clear();
        // With NTP_SYNC left unanswered, the error report must come before the failure report.
        mike.ignore(CommandType.NTP_SYNC);
        rig.sdk.ntpSync(0);
        SmartMikeRig.waitFor(() -> events.size() == 2);
        assertEquals(List.of("error 100302", "failed 0"), events);
    }

    @Test
    public void aRecordingStartedMidSyncLeavesCommandsAndLaterSyncsFree() throws Exception {
        rig.sdk.setNtpSyncListener(ntp);
        rig.sdk.ntpSync(0);
        // the clock stands still, so the sync waits in its first round
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (received(CommandType.NTP_SYNC).size() < 5) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Thread.sleep(1);
        }
        // A recording is started and stopped while that sync is still pending; the next sync must
        // still end in a single finish report.
        rig.sdk.startRecord(AudioBitrate.HIGH_BITRATE, 0);
        SmartMikeRig.waitFor(mike::isStreaming);
        rig.sdk.stopRecord(AudioBitrate.HIGH_BITRATE, 0);
        SmartMikeRig.waitFor(() -> !mike.isStreaming());

        rig.sdk.ntpSync(0);
        SmartMikeRig.waitFor(() -> !events.isEmpty());
        assertEquals(List.of("finished 0"), events);
    }

    @Test
    public void aManualSyncReportsToItsListenerWhileTheOtherMicrophoneConnects() throws Exception {
        rig.sdk.setNtpSyncListener(ntp);
        // The second microphone is only plugged in, not awaited, so its connection runs alongside
        // the manual sync.
        rig.plugIn("12:FC:08:01:00:02", "SmartMike+", new SmartMike(MicModel.M_MIKE.getCode(), "0.4.30", "SMK2024000000002", 3460));
        // the handshake goes out
        SmartMikeRig.idle(500);
        rig.sdk.ntpSync(0);
        // the clock stands still, so the sync waits in its first round while the second microphone's info and serial
        // number come in, and its automatic sync queues behind
        long deadline = System.nanoTime() + 60_000_000_000L;
        // idle(0) runs the main-looper tasks that are due without moving the clock. This lets the
        // second microphone's info and serial number come in while the sync stays pending. The
        // loop ends once index 1 reports its serial number.
        while (received(CommandType.NTP_SYNC).size() < 5 || !"SMK2024000000002".equals(rig.sdk.getSn(1))) {
            assertTrue("timed out", System.nanoTime() < deadline);
            SmartMikeRig.idle(0);
            Thread.sleep(1);
        }
        SmartMikeRig.waitFor(() -> rig.sdk.isConnected(1));
        // By the time index 1 is connected, the listener must hold only the manual sync's finish
        // report for index 0.
        assertEquals(List.of("finished 0"), events);
    }

    @Test
    public void delayCalibrationHearsItsSignalBack() {
        // Set before calibration starts so every sample the app plays reaches this microphone.
        Speaker.room = mike;
        // obtainDelay takes an Activity, built here through its full lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rig.sdk.obtainDelay(activity, delay -> events.add("delay " + delay));
        SmartMikeRig.waitFor(() -> !events.isEmpty());
        // the microphone hears 100 ms late; a frame more or less goes with the threads
        assertEquals(1, events.size());
        // substring(6) drops the six characters of "delay ", leaving only the number.
        long delay = Long.parseLong(events.get(0).substring(6));
        // Accepts 95 to 149 ms around the 100 ms lag with which the microphone hears.
        assertTrue("" + delay, delay >= 95 && delay < 150);
        // four measurements and one that agrees
        assertEquals(5, received(CommandType.AUDIO_BEGIN).size());
    }
}
