package counter;

/**
 * Stream position of a device: the host time (elapsedRealtime milliseconds) of the audio last
 * read, or 0 when the stream carries none.
 */
public class Counter {

    private volatile long value;

    public void reset() {
        value = 0;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * The timestamp of the PCM read last, which is the value itself.
     */
    public long getTimestamp() {
        return value;
    }
}
