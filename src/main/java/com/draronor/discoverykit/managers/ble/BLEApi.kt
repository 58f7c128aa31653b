/*
 * Declares the contract for a Bluetooth LE manager that can advertise, scan, connect, and exchange
 * BleMessage values, with its state and events exposed as LiveData for observers.
 */
package com.draronor.discoverykit.managers.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanSettings
import androidx.lifecycle.LiveData

interface BLEApi {
    val isConnected: Boolean
    val isAdvertising: Boolean
    val isScanning: Boolean
    val isCentral: Boolean
    val storedDeviceName: String?
    val bleVersion: Int

    fun state(): LiveData<ConnectionState>
    fun getBtOn(): LiveData<Boolean>
    fun foundDevices(): LiveData<List<BluetoothDevice>>
    fun events(): LiveData<BleMessage>

    fun startAdvertising()
    fun stopAdvertising()

    fun startScanning(scanSettings: ScanSettings? = null)
    fun stopScanning()

    fun forget(device: BluetoothDevice? = null)

    fun connect(device: BluetoothDevice)
    fun stopServices()
    fun removeStoredDevice()

    /**
     * delayInMillis defaults to 0L, so callers that omit it pass no delay.
     */
    fun sendMessage(bleMessage: BleMessage, delayInMillis: Long = 0L)
}
