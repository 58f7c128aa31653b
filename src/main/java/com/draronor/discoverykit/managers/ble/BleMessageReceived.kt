/*
 * Pairs a parsed BleMessage with the BluetoothDevice it came from.
 */
package com.draronor.discoverykit.managers.ble

import android.bluetooth.BluetoothDevice

data class BleMessageReceived(
    val message: BleMessage,
    val device: BluetoothDevice
)
