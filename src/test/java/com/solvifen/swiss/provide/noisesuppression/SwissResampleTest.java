/*
 * Tests NoiseSuppressionManager's resampling and frame buffering on the plain JVM, without the
 * Robolectric runner. One test turns a 44.1 kHz tone into 48 kHz and checks each output frame
 * against the ideal sine. It also checks that the same input split over two calls gives identical
 * bytes, so state carries across calls. The other feeds 48 kHz input in chunks that miss the
 * 1920-byte frame size and expects the bytes back whole and in order.
 */
package com.solvifen.swiss.provide.noisesuppression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solvifen.swiss.provide.enums.ANSLevel;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class SwissResampleTest {

    /**
     * 100 ms of a 1 kHz tone at 44.1 kHz, the right channel the left one inverted.
     */
    private static byte[] tone() {
        // 4410 frames is 100 ms at 44.1 kHz, 17640 bytes.
        byte[] pcm = new byte[4410 * 4];
        for (int i = 0; i < 4410; i++) {
            // Frame i has phase 2π·1000·i/44100; an amplitude of 10000 stays well inside the
            // 16-bit range.
            int left = (int) Math.round(10000 * Math.sin(2 * Math.PI * 1000 * i / 44100));
            for (int c = 0; c < 2; c++) {
                int value = c == 0 ? left : -left;
                pcm[i * 4 + c * 2] = (byte) value;
                pcm[i * 4 + c * 2 + 1] = (byte) (value >> 8);
            }
        }
        return pcm;
    }

    @Test
    public void outputAt48kKeepsTheToneAcrossCalls() {
        NoiseSuppressionManager manager = new NoiseSuppressionManager();
        manager.setSampleRate(48000);
        byte[] out = manager.suppression(tone(), 44100, 1);

        // 100 ms at 48 kHz is 4800 frames, and one frame of slack is allowed.
        assertEquals(4800, out.length / 4, 1);
        for (int k = 0; k < out.length / 4; k++) {
            // The same 1 kHz sine evaluated at 48 kHz frame times; each sample must land within 50
            // of it.
            double expected = 10000 * Math.sin(2 * Math.PI * 1000 * k / 48000);
            assertEquals(expected, (short) ((out[k * 4] & 0xff) | (out[k * 4 + 1] << 8)), 50);
            assertEquals(-expected, (short) ((out[k * 4 + 2] & 0xff) | (out[k * 4 + 3] << 8)), 50);
        }

        NoiseSuppressionManager split = new NoiseSuppressionManager();
        split.setSampleRate(48000);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        byte[] pcm = tone();
        // 6000 bytes is 1500 frames, a cut that matches no frame boundary, so byte equality needs
        // samples and resampler state kept between calls.
        joined.writeBytes(split.suppression(Arrays.copyOfRange(pcm, 0, 6000), 44100, 1));
        joined.writeBytes(split.suppression(Arrays.copyOfRange(pcm, 6000, pcm.length), 44100, 1));
        assertArrayEquals(out, joined.toByteArray());
    }

    @Test
    public void aShortChunkWaitsBehindTheCachedBytes() {
        NoiseSuppressionManager manager = new NoiseSuppressionManager();
        manager.setNsRatio(ANSLevel.MEDIUM);
        manager.setSampleRate(48000);
        // the suppressor takes 1920-byte frames of 48 kHz stereo
        byte[] pcm = new byte[1920 * 2];
        for (int i = 0; i < pcm.length; i++) {
            // Bytes count up modulo 256, so any lost, repeated or reordered byte breaks the
            // comparison.
            pcm[i] = (byte) i;
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Chunks of 2020, 100 and 1720 bytes total exactly two 1920-byte frames; neither the first
        // two chunks nor their sum is a whole number of frames, so cached bytes must be carried
        // into later calls.
        joined.writeBytes(manager.suppression(Arrays.copyOfRange(pcm, 0, 2020), 48000, 1));
        joined.writeBytes(manager.suppression(Arrays.copyOfRange(pcm, 2020, 2120), 48000, 1));
        joined.writeBytes(manager.suppression(Arrays.copyOfRange(pcm, 2120, pcm.length), 48000, 1));
        assertArrayEquals(pcm, joined.toByteArray());
    }
}
