/*
 * Byte helpers for framed data: 8-bit checksums and their check, a version formatter, array
 * reversal and big-endian integer reads. The checksum methods add bytes with wraparound and return
 * the negation. Adding the checksum to the same bytes therefore gives zero, which is what
 * verifyChecksum tests.
 */
package app.report;

public class ByteUtils {

    /**
     * Sums the first length bytes. Example: {1,2,3,9} with length 3 sums to 6 and returns -6.
     * Returns 0 for null data, or when data is not longer than length.
     */
    public static byte checksumPrefix(byte[] data, int length) {
        byte checksum = 0;
        if (data == null) {
            return (byte) 0;
        }
        if (data.length <= length) {
            return (byte) 0;
        }
        byte sum = (byte) 0;
        for (int i = 0; i < length; i++) {
            sum = (byte) (sum + data[i]);
        }
        return (byte) (checksum - sum);
    }

    /**
     * Covers start inclusive to end exclusive. Returns 0 for null data, when data.length is not
     * above end, or when start is not below end.
     */
    public static byte checksumRange(byte[] data, int start, int end) {
        if (data == null) {
            return (byte) 0;
        }
        if (data.length <= end) {
            return (byte) 0;
        }
        byte sum = (byte) 0;
        int j;
        if (start < end) {
            j = start;
            while (j < end) {
                sum = (byte) (sum + data[j]);
                j++;
            }
        }
        return (byte) (0 - sum);
    }

    /**
     * The top two nibbles become the first two fields and the low byte becomes the third; e.g.
     * 0x1203 gives 1.2.3.
     */
    public static String formatVersion(short value) {
        return ((value >> 12) & 15) + "." + ((value >> 8) & 15) + "." + (value & 255);
    }

    /**
     * Uses the same range as checksumRange, and returns true for null or too-short data.
     */
    public static boolean verifyChecksum(byte[] data, int start, int end, byte expected) {
        if (data == null) {
            return true;
        }
        if (data.length <= end) {
            return true;
        }
        byte sum = (byte) 0;
        int j;
        if (start < end) {
            j = start;
            while (j < end) {
                sum = (byte) (sum + data[j]);
                j++;
            }
        }
        if (((byte) (sum + expected)) != (byte) 0) {
            return false;
        }
        return true;
    }

    public static byte[] reverse(byte[] data) {
        byte[] reversed = new byte[data.length];
        int write = 0;
        int read = data.length - 1;
        while (read > -1) {
            reversed[write++] = data[read--];
        }
        return reversed;
    }

    public static int readInt(byte[] data, int start, int end) {
        return (int) readLong(data, start, end);
    }

    /**
     * Reads start through end inclusive as a big-endian unsigned value; e.g. {0x01,0x02} with 0
     * and 1 gives 258. Returns 0 when either index is past the array.
     */
    public static long readLong(byte[] data, int start, int end) {
        if (start >= data.length || end >= data.length) {
            return 0;
        }
        long result = 0;
        for (int i = start; i <= end; i++) {
            result = (result << 8) + (data[i] & 255);
        }
        return result;
    }
}
