package com.draronor.discoverykit.managers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Checks the runtime permissions the app's jobs need, and asks for them when built from an
 * Activity; built from another Context (a service, the application) the requests do nothing.
 * The answers arrive in the activity's onRequestPermissionsResult under REQUEST_CODE.
 */
class PermissionManager(private val context: Context) {

    companion object {
        const val REQUEST_CODE = 1001
    }

    /** Scanning, connecting and advertising: the Bluetooth permissions of API 31+, before it the
     * legacy ones plus fine location, which BLE scans needed. */
    private val bluetoothPermissions: List<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE
            )
        } else {
            listOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }

    private val locationPermissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private val recordingPermissions = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** Writing videos to shared storage needs a permission only before API 29 (scoped storage). */
    private val storagePermissions: List<String> =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) else emptyList()

    fun isBluetoothPermissionEnabled(): Boolean = granted(bluetoothPermissions)

    fun isLocationPermissionEnabled(): Boolean = granted(locationPermissions)

    fun audioCapturePermissionsOk(): Boolean = granted(listOf(Manifest.permission.RECORD_AUDIO))

    fun videoCapturePermissionsOk(): Boolean = granted(listOf(Manifest.permission.CAMERA))

    fun writesSoragePermissionsOk(): Boolean = granted(storagePermissions)

    fun requestAllPermissions() =
        request(bluetoothPermissions + locationPermissions + recordingPermissions + storagePermissions)

    fun requestBLEPermissions() = request(bluetoothPermissions)

    fun requestRecording() = request(recordingPermissions)

    private fun granted(permissions: List<String>) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Asks only for the permissions not granted yet; nothing when all are. */
    private fun request(permissions: List<String>) {
        val activity = context as? Activity ?: return
        val missing = permissions.distinct().filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }
}
