package com.draronor.discoverykit.usecases.recording.domain

/**
 *
 * An interface used to receive the events from the business layer logic of the module
 *
 */
interface RecordingInteractorOutput {

    /**
     * Called when the bluetooth microphone is connected
     *
     */
    fun onBluetoothMicConnected()

    /**
     * Called when the bluetooth microphone is disconnected
     *
     */
    fun onBluetoothMicDisconnected()

    /**
     * Called when reauthentication is needed in the application
     *
     */
    fun onReauthentication()

}
