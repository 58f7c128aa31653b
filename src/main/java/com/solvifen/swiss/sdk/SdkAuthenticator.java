/*
 * Puts a serial number and machine code into a request that a PostRunnable sends to
 * SdkConfig.statisUrl, run by the TaskScheduler instance. The request's success or failure becomes
 * one boolean-flagged listener callback.
 */
package com.solvifen.swiss.sdk;

import com.solvifen.swiss.provide.listeren.OnPermissionCheckListener;

import java.util.HashMap;
import java.util.Map;

import app.io.PostRunnable;
import app.io.TaskScheduler;
import sdk.config.SdkConfig;

/**
 * Asks the vendor's service whether a device's serial number is licensed.
 */
public class SdkAuthenticator {

    public static void checkSerialNumber(String sn, String machineCode, final OnPermissionCheckListener listener) {
        // The keys sn and machine_code are the request's parameter names.
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        params.put("machine_code", machineCode);
        TaskScheduler.getInstance().execute(new PostRunnable(SdkConfig.statisUrl, params, new SDKHelper.AuthCallback() {
            @Override
            public void onSuccess(String message, String result) {
                // Both outcomes reach the same listener, told apart only by the flag. Message and
                // result pass through unchanged.
                listener.onPermissionCheck(true, message, result);
            }

            @Override
            public void onFailure(String message, String result) {
                listener.onPermissionCheck(false, message, result);
            }
        }, true));
    }
}
