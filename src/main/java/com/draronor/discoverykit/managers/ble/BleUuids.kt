/*
 * Holds the fixed UUIDs that identify the BLE service, its characteristics and their descriptors.
 */
package com.draronor.discoverykit.managers.ble

import java.util.UUID

object BleUuids {

    /**
     * {XXXX} marks where a 16-bit short UUID goes inside the standard Bluetooth base UUID.
     */
    const val SERVICE_UUID_TEMPLATE = "0000{XXXX}-0000-1000-8000-00805F9B34FB"
    val MY_SERVICE_UUID: UUID = UUID.fromString("00000010-0000-1000-8000-00805F9B34FB")
    val MY_CHARACTERISTIC_UUID: UUID = UUID.fromString("36cc22c2-f9c4-4b29-a3e9-cd9988d81367")
    val CONFIRM_UUID: UUID = UUID.fromString("36d4dc5c-814b-4097-a5a6-b93b39085928")

    val CLIENT_USER_DESCRIPTION_DESCRIPTOR_UUID: UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb")
    /**
     * A client writes this descriptor to turn notifications or indications on or off.
     */
    val CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
}
