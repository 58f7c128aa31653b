/*
 * App-wide constants: the preferences file name and a BLE feature switch.
 */
package com.draronor.discoverykit.utils

class Constants {
    companion object {
        const val PREFS_FILENAME = "com.draronor.discoverykit"
        const val BLE_ENABLED = true
    }
}
