/*
 * Closed set of BLE connection states, so a `when` over them must cover every case; Failed and
 * Disconnected can carry an optional FailedConnectionReason.
 */
package com.draronor.discoverykit.managers.ble

import android.bluetooth.BluetoothDevice

sealed class ConnectionState {
    data class Connected(val device: BluetoothDevice) : ConnectionState()
    data class Disconnected(
        val device: BluetoothDevice? = null,
        val reason: FailedConnectionReason? = null
    ) : ConnectionState()

    /**
     * Pairs the name with a no-argument callback for the receiver to invoke.
     */
    data class AskPermission(val name: String, val permisionAccepted: () -> Unit) :
        ConnectionState()

    object PermissionPending : ConnectionState()
    object Cancelled : ConnectionState()
    data class Failed(
        val device: BluetoothDevice,
        val reason: FailedConnectionReason? = null
    ) : ConnectionState()
}
