/*
 * Static wrappers over android.util.Log derive a "[Blog]"-prefixed tag from the caller's object,
 * class or string, then log a message or a full stack trace at debug, info, warn or error level;
 * escape backslash-escapes backslashes, double quotes and newlines.
 */
package com.lantarex.android.util;

import android.util.Log;

public abstract class BlogLogger
{
    private static final String	PREFIX	= "[Blog]";

    public static void debug(final Object obj, String message)
    {
        Log.d(tag(obj), message);
    }

    public static void info(final Object obj, String message)
    {
        Log.i(tag(obj), message);
    }

    public static void warn(final Object obj, String message)
    {
        Log.w(tag(obj), message);
    }

    public static void error(final Object obj, String message)
    {
        Log.e(tag(obj), message);
    }

    public static void infoStackTrace(final Object obj, Throwable t)
    {
        info(obj, Log.getStackTraceString(t));
    }

    public static void warnStackTrace(final Object obj, Throwable t)
    {
        warn(obj, Log.getStackTraceString(t));
    }

    public static void errorStackTrace(final Object obj, Throwable t)
    {
        error(obj, Log.getStackTraceString(t));
    }

    public static String escape(String str)
    {
        // Backslashes are doubled first; doing it later would double the backslashes just added
        // for quotes and newlines. Example: a"b becomes a\"b.
        return str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static String tag(final Object obj)
    {
        String result;

        // A null object gives the bare prefix; a Class or String supplies the suffix directly, and
        // anything else is tagged by its runtime class.
        if (obj == null)
        {
            result = PREFIX;
        }
        else if (obj == null)
            result = PREFIX + " null";
        else if (obj instanceof Class<?>)
        {
            final Class<?> clas = (Class<?>) obj;
            String simpleName = clas.getSimpleName();

            // Anonymous classes have an empty simple name, so the full binary name is used
            // instead, e.g. "[Blog] com.x.Foo$1".
            if (simpleName.isEmpty())
                result = PREFIX + ' ' + clas.getName();
            else
                result = PREFIX + ' ' + simpleName;
        }
        else if (obj instanceof String)
            result = PREFIX + ' ' + ((String) obj);
        else
        {
            final String simpleClassName = obj.getClass().getSimpleName();

            if (simpleClassName.isEmpty())
                result = PREFIX + ' ' + obj.getClass().getName();
            else
                result = PREFIX + ' ' + simpleClassName;
        }

        return result;
    }
}
