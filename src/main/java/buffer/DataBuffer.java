/*
 * Serializable holder for a byte array with start, end and count values; the setters store values
 * as given, without checking them against the array or each other.
 */
package buffer;

import java.io.Serializable;

public class DataBuffer implements Serializable {

    private byte[] data;
    private int start = 0;
    private int end = 0;
    private int count = 0;

    public void setStart(int start) {
        this.start = start;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getStart() {
        return start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getEnd() {
        return end;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
