package audio;

import java.util.Arrays;

/**
 * Conceals lost frames of decoded 16-bit PCM: a lost frame is filled by repeating the last frame
 * received, halved in level for each further frame lost in a row.
 */
public class AudioBackupBuffer {

    private static final AudioBackupBuffer instance = new AudioBackupBuffer();

    private int sampleRate;
    private int channels;
    private int frameLength;
    private byte[] backup;
    private int lostInRow;

    public static AudioBackupBuffer getInstance() {
        return instance;
    }

    /**
     * A new format drops the frame kept in the old one.
     */
    public synchronized void setFormat(int sampleRate, int channels, int frameLength) {
        if (sampleRate != this.sampleRate || channels != this.channels || frameLength != this.frameLength) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.frameLength = frameLength;
            backup = null;
        }
    }

    public synchronized void put(byte[] data, int length) {
        backup = Arrays.copyOf(data, length - length % 2);
        lostInRow = 0;
    }

    public void fillReceived(byte[] data) {
        put(data, data.length);
    }

    /**
     * Without a kept frame the lost one is silence.
     */
    public synchronized void fillLost(byte[] data) {
        if (backup == null || backup.length == 0) {
            Arrays.fill(data, (byte) 0);
            return;
        }
        int shift = Math.min(++lostInRow - 1, 16);
        for (int i = 0; i + 1 < data.length; i += 2) {
            int at = i % backup.length;
            int sample = (short) ((backup[at] & 0xff) | (backup[at + 1] << 8)) >> shift;
            data[i] = (byte) sample;
            data[i + 1] = (byte) (sample >> 8);
        }
    }
}
