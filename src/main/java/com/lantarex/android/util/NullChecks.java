/*
 * Throws NullPointerException naming the 1-based position of the first null argument, e.g.
 * "argument 2" for checkNotNull(x, null).
 */
package com.lantarex.android.util;

public class NullChecks
{
    public static void checkNotNull(Object... args)
    {
        int count = 1;

        for (Object arg : args)
        {
            if (arg == null)
                throw new NullPointerException("Assertion failed on argument " + count);

            count += 1;
        }
    }
}
