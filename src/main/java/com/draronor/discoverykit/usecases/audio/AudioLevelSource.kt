/*
 * Contract for a microphone reporting identity, state, recording flag and level.
 */
package com.draronor.discoverykit.usecases.audio

interface AudioLevelSource {
    val id: String
    val name: String
    var state: AudioLevelSourceState
    val type: AudioLevelSourceType
    var isRecording: Boolean
    fun currentLevel(): Int
}
