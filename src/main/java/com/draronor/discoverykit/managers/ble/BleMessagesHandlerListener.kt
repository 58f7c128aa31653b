/*
 * Receives each BleMessage that BleMessagesHandler decodes successfully.
 */
package com.draronor.discoverykit.managers.ble

interface BleMessagesHandlerListener {
    fun onMessage(message: BleMessage)
}
