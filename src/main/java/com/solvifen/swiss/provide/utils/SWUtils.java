/*
 * Debugging and string helpers: hex dumps of byte arrays, logging of elapsed time between calls,
 * MD5 hex digests, byte-to-character conversion and comparison of dotted version strings. Each
 * interval method keeps its own static timestamp, so each call measures from the previous call to
 * the same method.
 */
package com.solvifen.swiss.provide.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SWUtils {

    public static void showHexString(String tag, byte[] data) {
        showHexString(tag, data, -1);
    }

    public static void showHexString(String tag, byte[] data, int show) {
        if (data == null || data.length <= 0)
            return;

        // A negative or too-large count means the whole array is dumped; for example, show = -1
        // with 4 bytes prints all 4.
        if (show < 0 || show > data.length) {
            show = data.length;
        }

        String hex = "";

        for (int i = 0; i < show; i++) {

            // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints as "ff"
            // rather than a sign-extended value.
            String temp = Integer.toHexString(data[i] & 0xFF);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }

            hex += " " + temp;
        }

        // This goes straight to Log.e, so unlike SWLog it is not gated by
        // SDKHelper.isCheckEnabled().
        Log.e("SWUtils", tag + " length: " + data.length + "  show: " + show + "  hex: " + hex);
    }

    private static long lastTime = 0l;

    /**
     * Logs the milliseconds since the previous call; the first call measures from 0, so it prints
     * the whole epoch time.
     */
    public static void showIntervalMS() {
        long cur = System.currentTimeMillis();
        SWLog.e("SWUtils","interval time \uff1adt = " + (cur - lastTime));
        lastTime = cur;
    }

    private static long lastTimeNS = 0l;

    /**
     * Logs the nanoseconds since the previous call; the first result is not a real interval,
     * because nanoTime has no fixed origin.
     */
    public static void showIntervalNS() {
        long cur = System.nanoTime();
        SWLog.e("SWUtils","interval time \uff1adt = " + (cur - lastTimeNS));
        lastTimeNS = cur;
    }

    /**
     * 字符串转Md5
     */
    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        // Each digest byte becomes two lowercase hex digits, with a zero added below 0x10, so the
        // 16-byte MD5 gives 32 characters.
        StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
        for (int i = 0; i < secretBytes.length; i++) {
            int tmp = secretBytes[i] & 0xFF;
            if (tmp < 0x10)
                md5code.append("0");
            md5code.append(Integer.toHexString(tmp));
        }
        return md5code.toString();
    }

    /**
     * Casts each nonzero byte straight to a char and writes a zero byte as the digit '0', so {65,
     * 0, 66} gives "A0B".
     */
    public static String bytetoString(byte[] bytes) {
        String string = "";
        for (byte b : bytes) {
            if (b != 0) {
                string = string + (char)b;
            } else {
                string = string + '0';
            }
        }
        return string;
    }

    /**
     * Returns 1 if newVersion is higher and -1 if it is lower. It returns 0 if the versions are
     * equal, if either is empty, or if their segment counts differ. Segments are compared as
     * integers, so "1.10" against "1.9" gives 1; a non-numeric segment throws
     * NumberFormatException.
     */
    public static int checkVersion(String newVersion, String oldVersion) {

        if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(oldVersion)) {
            return 0;
        }

        String[] newSplit = newVersion.split("\\.");
        String[] oldSplit = oldVersion.split("\\.");

        if (newSplit.length != oldSplit.length) {
            return 0;
        }

        for (int i = 0; i < newSplit.length; i++) {

            // The first segment that differs decides the result, and later segments are not read.
            if (Integer.parseInt(newSplit[i]) > Integer.parseInt(oldSplit[i])) {
                return 1;
            } else if (Integer.parseInt(newSplit[i]) < Integer.parseInt(oldSplit[i])) {
                return -1;
            }
        }

        return 0;
    }
}
