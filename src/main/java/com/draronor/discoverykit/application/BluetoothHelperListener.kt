/*
 * Callbacks that the application's Bluetooth helper forwards for headset connection and SCO audio
 * changes.
 */
package com.draronor.discoverykit.application

interface BluetoothHelperListener {

	fun onBTHeadsetDisconnected()
	fun onBTHeadsetConnected()

	fun onBTScoDisabled()
	fun onBTScoEnabled()
}
