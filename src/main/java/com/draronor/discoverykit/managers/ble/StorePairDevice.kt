/*
 * Persists a device id, device name and auto-pair id in a private SharedPreferences file. Each
 * property loads its value at construction and writes it back synchronously whenever it is set.
 */
package com.draronor.discoverykit.managers.ble

import android.content.Context
import android.content.SharedPreferences

open class StorePairDevice(context: Context) {
    companion object {
        protected const val PREFS_FILE = "store_id.xml"
        protected const val PREFS_DEVICE_ID_AUTOPAIR = "store_device_id_autopair"
        protected const val PREFS_DEVICE_ID = "store_device_id"
        protected const val PREFS_DEVICE_NAME = "store_device_name"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
    /**
     * Each assignment goes through its setter, and putString with null removes the key, so all
     * three entries are cleared from storage too.
     */
    fun reset() {
        storedDeviceName = null
        storedDeviceIdForAutoPair = null
        storedDeviceId = null
    }

    var storedDeviceIdForAutoPair: String? = prefs.getString(PREFS_DEVICE_ID_AUTOPAIR, null)
        set(value) {
            field = value
            val editor = prefs.edit()
            editor.putString(PREFS_DEVICE_ID_AUTOPAIR, value)
            // commit() writes synchronously on the calling thread, so the write finishes before
            // the setter returns.
            editor.commit()
        }

    var storedDeviceId: String? = prefs.getString(PREFS_DEVICE_ID, null)
        set(value) {
            field = value
            val editor = prefs.edit()
            editor.putString(PREFS_DEVICE_ID, value)
            editor.commit()
        }

    var storedDeviceName: String? = prefs.getString(PREFS_DEVICE_NAME, null)
        set(value) {
            field = value
            val editor = prefs.edit()
            editor.putString(PREFS_DEVICE_NAME, value)
            editor.commit()
        }

}
