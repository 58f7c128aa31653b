/*
 * Drives the SDK's recording paths end to end against a simulated microphone that SmartMikeRig
 * connects on Robolectric, with a fresh rig per test that tearDown closes. Each test queues one
 * second of constant stereo PCM with hear, starts a stream, and waits until enough PCM has reached
 * the shared OnReadListener. It then stops the stream and waits for both onReadEnd and the device
 * to leave streaming. Assertions inspect the commands the device received and count the frames of
 * the known value in the captured PCM.
 */
package com.solvifen.swiss.provide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.solvifen.swiss.provide.enums.ANSLevel;
import com.solvifen.swiss.provide.enums.AudioBitrate;
import com.solvifen.swiss.provide.enums.SampleRate;
import com.solvifen.swiss.provide.listeren.OnReadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.enums.CommandType;
import app.enums.MicModel;
import replacement.smartmike.SmartMike;

@RunWith(RobolectricTestRunner.class)
public class SmartMikeStreamTest {

    private SmartMikeRig rig;
    private SmartMike mike;
    /**
     * Written by onRead on the SDK's delivery thread and read by the test thread, so every access
     * locks on this stream.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    /**
     * Set by onReadEnd; the final waits pair it with !isStreaming so assertions run only after the
     * stream has fully closed on both sides.
     */
    private final AtomicBoolean ended = new AtomicBoolean();
    private final OnReadListener reader = new OnReadListener() {
        @Override
        public void onRead(byte[] data, long offset, long total) {
            synchronized (pcm) {
                pcm.write(data, 0, data.length);
            }
        }

        @Override
        public void onReadEnd() {
            ended.set(true);
        }
    };

    @Before
    public void setUp() throws Exception {
        rig = new SmartMikeRig();
        // firmware from 0.4.26 streams through the codec; SmartMike+ below 0.4.31 leaves noise
        // suppression to the app
        mike = rig.connect("12:FC:08:01:00:01", "SmartMike+", new SmartMike(MicModel.M_MIKE.getCode(), "0.4.30", "SMK2024000000001", 3460), 0);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * Locks the same monitor as onRead, so the polled size never sees a half-finished write.
     */
    private int size() {
        synchronized (pcm) {
            return pcm.size();
        }
    }

    /**
     * One second at 44.1 kHz, left 1000 and right -1000.
     */
    private static byte[] second() {
        // 44100 frames of two 16-bit little-endian channels, 4 bytes each, giving 176400 bytes.
        byte[] pcm = new byte[44100 * 4];
        for (int i = 0; i < pcm.length; i += 4) {
            // 1000 is 0x03E8, stored as 0xE8 then 0x03; -1000 is 0xFC18 in 16 bits, stored as 0x18
            // then 0xFC.
            pcm[i] = (byte) 1000;
            pcm[i + 1] = (byte) (1000 >> 8);
            pcm[i + 2] = (byte) -1000;
            pcm[i + 3] = (byte) (-1000 >> 8);
        }
        return pcm;
    }

    /**
     * Counts the stereo samples of the given value.
     */
    private static int heard(byte[] pcm, int left, int right) {
        int count = 0;
        for (int i = 0; i < pcm.length; i += 4) {
            // The low byte is masked to stop sign extension, while the high byte keeps its sign
            // through the shift; the cast to short yields the signed 16-bit value, and both
            // channels must match for the frame to count.
            if ((short) (pcm[i] & 0xff | pcm[i + 1] << 8) == left && (short) (pcm[i + 2] & 0xff | pcm[i + 3] << 8) == right) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void recordingReachesTheListenerSuppressedAndAt48k() {
        // Rate and suppression level are set before the listener and before startRecord, so the
        // stream runs with them from its first frame.
        rig.sdk.setSampleRate(SampleRate.SAMPLE_RATE_48K);
        rig.sdk.setAns(ANSLevel.HIGHT, 0);
        rig.sdk.setAudioStartTime(SystemClock.elapsedRealtime());
        rig.sdk.setReadListener(reader, 0);
        mike.hear(second());
        rig.sdk.startRecord(AudioBitrate.HIGH_BITRATE, 0);
        // 54000 frames is past the 48000 that one second becomes at 48 kHz, so the whole heard
        // second has been delivered before the stop.
        SmartMikeRig.waitFor(() -> size() > 54000 * 4);
        rig.sdk.stopRecord(AudioBitrate.HIGH_BITRATE, 0);
        SmartMikeRig.waitFor(() -> ended.get() && !mike.isStreaming());

        // The begin command's third byte is 0xBE (190), the same value the HIGH_BITRATE
        // auto-record begin carries in the other test.
        assertTrue(mike.received().stream().anyMatch(c -> c[0] == CommandType.AUDIO_BEGIN.getCode() && c[2] == 0xBE));
        byte[] out = pcm.toByteArray();
        // the suppressor works in 10 ms frames of 48 kHz stereo
        assertEquals(0, out.length % 1920);
        // a second heard at 44.1 kHz comes out as 48000 samples, less one interpolated with the
        // silence around it
        assertEquals(47999, heard(out, 1000, -1000));
    }

    @Test
    public void preRecordingAndAutoRecordReadThroughReadPcm() {
        rig.sdk.startPreRecording(AudioBitrate.MEDIUM_BITRATE, 0);
        // Pre-recording has no listener; its output is polled through readPcm until the first data
        // shows up.
        SmartMikeRig.waitFor(() -> rig.sdk.readPcm(0).length > 0);
        rig.sdk.stopPreRecording(AudioBitrate.MEDIUM_BITRATE, 0);
        // a stop without a start sends nothing
        rig.sdk.stopPreRecording(AudioBitrate.MEDIUM_BITRATE, 0);
        SmartMikeRig.waitFor(() -> !mike.isStreaming());

        mike.hear(second());
        // three-mode asks for de-vocal off and the third record mode, which SmartMike+ lacks
        rig.sdk.startAutoRecord(reader, false, true, AudioBitrate.HIGH_BITRATE, 0);
        // 50000 frames is past the 44100 that were heard, so the whole second has arrived before
        // the stop.
        SmartMikeRig.waitFor(() -> size() > 50000 * 4);
        rig.sdk.stopAutoRecord(AudioBitrate.HIGH_BITRATE, 0);
        SmartMikeRig.waitFor(() -> ended.get() && !mike.isStreaming());

        int begin = CommandType.AUDIO_BEGIN.getCode();
        int end = CommandType.AUDIO_END.getCode();
        // Each begin, end or effect-parameter command becomes "code thirdByte"; keeping effect
        // parameters in the filter lets the exact match below prove none was sent.
        List<String> audio = mike.received().stream().filter(c -> c[0] == begin || c[0] == end || c[0] == CommandType.EFFECT_PARAM.getCode())
                .map(c -> c[0] + " " + c[2]).collect(Collectors.toList());
        // One begin and end pair per session, 170 for the MEDIUM_BITRATE pre-recording and 190 for
        // the HIGH_BITRATE auto-record; the repeated stopPreRecording added no second end.
        assertEquals(List.of(begin + " 170", end + " 170", begin + " 190", end + " 190"), audio);
        // the recording thread gets the whole stream
        assertEquals(44100, heard(pcm.toByteArray(), 1000, -1000));
    }
}
