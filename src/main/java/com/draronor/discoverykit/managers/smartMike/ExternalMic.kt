/*
 * Contract for external microphones. It covers connecting and disconnecting, starting and stopping
 * recordings under a recording id, and battery and audio-level queries per device. Events reach
 * ExternalMicDelegate listeners added through addListener.
 */
package com.draronor.discoverykit.managers.smartMike

import com.draronor.discoverykit.usecases.audio.AudioLevelSource

interface ExternalMic {
    val numMicsConnected: Int
    fun isEnabled(): Boolean
    fun audioLevelSources(): List<AudioLevelSource>
    fun connect()
    fun disconnect()
    fun isConnected(): Boolean
    fun addListener(listener: ExternalMicDelegate)
    fun removeListener(listener: ExternalMicDelegate)
    fun isAnyMicRecording(): Boolean
    fun start(idRecording: String)
    fun stop()
    fun batteryLevelFromId(id: String): Int?
    fun devicesConnected(): List<MicInfo>
}
