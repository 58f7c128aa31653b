/*
 * Adapts an external microphone recorder to the AudioLevelSource interface. On construction it
 * registers itself as the recorder's listener and turns each PCM chunk into an amplitude level,
 * which callers read through currentLevel(). Recording status comes from the recorder, and leaving
 * CONNECTED resets the level to zero.
 */
package com.draronor.discoverykit.usecases.audio

import android.util.Log

import com.draronor.discoverykit.managers.smartMike.ExternalMicImpl
import com.draronor.discoverykit.usecases.recording.AudioMeter

import java.lang.ref.WeakReference
import java.nio.ByteBuffer

class ExternalMicAudioSource(
    override val id: String,
    val recorder: ExternalMicImpl.ExternalMicAudio
) : AudioLevelSource, ExternalMicImpl.ExternalMicAudio.Listener {

    override val name = "smartmike"
    override var state = AudioLevelSourceState.CONNECTED
        set(value) {
            field = value
            // Any state other than CONNECTED zeroes the level; onData does not check state, so a
            // later chunk can set it again.
            if (value != AudioLevelSourceState.CONNECTED) {
                currentLevel = 0
            }
        }
    /**
     * Assignments are ignored; the value is always read from recorder.isRecording.
     */
    override var isRecording: Boolean
        get() = recorder.isRecording
        set(_) {}
    override val type: AudioLevelSourceType
        get() = AudioLevelSourceType.SMARTMIKE

    private var currentLevel: Int = 0

    override fun currentLevel(): Int {
        return currentLevel
    }

    init {
        // A weak reference lets the recorder reach this listener without keeping it alive.
        recorder.listener = WeakReference(this)
        Log.d(TAG, "set listener to $recorder - listener ${recorder.listener?.get()}")
    }

    override fun onData(pcm: ByteArray) {
        // The shared AudioMeter's amplitude is truncated to Int; ByteBuffer.wrap uses pcm without
        // copying it.
        currentLevel = AudioMeter.getInstance()
            .getAmplitude(ByteBuffer.wrap(pcm))
            .toInt()
    }

    companion object {
        val TAG: String = "ExternalMicAudioSource"
    }
}
