/*
 * Resolves a readable device name by trying the system device_name setting, then the secure
 * lock-screen owner info, and finally falling back to the hardware model.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

class DeviceName {

    companion object{
        fun getDeviceName(context: Context): String {
            return Settings.System.getString(context.contentResolver, "device_name")
                    ?: Settings.Secure.getString(context.contentResolver, "lock_screen_owner_info")
                    ?: Build.MODEL // Display model name if device name is not set
        }
    }
}
