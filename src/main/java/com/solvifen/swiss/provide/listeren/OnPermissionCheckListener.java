package com.solvifen.swiss.provide.listeren;

/**
 * Reports the result of the serial number check.
 */
public interface OnPermissionCheckListener {
    void onPermissionCheck(boolean isAvailable, String message, String code);
}
