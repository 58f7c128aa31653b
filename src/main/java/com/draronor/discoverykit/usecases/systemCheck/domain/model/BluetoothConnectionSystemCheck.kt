/*
 * Checks that Bluetooth is switched on by looking up the system BluetoothManager. It passes when
 * its adapter is enabled, and fails when Bluetooth is off or no adapter is found; every path
 * completes the Completable.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity
import android.bluetooth.BluetoothManager

import io.reactivex.Completable

public data class BluetoothConnectionSystemCheck(
    override val title: String,
    override val context: Activity,
    override val passedCallback: () -> Unit
) : SystemCheck() {

    override var view: SystemCheckViewInterface? = null

    override fun run(): Completable {
        return Completable.create { emitter ->
            val bluetoothAdapter = (context.getSystemService(android.app.Activity.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
            if (bluetoothAdapter != null) {
                // An adapter that exists but is disabled counts as an error, the same as having no
                // adapter.
                if (bluetoothAdapter.isEnabled) {
                    checkStatus = SystemCheckStatus.Ok
                    view?.checkOk()
                    passedCallback()
                } else {
                    checkStatus = SystemCheckStatus.Error
                    view?.checkError()
                }
                emitter.onComplete()
            } else {
                // No Bluetooth manager or adapter available on this device
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
                emitter.onComplete()
            }
        }
    }
}
