package com.draronor.discoverykit.utils

val BluetoothHeadsetUtils.batteryLevel: Int?
    get() {
        val headset = mConnectedHeadset ?: return null
        // The battery level getter is hidden API, so it is looked up by reflection
        val method = headset::class.java.methods.firstOrNull {
            it.name == "getBatteryLevel"
        }
        // Null when no headset is connected, no such method exists, or the result isn't a level
        // (the hidden getter answers -1 when unknown, -100 when Bluetooth is off).
        return (method?.invoke(headset) as? Int)?.takeIf { it >= 0 }
    }
