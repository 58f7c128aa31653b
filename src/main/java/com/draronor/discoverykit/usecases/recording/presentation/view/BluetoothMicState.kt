/*
 * Names four Bluetooth microphone states, including a low-battery state beside the connection
 * states.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view

enum class BluetoothMicState {
    NO_CONNECTED,
    DISCONNECTED,
    CONNECTED,
    LOW_BATTERY
}
