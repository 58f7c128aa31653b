package com.solvifen.swiss.provide;

import android.content.Context;

import com.solvifen.swiss.provide.exception.SWException;
import com.solvifen.swiss.sdk.SDKHelper;

/**
 * The type Sw sdk manager.
 */
public class SWSDKManager {
    /**
     * Gets version.
     *
     * @return the version
     */
    public static String getVersion() {
        return SDKHelper.getSdkVersion();
    }

    /**
     * 已废弃
     *
     * @param context the context
     */
    @Deprecated
    public static void init(Context context) {
        // Passes null credentials, so this overload always ends in SWException 10001, after the
        // context and serial number have been stored.
        init(context, null, null);
    }

    /**
     * Init.
     *
     * @param context  the context
     * @param appKey   the app key
     * @param appValue the app value
     */
    public static void init(Context context, String appKey, String appValue) {
        //设置ApplicationContext
        SDKHelper.setContext(context.getApplicationContext());
        //设置serialNumber
        SDKHelper.setSerialNumber(context.getPackageName() + "_" + System.currentTimeMillis());

        //设置appKey ,AppValue,必须设置，否则抛异常
        if (appKey != null && appValue != null) {
            // The context and serial number are stored before this check, so they remain set even
            // when the exception below is thrown.
            SDKHelper.setAppKey(appKey);
            SDKHelper.setAppValue(appValue);
        } else {
            throw new SWException(10001, "error code =10001 case: no authenticate paramter at SWSDKManager.init()");
        }
    }

    /**
     * Sets debug mode.
     *
     * @param debug the debug
     */
    public static void setDeBug(boolean debug) {
        SDKHelper.setCheckEnabled(debug);
    }
}
