package com.solvifen.swiss.sdk;

import android.content.Context;

import sdk.config.SdkConfig;

/**
 * Process-wide SDK state that SWSDKManager.init stores.
 */
public class SDKHelper {

    private static Context context;
    private static String serialNumber;
    private static String appKey;
    private static String appValue;
    private static boolean checkEnabled;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        SDKHelper.context = context;
    }

    public static String getSerialNumber() {
        return serialNumber;
    }

    public static void setSerialNumber(String serialNumber) {
        SDKHelper.serialNumber = serialNumber;
    }

    public static void setAppKey(String appKey) {
        SDKHelper.appKey = appKey;
    }

    public static void setAppValue(String appValue) {
        SDKHelper.appValue = appValue;
    }

    public static String getSdkVersion() {
        return SdkConfig.sdkVersion;
    }

    /**
     * True once init has stored a context and both app keys.
     */
    public static boolean isAvailable() {
        return context != null && appKey != null && appValue != null;
    }

    /**
     * The debug switch: SWLog writes only while it is on.
     */
    public static boolean isCheckEnabled() {
        return checkEnabled;
    }

    public static void setCheckEnabled(boolean checkEnabled) {
        SDKHelper.checkEnabled = checkEnabled;
    }

    /**
     * Result of a request made through PostRunnable.
     */
    public interface AuthCallback {
        void onSuccess(String message, String result);

        void onFailure(String message, String result);
    }
}
