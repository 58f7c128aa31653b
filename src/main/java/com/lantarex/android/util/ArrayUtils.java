/*
 * Shared zero-length arrays for every primitive and boxed type, plus an empty ByteArray, let
 * callers return empties without allocating; copyRange extracts an inclusive slice of a byte array
 * in either direction.
 */
package com.lantarex.android.util;

public class ArrayUtils {
    public static final char[] EMPTY_CHARS = {};
    public static final byte[] EMPTY_BYTES = {};
    public static final short[] EMPTY_SHORTS = {};
    public static final int[] EMPTY_INTS = {};
    public static final long[] EMPTY_LONGS = {};
    public static final float[] EMPTY_FLOATS = {};
    public static final double[] EMPTY_DOUBLES = {};
    public static final boolean[] EMPTY_BOOLEANS = {};

    public static final Character[] EMPTY_CHARACTER_OBJECTS = {};
    public static final Byte[] EMPTY_BYTE_OBJECTS = {};
    public static final Short[] EMPTY_SHORT_OBJECTS = {};
    public static final Integer[] EMPTY_INTEGER_OBJECTS = {};
    public static final Long[] EMPTY_LONG_OBJECTS = {};
    public static final Float[] EMPTY_FLOAT_OBJECTS = {};
    public static final Double[] EMPTY_DOUBLE_OBJECTS = {};
    public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = {};

    /**
     * Wraps EMPTY_BYTES itself, so this ByteArray and that constant share one zero-length array.
     */
    public static final ByteArray EMPTY = new ByteArray(EMPTY_BYTES);

    /** Copies the inclusive range between start and end; reversed when start is greater than end. */
    public static byte[] copyRange(final byte[] fromArray, final int start, final int end) {
        // Inclusive on both ends, so copyRange(b, 3, 1) gives length |3-1|+1 = 3 and, through the
        // loop below, [b[3], b[2], b[1]]; start equal to end yields one byte.
        int length = Math.abs(start - end) + 1;
        byte[] ret = new byte[length];
        int j = 0;
        if (start <= end) {
            System.arraycopy(fromArray, start, ret, 0, length);
        } else {
            for (int i = start; i >= end; i--, j++) {
                ret[j] = fromArray[i];
            }
        }
        return ret;
    }
}
