/*
 * Turns the BLEApi's scan results, Bluetooth on/off flag, events and connection state into
 * LiveData for a pairing screen. The observers attached in init feed found devices into
 * foundDevices and then into searchDevices. While scanning, a five-second timer drops devices that
 * were not reported again since its previous run. Connection-state changes update the connected
 * device, the stored name, the status text and its colour, and usually restart scanning.
 */
package com.draronor.discoverykit.usecases.pairing

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.observeFreshly
import androidx.lifecycle.viewModelScope
import com.draronor.discoverykit.R
import com.draronor.discoverykit.managers.PermissionManager
import com.draronor.discoverykit.managers.ble.BLEApi
import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.managers.ble.ConnectionState
import com.draronor.discoverykit.managers.ble.FailedConnectionReason
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlinx.coroutines.launch

/**
 * Every observer in bindObservers is tied to lifecycleOwner, so the UI data stops updating once
 * that owner is destroyed.
 */
class PairingViewModel(
    application: Application,
    val context: Context,
    val bleApi: BLEApi,
    val lifecycleOwner: LifecycleOwner
) : AndroidViewModel(application) {

    private val _searchDevices = MutableLiveData<List<BluetoothDevice>>(listOf())
    val searchDevices: LiveData<List<BluetoothDevice>> get() = _searchDevices

    private val _connectedDevice = MutableLiveData<BluetoothDevice>()
    val connectedDevice: MutableLiveData<BluetoothDevice> get() = _connectedDevice

    private val _storedDeviceName = MutableLiveData<String>()
    val storedDeviceName: MutableLiveData<String> get() = _storedDeviceName

    private val _isConnecting = MutableLiveData(false)
    val isConnecting: LiveData<Boolean> get() = _isConnecting

    private val _connectedText = MutableLiveData("")
    val connectedText: LiveData<String> get() = _connectedText

    private val _connectedTextColor = MutableLiveData(R.color.irisGreen)
    val connectedTextColor: LiveData<Int> get() = _connectedTextColor

    val btOn: LiveData<Boolean> get() = bleApi.getBtOn()

    /**
     * A linked set ignores duplicate reports and keeps devices in the order they were first seen.
     */
    private var foundDevices = linkedSetOf<BluetoothDevice>()
    /**
     * Devices listed at the last timer run; each report that includes a device takes it out of
     * here again.
     */
    private var devicesToRemove = arrayListOf<BluetoothDevice>()

    private val permissionManager = PermissionManager(context)

    private var refreshTimer: Timer? = null

    init {
        bindObservers()
        refreshStoredDeviceName()
    }

    private fun refreshStoredDeviceName() {
        // The name kept by bleApi wins; otherwise the connected device's name is used, and the
        // result is null when neither exists.
        _storedDeviceName.value = bleApi.storedDeviceName ?: _connectedDevice.value?.nameNonOptional
    }

    fun startScanning() {
        // Cancelling any previous timer first means repeated calls never run two pruning timers at
        // once.
        stopScanning()
        bleApi.startScanning()

        // The timer runs on its own thread, so the work is launched in viewModelScope to set
        // LiveData on the main thread. Example: A and B are listed at one run; only A is reported
        // again before the next run, so that run removes B and keeps A.
        refreshTimer = fixedRateTimer("timer", false, period = 5000, initialDelay = 5000) {
            viewModelScope.launch {
                foundDevices.removeAll(devicesToRemove.toSet())
                _searchDevices.value = _searchDevices.value!!.filter { !devicesToRemove.contains(it) }

                // The list that survives becomes the candidate set for the next run.
                devicesToRemove = _searchDevices.value?.let { ArrayList(it) }?: arrayListOf()
            }
        }
    }

    /**
     * Only the pruning timer is cancelled here; no bleApi call is made.
     */
    private fun stopScanning() {
        refreshTimer?.cancel()
        refreshTimer?.purge()
    }

    fun onDestroyView() {
        stopScanning()
        clear()
    }

    fun connectDevice(device: BluetoothDevice) {
        _isConnecting.value = true;
        stopScanning()
        bleApi.connect(device)
    }

    fun forgetDevice() {
        // With a connected device, bleApi forgets that device; without one, only the stored device
        // record is removed.
        connectedDevice.value?.apply {
            bleApi.forget(this)
        } ?: run {
            bleApi.removeStoredDevice()
        }

        clear()
        _storedDeviceName.value = null
        _connectedDevice.value = null
    }

    private fun clear() {
        _searchDevices.value = listOf()
        foundDevices.clear()
    }

    private fun refreshSearchDevices(list: LinkedHashSet<BluetoothDevice>) {
        // The connected device is left out so it never shows as a search result.
        _searchDevices.value = list.toSet().toList().filter { it != connectedDevice.value }
    }

    fun bindObservers() {
        bleApi.foundDevices().observe(lifecycleOwner) { found ->
            // devices seen again are kept; the refresh timer drops the ones not seen since its last run
            devicesToRemove.removeAll(found.toSet())
            foundDevices.addAll(found)
            Log.d("Searchdevices",foundDevices.toSet().toList().map {it.name}.toString())
            refreshSearchDevices(foundDevices)
        }

        btOn.observe(lifecycleOwner) {
            if (!it) {
                _searchDevices.value = arrayListOf()
                foundDevices.clear()
            }
        }

        // A forget event resets the same state as forgetDevice, but without calling bleApi.
        bleApi.events().observeFreshly(lifecycleOwner) {
            when(it) {
                is BleMessage.ForgetDevice -> {
                    _storedDeviceName.value = null
                    _connectedDevice.value = null
                    clear()
                }
                is BleMessage.TransferUuid -> refreshStoredDeviceName()
                else -> {}
            }
        }

        bleApi.state().observe(lifecycleOwner) {
            when(it) {
                is ConnectionState.Connected -> {
                    // The device is set before refreshSearchDevices so that it is filtered out of
                    // the list.
                    _connectedDevice.value = it.device
                    refreshSearchDevices(foundDevices)

                    val deviceName = bleApi.storedDeviceName ?: _connectedDevice.value?.let { value -> value.nameNonOptional }
                    _storedDeviceName.value = deviceName
                    _isConnecting.value = false;
                    _connectedText.value = context.getString(R.string.pairing_connected_to_device, deviceName)
                    _connectedTextColor.value = R.color.irisGreen
                    // The list is emptied and scanning restarts, so only devices reported after
                    // the connection appear.
                    clear()
                    startScanning()
                }
                is ConnectionState.Disconnected -> {
                    _connectedDevice.value = null
                    // For this reason isConnecting stays true and scanning is not restarted, since
                    // connectDevice has already stopped the timer for the new attempt.
                    if (it.reason != FailedConnectionReason.CONNECT_OTHER_DEVICE) {
                        _isConnecting.value = false;
                        startScanning()
                    }
                }
                is ConnectionState.Failed -> {
                    _isConnecting.value = false;
                    _connectedDevice.value = null
                    startScanning()
                }
                is ConnectionState.Cancelled -> {
                    _isConnecting.value = false;
                    _connectedDevice.value = null
                }
                is ConnectionState.PermissionPending -> {
                    // The name comes from connectedDevice and may be null if no device is
                    // connected yet.
                    _connectedText.value = context.getString(R.string.pairing_pending_permission_device, connectedDevice.value?.nameNonOptional)
                    _connectedTextColor.value = R.color.irisOrange
                }
                else -> {}
            }
        }
    }
}
