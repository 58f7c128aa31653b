/*
 * Callbacks from external microphones. Button and battery events use String ids; connect and
 * disconnect events use Int ids.
 */
package com.draronor.discoverykit.managers.smartMike

import java.io.File

interface ExternalMicDelegate {
    fun onBatteryLevel(id: String, battery: Int)
    fun onSinglePress(id: String)
    fun onDoublePress(id: String)
    /**
     * outputFiles maps a String key to the File being recorded.
     */
    fun onStarted(outputFiles: Map<String, File>)
    fun onStopped(outputFiles: Map<String, File>)
    fun onDeviceConnected(id: Int)
    fun onDeviceDisconnected(id: Int)
}
