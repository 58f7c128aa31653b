/*
 * Android logging wrappers that pass error and info messages to Log only while
 * SDKHelper.isCheckEnabled() returns true; the one-argument forms use the default tag "SWLog".
 */
package com.solvifen.swiss.provide.utils;

import android.util.Log;

import com.solvifen.swiss.sdk.SDKHelper;

public class SWLog {

    private static final String tag = "SWLog";

    public static void e(String content) {
        e(tag, content);
    }

    public static void e(String tag, String content) {
	if(SDKHelper.isCheckEnabled())
        	Log.e(tag, content);
    }

    public static void i(String content) {
        i(tag, content);
    }

    public static void i(String tag, String content) {
	if(SDKHelper.isCheckEnabled())
        	Log.i(tag, content);
    }
}
