package com.draronor.discoverykit.utils

val BluetoothHeadsetUtils.batteryLevel: Int?
    get() {
        val headset = mConnectedHeadset ?: return null
        // The battery level getter is hidden API, so it is looked up by reflection
        val method = headset::class.java.methods.firstOrNull {
            it.name == "getBatteryLevel"
        }
        // Null when no headset is connected, no such method exists, or the result isn't an Int.
        return method?.invoke(headset) as? Int
    }
