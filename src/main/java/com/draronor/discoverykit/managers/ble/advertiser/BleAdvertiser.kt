package com.draronor.discoverykit.managers.ble.advertiser

import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.os.ParcelUuid
import com.draronor.discoverykit.managers.ble.BleUuids
import java.util.UUID

/**
 * What GattService advertises: the service UUID that BLEClient's scan filter looks for, and this
 * device's own UUID, which a peer's auto-pair matches against the id it stored.
 */
object BleAdvertiser {

    fun settings(): AdvertiseSettings = AdvertiseSettings.Builder()
        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
        .setConnectable(true)
        .setTimeout(0)
        .build()

    /**
     * Both UUIDs sit on the Bluetooth base UUID, so they go out as 16-bit ids and leave room for the
     * device name; a name too long for the packet fails with ADVERTISE_FAILED_DATA_TOO_LARGE, which
     * GattService answers by shortening it.
     */
    fun advertiseData(ownUuid: UUID): AdvertiseData = AdvertiseData.Builder()
        .setIncludeDeviceName(true)
        .addServiceUuid(ParcelUuid(BleUuids.MY_SERVICE_UUID))
        .addServiceUuid(ParcelUuid(ownUuid))
        .build()
}
