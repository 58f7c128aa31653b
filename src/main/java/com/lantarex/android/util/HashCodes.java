/*
 * Builds 31-based rolling hash codes, folding null as 0 and descending recursively into arrays,
 * primitive or object, element by element.
 */
package com.lantarex.android.util;

import java.lang.reflect.Array;

public final class HashCodes
{
    public static int accumulate(final int init, final int next)
    {
        return times31(init) + next;
    }

    private static int times31(int num)
    {
        // (n << 5) - n equals 31n without a multiply; accumulate(1, 2) gives 31 + 2 = 33.
        return (num << 5) - num;
    }

    public static int accumulateValue(int a, final Object value)
    {
        if (value == null)
            a = accumulate(a, 0);
        else if (!isArray(value))
            a = accumulate(a, value.hashCode());
        else
        {
            for (int i = 0, len = Array.getLength(value); i < len; i++)
                a = accumulateValue(a, Array.get(value, i));
        }

        return a;
    }

    private static boolean isArray(final Object object)
    {
        return object.getClass().isArray();
    }
}
